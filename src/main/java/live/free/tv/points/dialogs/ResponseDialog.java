/*
 * Shows a caller-supplied HTML message and runs an optional callback whenever the dialog is
 * cancelled, including when the action view is tapped.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;

public class ResponseDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_response_message_tv)
    TextView mMessageTextView;

    @BindView(R.id.dialog_response_action_tv)
    TextView mActionTextView;

    public ResponseDialog(Context context, String message, Runnable runOnCancel) {
        super(context, "response");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_response, null);
        ButterKnife.bind(this, view);
        setView(view);
        // The callback fires on every cancel, whether from the action view or from a back press,
        // and a null runOnCancel is simply skipped.
        setOnCancelListener(dialogInterface -> {
            if (runOnCancel != null) {
                runOnCancel.run();
            }
        });
        mMessageTextView.setText(Html.fromHtml(message));
        mActionTextView.setOnClickListener(view1 -> closeDialog(view1));
    }

    private void closeDialog(View view) {
        cancel();
    }
}
