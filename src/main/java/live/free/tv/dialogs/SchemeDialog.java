/*
 * Builds a promotional dialog whose look and action come from the scheme-dialog settings JSON held
 * in preferences. The constructor reads each setting, falling back to an alternate key when the
 * primary one is empty, and applies only non-empty values to the bound views. The close icon, the
 * back key and the action button each cancel the dialog and log a reaction, and the cancel
 * listener logs an impression on every cancel. The action also routes its URI and records the
 * dialog's id as clicked.
 */
package live.free.tv.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

public class SchemeDialog extends AppCompatBaseDialog {
  @BindView(R.id.dialog_scheme_ll)
  LinearLayout mLinearLayout;
  @BindView(R.id.dialog_scheme_iv)
  ImageView mImageView;
  @BindView(R.id.dialog_scheme_content_tv)
  TextView mContentTextView;
  @BindView(R.id.dialog_scheme_action_tv)
  TextView mActionTextView;
  @BindView(R.id.dialog_close_iv)
  ImageView mCloseImageView;
  /**
   * True only when neither closeEnable nor closeButtonEnable is false; an absent key counts as
   * true.
   */
  private boolean closeEnabled;
  private String backgroundColor, imageUrl, content,
      contentTextColor, actionText, actionTextColor,
      actionBackgroundColor, closeColor;
  private String uri;
  private String schemeId;

  public SchemeDialog(Context context) {
    super(context, "schemeDialog");

    View v = LayoutInflater.from(context).inflate(R.layout.dialog_scheme, null);
    ButterKnife.bind(SchemeDialog.this, v);

    setView(v);

    setCanceledOnTouchOutside(false);

    // Runs on every cancel, whether it comes from the close icon, the back key or the action
    // button, since all three call cancel().
    setOnCancelListener(dialogInterface -> onDialogCancel(context, dialogInterface));

    setOnKeyListener((dialogInterface, keyCode, event) -> SchemeDialog.this.onKey(context, dialogInterface, keyCode, event));

    JSONObject settings = AppPrefs.getSchemeDialogSettings(context);

    // optString yields an empty string for a missing key, which is why every setting below is
    // tested with isEmpty rather than against null.
    schemeId = settings.optString("id");

    backgroundColor = settings.optString("backgroundColor");
    // Example: settings with contentColor set and no backgroundColor tint the layout with the
    // contentColor value.
    if (backgroundColor.isEmpty()) {
      backgroundColor = settings.optString("contentColor");
    }

    imageUrl = settings.optString("image");
    if (imageUrl.isEmpty()) {
      imageUrl = settings.optString("imgSrc");
    }

    content = settings.optString("content");

    contentTextColor = settings.optString("contentTextColor");

    actionText = settings.optString("action");
    if (actionText.isEmpty()) {
      actionText = settings.optString("button");
    }

    actionTextColor = settings.optString("actionTextColor");

    actionBackgroundColor = settings.optString("actionBackgroundColor");
    if (actionBackgroundColor.isEmpty()) {
      actionBackgroundColor = settings.optString("buttonColor");
    }

    closeEnabled = settings.optBoolean("closeEnable", true);
    if (closeEnabled) {
      closeEnabled = settings.optBoolean("closeButtonEnable", true);
    }

    closeColor = settings.optString("closeColor");

    uri = settings.optString("uri");

    // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
    // colour setting must be in a form it accepts.
    if (!backgroundColor.isEmpty()) {
      AppUtils.tintBackground(mLinearLayout, Color.parseColor(backgroundColor));
    }

    if (!imageUrl.isEmpty()) {
      mImageView.setVisibility(View.VISIBLE);
      AppUtils.loadImage(context, imageUrl, mImageView, -1, null, null);
    }

    if (!content.isEmpty()) {
      mContentTextView.setVisibility(View.VISIBLE);
      mContentTextView.setText(content);
      // Caps the image's height at 150 dp only when text content shares the dialog with it.
      mImageView.setMaxHeight(AppUtils.dpToPx(context, 150));
      if (!contentTextColor.isEmpty()) {
        mContentTextView.setTextColor(Color.parseColor(contentTextColor));
      }
    }

    if (!actionText.isEmpty()) {
      mActionTextView.setText(actionText);
    }

    if (!actionTextColor.isEmpty()) {
      mActionTextView.setTextColor(Color.parseColor(actionTextColor));
    }

    if (!actionBackgroundColor.isEmpty()) {
      AppUtils.tintBackground(mActionTextView, Color.parseColor(actionBackgroundColor));
    }

    if (closeEnabled) {
      mCloseImageView.setVisibility(View.VISIBLE);
      if (!closeColor.isEmpty()) {
        AppUtils.setIconColor(mCloseImageView, Color.parseColor(closeColor));
      }
    }

    mCloseImageView.setOnClickListener(v1 -> onCloseClick(context, v1));
    mActionTextView.setOnClickListener(v1 -> onActionClick(context, v1));
  }

  private static void onDialogCancel(Context context, DialogInterface dialogInterface) {
    TvAnalytics.logSchemeDialogImpression(context);
  }

  /**
   * Consumes the back key by cancelling and logging a close reaction itself; returning false for
   * other keys leaves them to default handling.
   */
  private boolean onKey(Context context, DialogInterface dialogInterface, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.cancel();
      TvAnalytics.logSchemeDialogReaction(context, "close");
      return true;
    }
    return false;
  }

  private void onCloseClick(Context context, View v) {
    this.cancel();
    TvAnalytics.logSchemeDialogReaction(context, "close");
  }

  private void onActionClick(Context context, View v) {
    // An empty uri skips routing, but the dialog still closes, logs btnClick and stores schemeId
    // as clicked.
    if (!uri.isEmpty()) {
      SchemeRouter.handleUri(context, Uri.parse(uri));
    }
    this.cancel();
    TvAnalytics.logSchemeDialogReaction(context, "btnClick");
    AppPrefs.addClickedSchemeDialogId(context, schemeId);
  }
}
