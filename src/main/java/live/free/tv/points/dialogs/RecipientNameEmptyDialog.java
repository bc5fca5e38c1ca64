/*
 * Shows a fixed message taken entirely from its layout, and its only behavior is that tapping the
 * action view cancels it.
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

public class RecipientNameEmptyDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_recipient_name_empty_action_tv)
    TextView mActionTextView;

    public RecipientNameEmptyDialog(Context context) {
        super(context, "recipientNameEmpty");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_recipient_name_empty, null);
        ButterKnife.bind(this, view);
        setView(view);
        // No other button is bound, so the action view and the platform's default dismissal are
        // the only ways out.
        mActionTextView.setOnClickListener(view1 -> closeDialog(view1));
    }

    private void closeDialog(View view) {
        cancel();
    }
}
