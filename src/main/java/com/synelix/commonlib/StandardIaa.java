/*
 * Loads a configured ad page into a new web view held in a dialog, and shows the dialog once the
 * page has finished loading while the activity is alive. The config supplies the page URL, whether
 * the ad is enabled and the UTM string. Every link tapped on the page goes to openLink with the
 * callback instead of loading in the web view. setUseCache only affects the cache mode if it is
 * called before load.
 */
package com.synelix.commonlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * An ad shown as a web page; links on the page go through the callback.
 */
public class StandardIaa extends IaaManager.Iaa {
    public final StandardIaaConfig config;
    private boolean useCache = false;

    public StandardIaa(StandardIaaConfig config) {
        this.config = config;
    }

    public static class StandardIaaConfig {
        public boolean enabled;
        public String utmString;
        public String url;

        public StandardIaaConfig(Context context, SharedPreferences sharedPreferences) {
            this(context, IaaManager.getSavedConfig(context, sharedPreferences));
        }

        StandardIaaConfig(Context context, JSONObject json) {
            if (json == null) {
                json = new JSONObject();
            }
            // The ad is disabled whenever url is missing or empty, even if enabled is true; a
            // missing enabled key counts as true.
            enabled = json.optBoolean("enabled", true) && !json.optString("url").isEmpty();
            // The JSON's utmString wins; the stored UTM preference fills in when that key is
            // absent.
            utmString = json.optString("utmString", IaaManager.getPrefs(context).getString(context.getString(R.string.pref_key_UTM_String), null));
            url = json.optString("url");
        }
    }

    /**
     * With the cache, a page loaded before is shown from it; without, it is fetched again.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    String getUtmString() {
        return config.utmString;
    }

    @Override
    public void load(Context context, CommonLibHelper.LinkWebViewClient callback) {
        // context must be an Activity, or this cast throws.
        final Activity activity = (Activity) context;
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(activity, callback, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // loaded keeps the dialog from being shown again when later pages or redirects
                // finish.
                if (!loaded && dialog != null && CommonLibHelper.isActivityAlive(activity)) {
                    loaded = true;
                    dialog.show();
                }
            }
        });
        createDialog(activity, webView);
        webView.loadUrl(config.url);
    }
}
