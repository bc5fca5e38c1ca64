/*
 * Runs a video player as a local HTML page inside the WebView and exchanges messages with it. The
 * constructor registers a bridge and loads the page. Messages from the page arrive in
 * onPlayerMessage, which posts most of them to the UI thread and updates playback time, duration
 * and watch counters on the shared PlayerContainer. sendCommand works the other way, turning
 * commands into javascript: URLs that call remotePage functions. ready stays false until the page
 * reports onReady, and reloadPlayer sets it back to false.
 */
package live.free.tv.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.util.AppUtils;
import live.free.tv.util.RatingPrompt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubePlayer extends PlayerView {

    /**
     * Set on the UI thread when the page reports onReady.
     */
    public boolean ready = false;

    private String startUrl = "file:///android_asset/tv_player_local_youtube.html";

    private Context context;

    public YouTubePlayer(Context context, PlayerContainer container) {

        // Player type 0 keeps side and horizontal scroll callbacks active in PlayerView.
        super(context, container, 0);

        this.context = context;

        // A JavaScript interface takes effect from the next page load, so it is added before
        // loadUrl.
        addJavascriptInterface(new PlayerMessageBridge(), "AndroidFunction");

        loadUrl(startUrl);
    }

    /**
     * Called from the bridge on a background thread, so view work is posted with runOnUiThread;
     * context must be an Activity for the casts.
     */
    public final void onPlayerMessage(String key, String value) {

        if (key.equals("onReady")) {
            ((Activity) context).runOnUiThread(this::onPlayerReady);
        }
        else if (key.equals("onStateChanged")) {
            ((Activity) context).runOnUiThread(() -> onStateChanged(value));
        }
        else if (key.equals("playNext")) {
            ((Activity) context).runOnUiThread(this::playNext);
        }
        else if (key.equals("sendError")) {
            ((Activity) context).runOnUiThread(() -> onSendError(value));
        }
        else if (key.equals("reloadPage")) {
            ((Activity) context).runOnUiThread(this::reloadPage);
        }
        else if (key.equals("onHandleCaption")) {
            ((Activity) context).runOnUiThread(() -> onCaptionData(value));
        }
        else if (key.equals("updateVideoTimeElapsed")) {

            if (value != null) {

                // value is a decimal seconds string, truncated toward zero, e.g. "12.9" gives 12;
                // a non-numeric string throws NumberFormatException.
                double timeSeconds = Double.parseDouble(value);
                int elapsed = (int) timeSeconds;

                // Runs directly on the bridge thread. While the container reports playing, each
                // message adds one to the counters, regardless of how much time has passed.
                if (container.playing) {

                    container.currentTime = elapsed;
                    container.mWatchedSeconds++;
                    container.mTotalWatchedSeconds++;

                    // With no cached episode id the channel decides; otherwise the id "live" marks
                    // a live stream.
                    boolean isLive = container.playingEpisode.cachedId == null
                            ? container.playingChannel.isLive()
                            : container.playingEpisode.cachedId.equals("live");
                    // Live streams, and channels where AppUtils.isBit2Set holds for playingOrder,
                    // are never counted here.
                    boolean skipWatchLog = AppUtils.isBit2Set(container.playingChannel.playingOrder) || isLive;

                    // count the video as watched once more than half of it was played
                    if (!container.mWatchLogged && !skipWatchLog
                            && (float) container.mWatchedSeconds / container.duration > 0.5F) {
                        // E.g. with duration 300, the 151st counted update gives 151/300 ≈ 0.503
                        // and logs once; if duration is still 0, the float division yields
                        // Infinity and the first counted update logs.
                        container.mWatchLogged = true;
                        RatingPrompt.incrementPlayedEpisodeCount(container.context);
                    }
                }
            }
        }
        else if (key.equals("updateVideoDuration")) {

            if (value != null) {

                // E.g. "245.6" sets both the duration and the seek bar maximum to 245; this also
                // runs on the bridge thread.
                double duration = Double.parseDouble(value);
                int durationSeconds = (int) duration;
                container.duration = durationSeconds;
                container.mTimeSeekBar.setMax(durationSeconds);
            }
        }
        else if (key.equals("setVideoEventType")) {

            if (value != null) {
                container.setVideoEventType(value);
            }
        }
        else if (key.equals("log")) {

            // log messages from the page are ignored
        }
        else if (key.equals("javascriptInjection")) {

            // Injected scripts run only when the MainPage flag allows them, so context must be a
            // MainPage here.
            if (((MainPage) context).javascriptInjectionAllowed) {
                ((Activity) context).runOnUiThread(() -> runJavascript(value));
            }
        }
    }

    private void onPlayerReady() {

        ready = true;

        container.onPlayerReady();
    }

    private void onStateChanged(String value) {

        int state = Integer.parseInt(value);

        // -1 calls onVideoCued, 1 onVideoStarted, 2 onVideoPaused, 0 ends playback, 3 moves the
        // player while autoplaying, and 5 simulates a tap; other numbers do nothing, and a
        // non-integer throws.
        if (state == -1) {
            container.onVideoCued();
        }
        else if (state == 5) {
            AppUtils.simulateTap(this);
        }
        else if (state == 1) {
            container.onVideoStarted();
        }
        else if (state == 2) {
            container.onVideoPaused();
        }
        else if (state == 0) {

            // On end, auto-play next runs if enabled, and the episode is counted as played if the
            // halfway rule has not already counted it.
            if (container.hasAutoPlayNext()) {
                container.playNext();
            }

            if (!container.mWatchLogged) {
                container.mWatchLogged = true;
                RatingPrompt.incrementPlayedEpisodeCount(container.context);
            }
        }
        else if (state == 3) {

            if (container.autoplayState == PlayerContainer.STATE_AUTOPLAYING) {

                // A view can have only one parent, and addView throws IllegalStateException
                // otherwise, so the player is detached first.
                if (container.mPlayerRelativeLayout.getParent() != null) {
                    ((ViewGroup) container.mPlayerRelativeLayout.getParent()).removeView(container.mPlayerRelativeLayout);
                }

                container.autoplayLayout.addView(container.mPlayerRelativeLayout);
                container.autoplayLayout.setVisibility(View.VISIBLE);
                // The tag under player_autoplaying_open records that the autoplay layout now holds
                // the player.
                container.autoplayLayout.setTag(R.id.player_autoplaying_open, Boolean.TRUE);
            }
        }
    }

    private void playNext() {

        container.playNext();
    }

    private void onSendError(String isPlayerView) {

        // A null value counts as true; otherwise only "true", in any letter case, gives true.
        if (isPlayerView != null) {
            boolean playerView = Boolean.parseBoolean(isPlayerView);
            container.onVideoError(playerView);
        }
        else {
            container.onVideoError(true);
        }
    }

    private void reloadPage() {

        reloadPlayer();
    }

    private void onCaptionData(String value) {

        try {
            JSONArray checkedTracks = new JSONArray(value);
            container.setCaptions(checkedTracks);
        }
        catch (JSONException e) {
            e.printStackTrace();

            // Unparseable caption data clears the caption list rather than leaving old tracks in
            // place.
            container.setCaptions(new JSONArray());
        }
    }

    private void runJavascript(String script) {
        // Runs the script in the current page through a javascript: URL.
        loadUrl("javascript:" + script);
    }

    public final void sendCommand(String cmd, JSONObject data) {

        if (cmd.equals("playVideo")) {

            int startTime = data.optInt("startTime", 0);
            String videoId = data.optString("id", "");

            // JSONObject.quote turns the id into a quoted, escaped string literal, e.g. id abc
            // with startTime 30 gives javascript:remotePage.loadVideoById("abc",30).
            String jsStr = "javascript:remotePage.loadVideoById(" + JSONObject.quote(videoId) + "," + String.valueOf(startTime) + ")";
            loadUrl(jsStr);
        }
        else if (cmd.equals("setQuality")) {

            // Both branches pass resolution, which defaults to 0; isHD sets only the second
            // argument.
            if (data.optBoolean("isHD", false)) {

                int hdLevel = data.optInt("resolution", 0);
                loadUrl("javascript:remotePage.setQuality(" + hdLevel + ", true)");
            }
            else {

                int hdLevel = data.optInt("resolution", 0);
                loadUrl("javascript:remotePage.setQuality(" + hdLevel + ", false)");
            }
        }
        else if (cmd.equals("seekTo")) {

            int time = data.optInt("time", 0);
            loadUrl("javascript:remotePage.seekTo(" + time + ")");
        }
        else if (cmd.equals("play")) {
            loadUrl("javascript:remotePage.playVideo()");
        }
        else if (cmd.equals("pause")) {
            loadUrl("javascript:remotePage.pauseVideo()");
        }
        else if (cmd.equals("setCaption")) {

            String languageCode = data.optString("languageCode", "");
            // An empty or missing languageCode turns captions off; e.g. "en" gives
            // setCaption(true, "en").
            if (languageCode.equals("")) {

                String jsStr = "javascript:remotePage.setCaption(false, null)";
                loadUrl(jsStr);
            }
            else {

                String jsStr = "javascript:remotePage.setCaption(true, " + JSONObject.quote(languageCode) + ")";
                loadUrl(jsStr);
            }
        }
        else if (cmd.equals("checkConnection")) {

            String jsStr = "javascript:remotePage.checkPlayerConnection()";
            loadUrl(jsStr);
        }
        else if (cmd.equals("mutePlayer")) {

            String jsStr = "javascript:remotePage.mutePlayer()";
            loadUrl(jsStr);
        }
        else if (cmd.equals("unMutePlayer")) {

            String jsStr = "javascript:remotePage.unMutePlayer()";
            loadUrl(jsStr);
        }
    }

    public final void reloadPlayer() {

        // Cleared before the reload, so callers see the player as not ready until the page sends
        // onReady again.
        ready = false;

        loadUrl(startUrl);
    }

    final class PlayerMessageBridge {

        /**
         * The page script calls this through AndroidFunction, on the bridge thread rather than the
         * UI thread.
         */
        @JavascriptInterface
        public final void onReceivePlayerMsg(String key, String value) {
            onPlayerMessage(key, value);
        }
    }
}
