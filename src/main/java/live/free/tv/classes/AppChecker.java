package live.free.tv.classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Web client that hands a link to an installed app (store, intent: and app links) instead of
 * loading it; plain web pages that only a browser would open stay in the web view.
 */
public class AppChecker extends WebViewClient {
    protected Context context;

    public AppChecker(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true means an app took the link and the web view does not load it. false lets the web
        // view load it.
        return openWithApp(context, url);
    }

    /**
     * Opens the url in an app that handles it. Returns false when no app but a browser would
     * take it, so the caller can show it in its own web view.
     */
    public static boolean openWithApp(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Intent intent;
        try {
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The intent then resolves only by its action, data and categories, never to a
                // component named in the url.
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            return false;
        }
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> handlers = pm.queryIntentActivities(intent, 0);
        String scheme = intent.getScheme();
        boolean web = "http".equals(scheme) || "https".equals(scheme);
        if (web) {
            Set<String> browsers = new HashSet<>();
            // Every package that opens a generic http link counts as a browser. The first handler
            // of this url not among them is taken as the app.
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), 0)) {
                browsers.add(info.activityInfo.packageName);
            }
            String appPackage = null;
            for (ResolveInfo info : handlers) {
                if (!browsers.contains(info.activityInfo.packageName)) {
                    appPackage = info.activityInfo.packageName;
                    break;
                }
            }
            // Only browsers handle this url, so the caller shows it in its own web view.
            if (appPackage == null) {
                return false;
            }
            // Pinning the package keeps the link away from a chooser or a browser.
            intent.setPackage(appPackage);
        } else if (handlers.isEmpty()) {
            // A non-web scheme that no app handles is left to the web view.
            return false;
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // A handler that vanished or refuses the launch also gives false.
            e.printStackTrace();
            return false;
        }
    }
}
