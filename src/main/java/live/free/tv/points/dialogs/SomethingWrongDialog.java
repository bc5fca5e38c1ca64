/*
 * Shows a dialog from the dialog_something_wrong layout whose single action view closes it by
 * calling cancel.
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

public class SomethingWrongDialog extends AppCompatBaseDialog {

    @BindView(R.id.dialog_something_wrong_action_tv)
    TextView mActionTextView;


    public SomethingWrongDialog(final Context context) {
        super(context, "unusualTraffic");

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_something_wrong, null);
        // The action field is null until this bind, which is why the click listener is attached
        // only after it.
        ButterKnife.bind(this, contentView);
        setView(contentView);

        mActionTextView.setOnClickListener(view -> onActionClicked(view));
    }

    /**
     * The clicked view is not used; every click just cancels the dialog.
     */
    private void onActionClicked(View v) {
        cancel();
    }
}
