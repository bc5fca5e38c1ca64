/*
 * Shows the fixed email incorrect layout with one action button; the button only closes the
 * dialog, and no text comes from configuration.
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

public class EmailIncorrectDialog extends AppCompatBaseDialog {

    @BindView(R.id.dialog_email_incorrect_action_tv)
    TextView mActionTextView;

    /**
     * The layout must contain dialog_email_incorrect_action_tv, which ButterKnife binds before the
     * listener is set.
     */
    public EmailIncorrectDialog(Context context) {
        super(context, "emailIncorrect");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_email_incorrect, null);
        ButterKnife.bind(this, view);

        setView(view);

        mActionTextView.setOnClickListener(this::onActionClicked);
    }

    private void onActionClicked(View view) {
        cancel();
    }
}
