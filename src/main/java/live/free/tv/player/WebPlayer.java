/*
 * Runs a web page as a player. handleCommand maps the pause, play and playVideo commands onto
 * WebView pause, resume, and a URL load with query parameters. Each loadUrl is recorded in a JSON
 * history together with the current hit-test result, and the previous URL is marked as skipped
 * when the new load hit no element or repeated the previous hit. canGoBack and goBack then walk
 * the back list past skipped URLs. Page scripts can send analytics events through a bridge named
 * AndroidFunction.
 */
package live.free.tv.player;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

public class WebPlayer extends PlayerView {

    /**
     * Id from the last playVideo; canGoBack refuses to go back from a URL that contains it. While
     * it is empty, every URL contains it, so canGoBack returns false.
     */
    private String videoId = "";

    /**
     * One entry per loadUrl with url, hit-test type and extra; nothing here ever removes entries.
     */
    private JSONArray history = new JSONArray();

    /**
     * Maps URLs to true; only membership is checked.
     */
    private JSONObject skippedUrls = new JSONObject();

    private Context context;

    public WebPlayer(Context context, PlayerContainer container, int playerType) {

        super(context, container, playerType);
        this.context = context;
        this.container = container;

        addJavascriptInterface(new KibanaLogBridge(), "AndroidFunction");
    }

    public final void handleCommand(String cmd, JSONObject data) {

        if (cmd.equals("pause")) {
            onPause();
        }
        else if (cmd.equals("play")) {
            onResume();
        }
        else if (cmd.equals("playVideo")) {
            // The id itself serves as the URL, and urlParameters, when present, become query
            // parameters.
            videoId = data.optString("id", "");
            JSONObject paramsObj = data.optJSONObject("urlParameters");
            loadVideo(videoId, paramsObj);
        }
    }

    @Override
    public final void clearPage() {

        super.clearPage();

        // Clearing history after loading about:blank stops back navigation into earlier pages;
        // restoreCookies then wipes the cookie store.
        clearHistory();
        clearCache(true);

        restoreCookies();
    }

    public final void loadVideo(String url, JSONObject paramObj) {

        if (paramObj != null) {

            // Each key of paramObj is appended as a query parameter, e.g. "v/123" with
            // {"a":"1","b":"2"} becomes "v/123?a=1&b=2"; optString turns non-string values into
            // text.
            Uri.Builder builder = Uri.parse(url).buildUpon();

            Iterator<String> iterator = paramObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = paramObj.optString(key);

                builder.appendQueryParameter(key, value);
            }

            Uri uri = builder.build();
            url = uri.toString();
        }

        loadUrl(url);
    }

    @Override
    public void loadUrl(String url) {

        // Resumes first, undoing any earlier pause from handleCommand, so every load starts
        // unpaused.
        onResume();

        String finalUrl = url;
        if (url.startsWith("//")) {
            finalUrl = "http:" + url;
        }

        super.loadUrl(finalUrl);

        // The hit-test result describes the last touched element; type 0 means no element was hit.
        int type = getHitTestResult().getType();
        String extra = getHitTestResult().getExtra();

        if (extra == null) {
            extra = "";
        }

        // record history
        JSONObject hisObj = new JSONObject();
        try {
            hisObj.put("url", finalUrl);
            hisObj.put("type", type);
            hisObj.put("extra", extra);

            history.put(hisObj);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // A single entry has nothing to compare against.
        if (history.length() <= 1) {
            return;
        }

        JSONObject previousHistory = getPreviousHistory();

        // If no element was hit, or the hit has the same type and extra as the previous entry, the
        // previous URL is marked as skipped, e.g. loads A then B that both hit type 7 with extra
        // "x" mark A.
        boolean isPreviousEmptyMotion = (type == 0);
        boolean isPreviousJsMotion = (type == previousHistory.optInt("type") && extra.equals(previousHistory.optString("extra")));
        if (isPreviousEmptyMotion || isPreviousJsMotion) {

            try {
                skippedUrls.put(previousHistory.optString("url"), true);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private JSONObject getPreviousHistory() {

        // Returns the second-to-last entry, or an empty object if that fails, in which case optInt
        // gives 0 and optString gives "".
        JSONObject previousHisObj = new JSONObject();
        try {
            previousHisObj = history.getJSONObject(history.length() - 2);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return previousHisObj;
    }

    /**
     * return true if this webview can go back to some url
     */
    @Override
    public boolean canGoBack() {

        // Works on a snapshot of the list, so indexes stay consistent during the walk.
        WebBackForwardList historyList = copyBackForwardList();

        if (historyList.getSize() == 0) {
            return false;
        }

        String historyUrl;
        int step = -1;
        // Steps back one entry at a time past skipped URLs, e.g. with current C and back entries P
        // then S, where S is skipped, step -1 finds S and step -2 decides on P; running out of
        // entries gives false.
        while (canGoBackOrForward(step)) {

            historyUrl = historyList.getItemAtIndex(historyList.getCurrentIndex() + step).getUrl();
            if (skippedUrls.has(historyUrl)) {
                step--;
            }
            else {

                String currentUrl = historyList.getItemAtIndex(historyList.getCurrentIndex()).getUrl();
                // Refuses to go back from the page that holds the current video, and refuses to go
                // back onto a blank page.
                if (currentUrl.contains(videoId) || historyUrl.contains("about:blank")) {
                    return false;
                }
                else {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void goBack() {

        WebBackForwardList historyList = copyBackForwardList();

        if (historyList.getSize() == 0) {
            return;
        }

        String historyUrl;
        int step = -1;
        // Same walk as canGoBack, but it jumps straight to the first non-skipped entry with one
        // goBackOrForward call and does not apply the videoId and about:blank checks.
        while (canGoBackOrForward(step)) {

            historyUrl = historyList.getItemAtIndex(historyList.getCurrentIndex() + step).getUrl();
            if (skippedUrls.has(historyUrl)) {
                step--;
            }
            else {

                goBackOrForward(step);
                return;
            }
        }
    }

    /**
     * lets the page's JavaScript send log events to the app
     */
    final class KibanaLogBridge {

        /**
         * Runs on the WebView's JavaScript bridge thread; eventValue must be a JSON object string,
         * and anything else is silently dropped.
         */
        @JavascriptInterface
        public final void sendKibanaLog(String eventName, String eventValue) {

            try {
                JSONObject valueObj = new JSONObject(eventValue);
                TvAnalytics.logEvent(context, eventName, AppUtils.jsonToMap(valueObj));
            }
            catch (JSONException ignored) {

            }
        }
    }
}
