/*
 * Shows a dialog from the dialog_unusual_traffic layout with one action view whose click cancels
 * it.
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

public class UnusualTrafficDialog extends AppCompatBaseDialog {

    @BindView(R.id.dialog_unusual_traffic_action_tv)
    TextView mActionTextView;


    public UnusualTrafficDialog(final Context context) {
        super(context, "unusualTraffic");

        // The view is inflated with a null parent, so it is attached to the dialog only through
        // setView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_unusual_traffic, null);
        ButterKnife.bind(this, contentView);
        setView(contentView);

        mActionTextView.setOnClickListener(view -> onActionClicked(view));
    }

    /**
     * The view argument is ignored; cancelling the dialog is the only effect of a click.
     */
    private void onActionClicked(View v) {
        cancel();
    }
}
