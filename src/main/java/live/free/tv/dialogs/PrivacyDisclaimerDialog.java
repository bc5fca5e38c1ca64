/*
 * Shows a privacy disclaimer that the user can leave only through its positive button. Back
 * presses and outside taps are disabled. The positive button cancels the dialog and records the
 * disclaimer as read. The negative button opens the privacy policy in a separate web dialog while
 * this one stays open.
 */
package live.free.tv.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppUtils;

public class PrivacyDisclaimerDialog extends AppCompatBaseDialog {

  @BindView(R.id.dialog_title_tv)
  TextView mTitleTextView;
  @BindView(R.id.dialog_positive_tv)
  TextView mPositiveTextView;
  @BindView(R.id.dialog_negative_tv)
  TextView mNegativeTextView;

  public PrivacyDisclaimerDialog(Context context, Runnable cancelListener) {
    super(context, "privacyDisclaimer");

    View v = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_disclaimer, null);
    ButterKnife.bind(PrivacyDisclaimerDialog.this, v);

    setView(v);

    // Because the dialog is not cancelable, the cancel listener below fires only from the cancel()
    // call in the positive handler; a null cancelListener is tolerated.
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    setOnCancelListener(dialog -> {
      if (cancelListener != null) {
        cancelListener.run();
      }
    });

    mTitleTextView.setText(String.format(context.getString(R.string.dialog_privacy_disclaimer_title), context.getString(R.string.tv_app_name)));
    mPositiveTextView.setOnClickListener(v2 -> {
      this.cancel();
      AppPreferences.setPrivacyDisclaimerRead(context, true);
    });

    mNegativeTextView.setOnClickListener(v2 -> {
      final Dialog dialog = DialogFactory.createWebViewDialog(context, context.getString(R.string.settings_btn_privacy_policy), AppUtils.getPrivacyUrl(), "privacyPolicy");
      dialog.show();
    });
  }
}
