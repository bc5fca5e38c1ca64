/*
 * Wraps a WebView as a video player surface. The constructor sets up JavaScript, zoom, caching and
 * cookies, and derives mobile and desktop user-agent strings from the default one; setUserAgent
 * later picks one of them by name. For player type 5 or any non-portrait orientation, onTouch
 * feeds an inner GestureDetector whose handler turns taps and scrolls into PlayerGestureListener
 * callbacks; otherwise onTouch tracks a vertical drag for the DragListener. A failed loadUrl is
 * reported to analytics and asks the PlayerContainer to build a new player of the same type.
 * Static helpers manage the process-wide CookieManager.
 */
package live.free.tv.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.util.ArrayMap;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Map;

import live.free.tv.util.TvAnalytics;

public class PlayerView extends WebView implements View.OnTouchListener {

    public interface PlayerGestureListener {

        void onTouchRelease();

        void onSingleTap();

        void onHorizontalScroll(float percentX);

        void onLeftSideScroll(float perY);

        void onRightSideScroll(float perY);
    }

    public interface DragListener {

        void onDragEnd();
    }

    private GestureDetector gestureDetector;

    private PlayerGestureListener gestureListener;

    private DragListener dragListener;

    private String tag = getClass().getSimpleName();

    /**
     * Changed through setOrientation; any value other than ORIENTATION_PORTRAIT sends touches down
     * the gesture path in onTouch.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    protected PlayerContainer container;

    private Context context;

    /**
     * Set once a touch moves more than 50 px vertically, and reset on each ACTION_DOWN.
     */
    private Boolean dragging = false;

    /**
     * Raw screen Y of the last ACTION_DOWN in the drag path, so the offset is measured in screen
     * coordinates even if the view moves.
     */
    private float touchStartY = 0f;

    // player type given by the subclass (4: embedded web player, 5: fullscreen web player)
    private int playerType;

    /**
     * Unmodified WebView user agent, used for any name other than the two that setUserAgent
     * handles.
     */
    private String defaultUserAgent;

    /**
     * Default agent without the "; wv" marker and the "Version/" token.
     */
    private String mobileUserAgent;

    /**
     * Mobile agent with a desktop Linux platform part; identical to the mobile one when the
     * platform part does not start with "Linux".
     */
    private String pcUserAgent;

    /**
     * Hosts whose cookies restoreCookies saves before clearing the store and writes back
     * afterwards, in its branch that keeps them.
     */
    private static String [] cookieDomains = new String [] {
        "fod.fujitv.co.jp", ".fujitv.co.jp", ".fod.fujitv.co.jp",
        "i.fod.fujitv.co.jp", "www.fujitv.co.jp"
    };

    /**
     * Static, so every instance shares one map; restoreCookies empties it at the start of each
     * run.
     */
    private static Map<String, String> savedCookies = new ArrayMap<>();

    public PlayerView(Context context, PlayerContainer container, int playerType) {

        super(context);

        this.context = context;
        this.container = container;
        this.playerType = playerType;

        // GestureHandler is an inner class, so its callbacks read this view's gestureListener,
        // playerType and size.
        gestureDetector = new GestureDetector(context, new GestureHandler());

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        setInitialScale(1);
        this.clearHistory();
        this.clearCache(true);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setPadding(0,0,0,0);
        setOnTouchListener(this);

        // Third-party cookie acceptance is set per WebView, so each new player enables it again.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // The debugging switch is static and covers every WebView in the process; it is on only
        // when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        defaultUserAgent = settings.getUserAgentString();
        // Removes the WebView marker from the platform part, e.g. "(Linux; Android; X; wv)"
        // becomes "(Linux; Android; X)".
        mobileUserAgent = defaultUserAgent.replace("; wv", "");

        // drop the "Version/..." tokens of the WebView user agent
        String[] uaParts = mobileUserAgent.split(" ");
        mobileUserAgent = "";
        for (int i = 0; i < uaParts.length; i++) {

            String part = uaParts[i];

            if (!part.startsWith("Version/")) {
                mobileUserAgent += part + " ";
            }
        }

        // The loop leaves a trailing space after the last token it keeps; trim removes it.
        mobileUserAgent = mobileUserAgent.trim();

        // Takes the text between the first "(" and the first ")", e.g. "Linux; Android; X" from
        // "Mozilla/5.0 (Linux; Android; X) AppleWebKit ... Mobile Safari".
        String model = mobileUserAgent.substring(mobileUserAgent.indexOf("(") + 1,  mobileUserAgent.indexOf(")"));
        if (model.startsWith("Linux")) {

            // Continuing the example, the result is "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit
            // ... Safari".
            pcUserAgent = mobileUserAgent.replace(model, "X11; Linux x86_64");
            pcUserAgent = pcUserAgent.replace("Mobile ", "");
        }
        else {
            pcUserAgent = mobileUserAgent;
        }
    }

    /**
     * Maps "chromeMobile" and "chromePC" to the derived strings and any other name to the default;
     * agent must be non-null because equals is called on it.
     */
    public void setUserAgent(String agent) {

        WebSettings settings = getSettings();
        if (settings == null) {
            return;
        }

        if (agent.equals("chromeMobile")) {
            settings.setUserAgentString(mobileUserAgent);
        }
        else if (agent.equals("chromePC")) {
            settings.setUserAgentString(pcUserAgent);
        }
        else {
            settings.setUserAgentString(defaultUserAgent);
        }
    }

    /**
     * Rebuilds a player of this view's type through the container; loadUrl calls it when a load
     * throws.
     */
    private void notifyContainer() {
        container.createPlayer(playerType);
    }

    /**
     * Loading about:blank replaces and unloads the current page; WebPlayer overrides this to also
     * wipe history, cache and cookies.
     */
    public void clearPage() {
        loadUrl("about:blank");
    }

    public void setPlayerGestureListener(PlayerGestureListener l) {
        gestureListener = l;
    }

    public void setPlayerOnDragListener(DragListener l) {
        dragListener = l;
    }

    /**
     * Puts this view back as its own touch listener after another listener has replaced it.
     */
    public void setDefaultOnTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public void loadUrl(String url) {

        // A load that throws does not propagate: the message goes to analytics and the container
        // builds a new player.
        try {
            super.loadUrl(url);
        }
        catch (Exception e) {
            e.printStackTrace();

            Map<String, Object> data = new ArrayMap<>();
            data.put("message", e.getMessage());
            TvAnalytics.logEvent(context, "playerViewLoadUrlFailed", data);

            notifyContainer();
        }
    }

    @Override
    public void destroy() {
        // The blank page is loaded before the native view is torn down; on a WebPlayer the call
        // dispatches to its clearPage, which also clears cookies.
        clearPage();
        super.destroy();
    }

    @Override
    public void setOverScrollMode(int mode) {

        try {
            super.setOverScrollMode(mode);
        }
        catch (Throwable e) {

            String errMsg = Log.getStackTraceString(e);

            // A Throwable whose stack trace names one of these WebView provider loading failures
            // is printed and swallowed; any other Throwable is rethrown unchanged.
            if (!errMsg.contains("android.content.pm.PackageManager$NameNotFoundException") &&
                !errMsg.contains("java.lang.RuntimeException: Cannot load WebView") &&
                !errMsg.contains("java.lang.IllegalArgumentException: Unsupported ABI: null") &&
                !errMsg.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {

                throw e;
            }
            else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles callbacks from gestureDetector and locks each scroll gesture to a single mode.
     */
    final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private final static int SCROLL_MODE_HORIZONTAL = 0;
        private final static int SCROLL_MODE_LEFT = 1;
        private final static int SCROLL_MODE_RIGHT = 2;

        /**
         * -1 means no mode has been chosen yet; onDown resets it, so each new gesture decides
         * afresh.
         */
        private int mScrollMode = -1;

        @Override
        public final boolean onDown(MotionEvent e) {

            mScrollMode = -1;

            return super.onDown(e);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {

            if (gestureListener != null) {
                gestureListener.onSingleTap();
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {

            // GestureDetector can pass a null start event; the scroll is then consumed with no
            // callbacks.
            if (e1 == null || e2 == null) {
                return true;
            }

            // Offsets are measured from the gesture's first down event, not from the last move, so
            // the values passed to listeners are totals for the whole scroll.
            float offsetX = e2.getX() - e1.getX();
            float offsetY = e2.getY() - e1.getY();

            // determine scroll mode
            if (mScrollMode == -1) {

                // The first scroll event picks the mode: more horizontal than vertical movement
                // means horizontal; otherwise the start X picks a side, e.g. on a 1080 px wide
                // view a start at x=300 is below 540, which gives left mode.
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    mScrollMode = SCROLL_MODE_HORIZONTAL;
                }
                else {

                    if (e1.getX() < getWidth() / 2) {
                        mScrollMode = SCROLL_MODE_LEFT;
                    }
                    else {
                        mScrollMode = SCROLL_MODE_RIGHT;
                    }
                }
            }

            switch (mScrollMode) {

                case SCROLL_MODE_LEFT:

                    if (gestureListener != null && playerType != 5) {
                        // Passes the vertical offset as a fraction of the view height, e.g.
                        // dragging 480 px down on a 1920 px view gives 0.25 and dragging up gives
                        // a negative value; type 5 gets no side scrolls.
                        gestureListener.onLeftSideScroll(offsetY / getHeight());
                    }
                    break;

                case SCROLL_MODE_RIGHT:

                    if (gestureListener != null && playerType != 5) {
                        gestureListener.onRightSideScroll(offsetY / getHeight());
                    }
                    break;

                case SCROLL_MODE_HORIZONTAL:

                    // Horizontal scrolls are reported only for player types other than 3, 4 and 5,
                    // as offsetX divided by the view width.
                    if (gestureListener != null && mScrollMode == 0 && playerType != 3 &&
                        playerType != 4 && playerType != 5) {

                        gestureListener.onHorizontalScroll(offsetX / getWidth());
                    }
                    break;
            }

            return super.onScroll(e1, e2, dx, dy);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Type 5, or any orientation other than portrait, uses the gesture path; only portrait
        // with a type other than 5 tracks drags.
        if (playerType == 5 || orientation != Configuration.ORIENTATION_PORTRAIT) {

            if (gestureListener != null) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    gestureListener.onTouchRelease();
                }
            }

            // The detector sees every event, including the down event that resets the scroll mode.
            gestureDetector.onTouchEvent(event);
        }
        else {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                touchStartY = event.getRawY();
                dragging = false;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                float offsetY = touchStartY - event.getRawY();

                // A move of more than 50 px up or down from the start marks the touch as a drag.
                if (Math.abs(offsetY) > 50) {
                    dragging = true;
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {

                // Called on every ACTION_UP in this path, whether or not dragging was set, so a
                // DragListener must be registered before portrait touches arrive.
                dragListener.onDragEnd();
            }
        }

        // Returning false leaves the event unconsumed, so the WebView still handles it for the
        // page itself.
        return false;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Clears the shared CookieManager store. In the branch taken when the literal contains "_jp",
     * cookies of cookieDomains are read first and set back after the clear; otherwise everything
     * is simply removed.
     */
    public static void restoreCookies() {

        if ("live.free.tv".contains("_jp")) {

            savedCookies.clear();

            // save old fod cookies
            for (int i = 0; i < cookieDomains.length; i++) {

                String oldCookies = CookieManager.getInstance().getCookie(cookieDomains[i]);

                if (oldCookies != null) {
                    savedCookies.put(cookieDomains[i], oldCookies);
                }
            }

            // clear all cookies
            CookieManager.getInstance().removeAllCookies(null);

            // restore old fod cookie
            for (String domain : savedCookies.keySet()) {

                // getCookie joins all pairs of a host with semicolons, so splitting on ";" yields
                // one name=value pair per setCookie call.
                String[] cookies = savedCookies.get(domain).split(";");
                for (String item : cookies) {
                    CookieManager.getInstance().setCookie(domain, item);
                }
            }

            // flush writes the in-memory cookie state to persistent storage.
            CookieManager.getInstance().flush();
        }
        else {

            CookieManager.getInstance().removeAllCookies(null);

            CookieManager.getInstance().flush();
        }
    }

    public static void setCookieEnabled(boolean enabled) {

        // CookieManager is a singleton, so this applies to every WebView in the app, not just one
        // player.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }
}
