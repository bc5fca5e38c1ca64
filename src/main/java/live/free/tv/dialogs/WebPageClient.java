/*
 * Drives a dialog's embedded web view. A progress bar is animated by a ticker while a page loads.
 * The dialog closes when the superclass handles a URL itself. Once a request to a formResponse URL
 * has been seen, the dialog also closes about a second after any later page finishes loading.
 * formSubmitted is the state shared between request interception and page-finished handling.
 */
package live.free.tv.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import live.free.tv.classes.AppChecker;
import live.free.tv.util.AppUtils;

final class WebPageClient extends AppChecker {
  final Dialog dialog;
  final ProgressBar progressBar;
  final Runnable progressTicker;
  boolean formSubmitted = false;

  WebPageClient(Context context, Dialog dialog, ProgressBar progressBar, Runnable progressTicker) {
    super(context);
    this.dialog = dialog;
    this.progressBar = progressBar;
    this.progressTicker = progressTicker;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean handled = super.shouldOverrideUrlLoading(view, url);
    if (handled) {
      dialog.cancel();
    }

    return handled;
  }


  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    progressBar.setAlpha(1.0f);
    progressBar.setVisibility(View.VISIBLE);
    // Removing pending runs first keeps a single ticker chain alive when a new page starts before
    // the last one finished.
    progressBar.removeCallbacks(progressTicker);
    progressBar.post(progressTicker);
  }


  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    progressBar.removeCallbacks(progressTicker);
    progressBar.setProgress(100);
    AppUtils.fadeAlpha(progressBar, 500, 1.0f, 0.0f);

    if (formSubmitted) {
      //dismiss dialog
      new Handler().postDelayed(() -> dismissDialog(dialog), 1000);
    }
  }


  @Override
  public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    String url = request.getUrl().toString();
    // Only flags the request; returning null lets the web view load it normally. This callback
    // runs off the UI thread.
    if (url.contains("formResponse")) {
      formSubmitted = true;
    }

    return null;
  }

  private static void dismissDialog(Dialog dialog) {
    dialog.cancel();
  }
}
