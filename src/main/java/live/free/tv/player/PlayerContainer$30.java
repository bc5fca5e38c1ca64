package live.free.tv.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import live.free.tv.classes.AppChecker;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.util.AppUtils;

/**
 * Web client that routes navigation: player URLs reload in the player, others open in an in-app
 * dialog.
 */
public final class PlayerContainer$30 extends AppChecker {
    final PlayerContainer container;

    public PlayerContainer$30(PlayerContainer container, Context context) {
        super(context);
        this.container = container;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // Every branch returns true, so the WebView never loads a URL on its own.
        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        } else if (view instanceof WebPlayer && this.container.playingEpisode != null && this.container.playingEpisode.urlParameters != null) {
            ((WebPlayer) view).loadVideo(url, this.container.playingEpisode.urlParameters);
            return true;
        } else if (!(view instanceof WebFullscreenPlayer) && !AppUtils.matchesConfiguredKeyword(this.container.context, url)) {
            this.container.showToolbarsAnimated();
            DialogFactory.createWebViewDialog(this.container.context, null, url, "inAppBrowser").show();
            return true;
        } else {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only player type 5 shows the linear loading bar; others keep it hidden.
        if (this.container.playerType == 5) {
            this.container.mWebLoadingProgressBar.setAlpha(1.0F);
            this.container.mWebLoadingProgressBar.setVisibility(View.VISIBLE);
            this.container.webProgress = 0;
            this.container.progressHandler.post(this.container.progressRunnable);
        } else {
            this.container.mWebLoadingProgressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.container.playerType == 5) {
            this.container.progressHandler.removeCallbacks(this.container.progressRunnable);
            // Finishing is delayed by one second before the finish runnable runs.
            this.container.progressHandler.postDelayed(this.container.progressFinishRunnable, 1000L);
        } else {
            this.container.mWebLoadingProgressBar.setVisibility(View.GONE);
        }

    }
}
