/*
 * Confirms a successful redemption with text from its layout, and cancels when the action view is
 * tapped.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;

public class RedeemSuccessDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_redeem_success_content_tv)
    TextView mContentTextView;

    @BindView(R.id.dialog_redeem_success_action_tv)
    TextView mActionTextView;

    public RedeemSuccessDialog(Context context) {
        super(context, "redeemSuccess");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_redeem_success, null);
        // Binds both the content and action views, but only the action view gets behavior here;
        // the content keeps its layout text.
        ButterKnife.bind(this, view);
        setView(view);
        mActionTextView.setOnClickListener(view1 -> closeDialog(view1));
    }

    private void closeDialog(View view) {
        cancel();
    }
}
