/*
 * Shows a fixed home page in a WebView with home, back, forward and reload buttons. initWebView
 * builds the WebView once and keeps it in a field. When onCreateView runs again, the WebView is
 * detached from its previous parent and re-added to the new layout, so its page and history are
 * kept. After each page load the client recolors the back and forward buttons from the WebView's
 * history. onPause and onResume forward to the WebView, which exists only once onCreateView has
 * run.
 */
package live.free.tv.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;

import unnamed.ViewUtils;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call in initWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsFragment extends Fragment {

    @BindView(R.id.fragment_news_wv_layout)
    public RelativeLayout mWvRelativeLayout;

    @BindView(R.id.fragment_news_home_iv)
    public ImageView mButtonHome;

    @BindView(R.id.fragment_news_prev_iv)
    public ImageView mButtonPrev;

    @BindView(R.id.fragment_news_next_iv)
    public ImageView mButtonNext;

    @BindView(R.id.fragment_news_refresh_iv)
    public ImageView mButtonRefresh;

    /**
     * Null until the first onCreateView. It outlives each fragment view, so back and forward
     * history carry over when the view is rebuilt.
     */
    public WebView webView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Pauses the WebView's page processing while the fragment is not resumed; onResume undoes
        // it.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // Fills the bound layout and button fields, which every step below uses.
        ButterKnife.bind(this, view);

        // Web View
        if (webView == null) {
            initWebView(getActivity());
        } else if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }

        // A view can have only one parent, and addView throws if it already has one. That is why
        // the reused WebView was removed from its old container above before being added here.
        mWvRelativeLayout.addView(webView);


        mButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadHomePage();
            }
        });

        mButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back moves only when history exists, so a press on the first page does nothing.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }

            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }

            }
        });

        mButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null)
                    webView.reload();
            }
        });

        return view;

    }


    /**
     * Loads the same address that initWebView opens first. loadUrl adds it to the history rather
     * than clearing it.
     */
    public final void loadHomePage(){
        if (webView != null)
            webView.loadUrl("http://203.0.113.10/amp_project/index.php");
    }

    public final void initWebView(final Context activity) {

        webView = new WebView(activity);
        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        // Overview mode together with the wide viewport lays the page out at its own width and
        // zooms out to fit the screen.
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);
        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        websettings.setDisplayZoomControls(false);

        // setMediaPlaybackRequiresUserGesture exists from API 17. Turning it off lets page media
        // start without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            websettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webView.setWebChromeClient(new WebChromeClient());
        webView.setPadding(0, 0, 0, 0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, so navigation stays inside the
                // fragment.
                webView.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The callback can arrive after the fragment is detached, when getResources would
                // fail. This guard skips recoloring in that case.
                if (isAdded()) {
                    // Example: on the home page with no history, back is drawn unclickable; after
                    // following one link it turns clickable.
                    if (webView.canGoBack()) {
                        ViewUtils.setColor(mButtonPrev, getResources().getColor(R.color.freetv_button_clickable));
                    } else {
                        ViewUtils.setColor(mButtonPrev, getResources().getColor(R.color.freetv_button_unclickable));
                    }

                    if (webView.canGoForward()) {
                        ViewUtils.setColor(mButtonNext, getResources().getColor(R.color.freetv_button_clickable));
                    } else {
                        ViewUtils.setColor(mButtonNext, getResources().getColor(R.color.freetv_button_unclickable));
                    }
                }
            }

        });

        webView.loadUrl("http://203.0.113.10/amp_project/index.php");
    }
}
