package live.free.tv.player;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import live.free.tv.R;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TabSettings;

import org.json.JSONObject;

/**
 * Chrome client handling fullscreen custom views, console-driven loading indicators, auto-scroll
 * and media permission.
 */
public final class PlayerContainer$31 extends WebChromeClient {
    final PlayerContainer container;

    public PlayerContainer$31(PlayerContainer container) {
        super();
        this.container = container;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // Both views are removed first so re-adding keeps the error view above the custom view
        // without duplicates.
        this.container.mPlayerWebViewRelativeLayout.removeView(this.container.errorViewOld);
        this.container.mPlayerWebViewRelativeLayout.removeView(this.container.errorView);
        this.container.errorViewOld = view;
        this.container.errorViewOld.setBackgroundResource(R.color.black);
        this.container.mPlayerWebViewRelativeLayout.addView(this.container.errorViewOld);
        this.container.mPlayerWebViewRelativeLayout.addView(this.container.errorView);
        // -1 is MATCH_PARENT, so the custom view fills the layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        this.container.errorViewOld.setLayoutParams(params);
    }

    @Override
    public final void onHideCustomView() {
        super.onHideCustomView();
        this.container.mPlayerWebViewRelativeLayout.removeView(this.container.errorViewOld);
        this.container.mPlayerWebViewRelativeLayout.removeView(this.container.errorView);
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage message) {
        (new StringBuilder()).append("onConsoleMessage - (").append(message.messageLevel()).append(") ").append(message.message());
        if (this.container.playingEpisode != null) {
            JSONObject customLoading = this.container.playingEpisode.customLoading;
            if (customLoading != null) {
                JSONObject logRules = customLoading.optJSONObject("basedOnLog");
                if (logRules != null) {
                    String text = message.message();
                    String showKeyword = logRules.optString("show");
                    String hideKeyword = logRules.optString("hide");
                    int timeOut = logRules.optInt("timeOut");
                    // Empty keywords are skipped; an empty string would match every message.
                    if (!showKeyword.equals("") && text.contains(showKeyword)) {
                        this.container.mWebLoadingCircleProgressBar.bringToFront();
                        this.container.mWebLoadingCircleProgressBar.setVisibility(View.VISIBLE);
                        // The indicator hides after timeOut seconds even without a hide message; a
                        // missing timeOut gives 0.
                        this.container.mWebLoadingCircleProgressBar.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                PlayerContainer$31.this.container.mWebLoadingCircleProgressBar.setVisibility(View.GONE);
                            }
                        }, (long) (timeOut * 1000));
                    }

                    if (!hideKeyword.equals("") && text.contains(hideKeyword)) {
                        this.container.mWebLoadingCircleProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        }

        return super.onConsoleMessage(message);
    }

    @Override
    public final void onProgressChanged(final WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // Scrolling waits 400 ms after full load so the page has laid out before the offset is
        // applied.
        if (progress == 100) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    String url = view.getUrl();
                    JSONObject scrollHosts = TabSettings.loadExternalInfoSettings(PlayerContainer$31.this.container.context).optJSONObject("autoScrollHost");
                    if (scrollHosts != null) {
                        // If parsing fails the host stays "" and is looked up as such.
                        String host = "";

                        try {
                            host = Uri.parse(url).getHost();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The offset is in dp per host; 0 or absent means no scroll.
                        int scrollOffset = scrollHosts.optInt(host, 0);
                        if (scrollOffset != 0) {
                            view.scrollTo(0, AppUtils.dpToPx(PlayerContainer$31.this.container.context, scrollOffset));
                        }

                    }
                }
            }, 400L);
        }

    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // Only protected media ID access is granted, whatever resources were requested.
        request.grant(new String[]{"android.webkit.resource.PROTECTED_MEDIA_ID"});
    }
}
