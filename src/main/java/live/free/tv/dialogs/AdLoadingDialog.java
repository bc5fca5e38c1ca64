package live.free.tv.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * Shown while an ad loads; it tells that the app returns to the video afterwards.
 */
public class AdLoadingDialog extends AppCompatBaseDialog {

  TextView mReturningTextView;
  TextView mLoadingTextView;

  public AdLoadingDialog(Context context) {
    super(context, "adLoading");

    View v = LayoutInflater.from(context).inflate(R.layout.dialog_ad_loading, null);
    // Fills mReturningTextView and mLoadingTextView from v.
    new AdLoadingDialogUnbinder<>(AdLoadingDialog.this, Finder.VIEW, v);

    setView(v);
    // Back and outside touches do not dismiss it while the ad loads.
    setCancelable(false);
  }
}
