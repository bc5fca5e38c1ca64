/*
 * Shows a confirmation dialog whose positive text cancels it, logs fenneTiaEnterDialogPositive and
 * opens the fennetia page through SchemeRouter with from=dialog.
 */
package live.free.tv.fennetia;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.util.TvAnalytics;

/**
 * Entry dialog whose action text opens the fennetia page through the app scheme.
 */
public class FenneTiaEnterDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_positive_tv)
    TextView mActionTextView;

    public FenneTiaEnterDialog(Context context) {
        super(context, "fenneTiaEnter");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fennetia_enter, null);
        setView(view);

        // Binding must follow inflation and come before the listener below, since mActionTextView
        // stays null until ButterKnife fills it from this view.
        ButterKnife.bind(this, view);
        mActionTextView.setOnClickListener(view1 -> onActionClick(context, view1));
    }

    private void onActionClick(Context context, View view) {
        // The dialog is cancelled before logging and routing, so it is dismissed before navigation
        // starts.
        cancel();
        TvAnalytics.logEvent(context, "fenneTiaEnterDialogPositive", (Map) null);
        String uriString = "mbfreetv://navigate?type=page&page=fennetia&from=dialog";
        Uri uri = Uri.parse(uriString);
        SchemeRouter.handleUri(context, uri);
    }
}
