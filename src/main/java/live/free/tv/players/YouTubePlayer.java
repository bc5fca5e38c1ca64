/*
 * Hosts a web page player inside a WebView and turns the messages that page sends back into
 * changes on the shared PlayerContainer. The constructor configures the WebView, registers a
 * JavaScript bridge and loads the player page. The page then calls the bridge with an action name
 * and a string payload, which handlePlayerMessage dispatches. Most actions hop onto the UI thread
 * of the Activity the context must be, and they read or write many public fields of
 * PlayerContainer, so that object's state is shared between this class and the container's own
 * playback methods. Playback requested before the page reports onReady is replayed once it does.
 */
package live.free.tv.players;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.services.TvNowPlayingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Channel;
import unnamed.DeviceInfo;
import unnamed.DispatchTouchRunnable;
import unnamed.PlaybackHistory;
import unnamed.ServerReporter;
import unnamed.ViewUtils;

public class YouTubePlayer extends WebView {

    private Context context;
    private PlayerContainer playerContainer;
    /**
     * Both agents are kept: userAgent holds the WebView default, and cleanUserAgent holds that
     * agent with the "; wv" marker and every "Version/" token removed.
     */
    String cleanUserAgent;
    String userAgent;

    private String playerUrl = "https://player-host.example/player_v3";

    /**
     * The context and container are stored before initWebSettings runs, because loading the page
     * there exposes the bridge whose callbacks dereference both.
     */
    public YouTubePlayer(Context context, PlayerContainer playerContainer) {
        super(context);
        this.context = context;
        this.playerContainer = playerContainer;

        initWebSettings();
    }

    private void initWebSettings() {
        WebSettings webSettings = getSettings();

        userAgent = webSettings.getUserAgentString();
        // Example: "A (Linux; X; wv) Version/4.0 B" first becomes "A (Linux; X) Version/4.0 B".
        // Splitting on spaces and dropping the Version/ token rebuilds "A (Linux; X) B ".
        cleanUserAgent = userAgent.replace("; wv", "");
        final String[] parts = cleanUserAgent.split(" ");
        cleanUserAgent = "";
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].startsWith("Version/")) {
                cleanUserAgent += parts[i] + " ";
            }
        }

        // Removes the trailing space that every kept token adds; an agent made only of Version/
        // tokens ends up empty.
        cleanUserAgent = cleanUserAgent.trim();

        // User agent string without Version, wv
        webSettings.setUserAgentString(cleanUserAgent);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // No cache and no app cache, together with the clearHistory and clearCache calls below,
        // make each load of the player page fetch it fresh rather than reuse stored content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media without a user tap, so playback commands sent from the app
            // can play; the setter exists only from API 17.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Plugin state is set only on releases before API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        this.clearHistory();
        this.clearCache(true);

        // The page reaches handlePlayerMessage by calling
        // AndroidFunction.onReceivePlayerMsg(action, data). Injected objects appear only on the
        // next page load, so this must come before loadUrl.
        this.addJavascriptInterface(new PlayerMessageBridge(), "AndroidFunction");

        this.setPadding(0, 0, 0, 0);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        WebChromeClient client = new WebChromeClient();
        this.setWebChromeClient(client);

        this.loadUrl(playerUrl);
    }

    final class PlayerMessageBridge {
        PlayerMessageBridge() {
        }

        @JavascriptInterface
        public void onReceivePlayerMsg(String action, String data) {
            // Called on a WebView background thread rather than the UI thread, which is why
            // handlePlayerMessage posts its UI work through runOnUiThread.
            handlePlayerMessage(action, data);
        }
    }

    /**
     * Marks the container not ready through setIsPlayerReady, then reloads the same URL; the
     * reloaded page's next onReady message sets playerReady true again.
     */
    public void reloadPlayer() {
        playerContainer.setIsPlayerReady(false);
        this.loadUrl(playerUrl);
    }

    /**
     * Dispatches one bridge message by action name, and unknown actions do nothing. Every UI
     * branch casts the context to Activity. The elapsed-time and duration branches run directly on
     * the calling thread and only write container fields.
     */
    public void handlePlayerMessage(final String action, final String data) {
        if (action.equals("onReady")) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerContainer.playerReady = true;
                    // play the video requested before the player was ready
                    if (playerContainer.playPending) {
                        // The flag is cleared before playVideo is called, so a request made while
                        // the player was not ready is replayed once, starting from pendingStart.
                        playerContainer.playPending = false;
                        playerContainer.playVideo(playerContainer.playingVideo, playerContainer.pendingStart);
                    }
                }
            });
        } else if (action.equals("onStateChanged")) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // data must be an integer string here, because Integer.parseInt throws on
                    // anything else.
                    int state = Integer.parseInt(data);

                    // Only states -1, 0, 1, 2 and 5 are acted on, and any other value changes
                    // nothing. State -1 schedules hideRunnable on hideHandler 3000 ms later.
                    if (state == -1) {
                        playerContainer.hideHandler.postDelayed(playerContainer.hideRunnable, 3000);
                    } else if (state == 5) {
                        // simulate a tap in the middle of the player
                        final View w = YouTubePlayer.this;
                        // Both events share a time 100 ms ahead of now. x adds getLeft to half the
                        // width, while y is half the height alone. With left 0, width 1080 and
                        // height 608, the tap lands at (540, 304), and integer division truncates
                        // odd sizes.
                        long eventTime = SystemClock.uptimeMillis() + 100;
                        float x = w.getLeft() + (w.getWidth() / 2);
                        float y = w.getHeight() / 2;
                        MotionEvent me = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
                        MotionEvent me2 = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
                        // Both the down and up events go to DispatchTouchRunnable, which is posted
                        // to run later on the view's message queue.
                        w.post(new DispatchTouchRunnable(w, me, me2));
                    } else if (state == 1) {
                        // State 1 is handled as playback starting. If the container is not active,
                        // the video is paused instead, and none of the playing state below is set.
                        if (!playerContainer.playerActive) {
                            // make video paused
                            playerContainer.pauseVideo2();
                            return;
                        }

                        // Resets the error counter that sendError increments and snapshots the
                        // current channel and video; the history saves and reports below, and the
                        // pause handling, use these snapshots.
                        playerContainer.lastTimeOffset = 0;
                        playerContainer.heartbeatChannel = playerContainer.currentChannel;
                        playerContainer.queuedVideo = playerContainer.playingVideo;
                        playerContainer.progressUpdating = true;
                        playerContainer.playing = true;

                        ViewUtils.setIcon(playerContainer.mPauseImageView, GoogleMaterial.a.gmd_pause);

                        playerContainer.setVideoShowing(true);
                        if (playerContainer.controlsVisible) {
                            // Controls are hidden only while not casting. Hiding clears
                            // controlsVisible, so a later pause shows them again.
                            if (playerContainer.castHelper == null || !playerContainer.castHelper.isCasting()) {
                                  if (playerContainer.fullScreen) {
                                    // restore the player size and hide the channel controller
                                    playerContainer.youTubePlayer.setOnTouchListener(null);
                                    // Animates both axes of the player from videoScale back to 1
                                    // over 300 ms while the channel controller fades out.
                                    ViewUtils.scaleView(playerContainer.youTubePlayer, 300, playerContainer.videoScale, 1f, playerContainer.videoScale, 1f);

                                    ViewUtils.fadeView(playerContainer.mFullScreenChannelController, 300, 1f, 0f);
                                }

                                ViewUtils.fadeView(playerContainer.mTopPanel, 300, 1f, 0f);
                                ViewUtils.fadeView(playerContainer.mBottomPanel, 300, 1f, 0f);

                                // abort progress
                                playerContainer.progressHandler.removeCallbacks(playerContainer.progressRunnable);
                                playerContainer.controlsVisible = false;
                            }
                        }

                        if (playerContainer.loading) {
                            playerContainer.hideLoading();
                        }

                        if (playerContainer.heartbeatChannel != null && playerContainer.queuedVideo != null) {
                            // save history db

                            PlaybackHistory.setLastVideo(playerContainer.context, playerContainer.heartbeatChannel.ref, playerContainer.queuedVideo.id);

                            // now playing notification
                            if (playerContainer.serviceBound) {
                                TvNowPlayingService service = playerContainer.playService;
                                String videoTitle = playerContainer.queuedVideo.title;
                                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with
                                // request code 415, so a tap opens MainPage through a fresh
                                // intent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(service, 415,
                                        new Intent(service, MainPage.class), PendingIntent.FLAG_CANCEL_CURRENT);
                                Notification notification = new NotificationCompat.Builder(service).setSmallIcon(ViewUtils.getNotificationIcon())
                                        .setColor(service.getResources().getColor(R.color.freetv_blue))
                                        .setContentTitle(service.getString(R.string.app_name) + " - "
                                        + service.getString(R.string.now_playing_msg)).setContentText(videoTitle)
                                        .setContentIntent(pendingIntent).build();
                                // isForeground makes startForeground run once; after that, notify
                                // with the same id 415 replaces the shown notification with the
                                // new video title.
                                if (!service.isForeground) {
                                    service.isForeground = true;
                                    service.startForeground(415, notification);
                                } else {
                                    ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                                            .notify(415, notification);
                                }
                            }

                            // Invalid channels are not stored as the last channel and leave the
                            // last similar channel untouched. TvLocalNotificationReceiver reads
                            // both values for its reminder.
                            if (!playerContainer.heartbeatChannel.isInvalid()) {
                                PlaybackHistory.setLastChannel(playerContainer.context, playerContainer.heartbeatChannel);
                                // find similar channel
                                Channel similarChannel = ViewUtils.findSimilarChannel(playerContainer.heartbeatChannel, ((MainPage) playerContainer.context).channelManager.channels);
                                // Both branches store the lookup result, so a channel with no
                                // match clears any earlier similar channel.
                                if (similarChannel == null) {
                                    PlaybackHistory.setLastSimilarChannel(playerContainer.context, null);
                                } else {
                                    PlaybackHistory.setLastSimilarChannel(playerContainer.context, similarChannel);
                                }
                            }

                            // push channel report
                            if (!playerContainer.loadPending) {
                                // loadPending pairs the reports: channelStart is sent once, and
                                // repeated start states send nothing more until a pause sends
                                // channelEnd and clears the flag.
                                playerContainer.loadPending = true;
                                RequestParams params = new RequestParams();
                                // pageFullScreen is read once as autoStart and then reset, so only
                                // the first start report after it is set carries true.
                                params.put("autoStart", playerContainer.pageFullScreen);
                                playerContainer.pageFullScreen = false;

                                ServerReporter.report(playerContainer.context, "channelStart", playerContainer.heartbeatChannel, params);
                                if (playerContainer.heartbeatHandler != null) {
                                    // Removing before posting keeps a single heartbeatRunnable
                                    // queued and runs it now, instead of stacking a second copy.
                                    playerContainer.heartbeatHandler.removeCallbacks(playerContainer.heartbeatRunnable);
                                    playerContainer.heartbeatHandler.post(playerContainer.heartbeatRunnable);
                                }
                            }
                        }
                    } else if (state == 2) {
                        // State 2 is handled as a pause. It shows the play icon and the controls,
                        // saves the position and closes the report opened by state 1.
                        playerContainer.playing = false;
                        ViewUtils.setIcon(playerContainer.mPauseImageView, GoogleMaterial.a.gmd_play_arrow);

                        if (!playerContainer.controlsVisible) {
                            playerContainer.showControls();
                        }

                        if (playerContainer.heartbeatChannel != null && playerContainer.queuedVideo != null) {
                            try {
                                // Stored shape, keyed by channel ref: {"ref1": {"lastPlayedVideo":
                                // {"lastPlayedId": "v1", "lastPlayedTime": 42}}}; other keys under
                                // the same ref are kept.
                                JSONObject obj = new JSONObject();
                                obj.put("lastPlayedId", playerContainer.queuedVideo.id);
                                obj.put("lastPlayedTime", playerContainer.currentPosition);

                                // save db
                                String ref = playerContainer.heartbeatChannel.ref;
                                try {
                                    // If the stored channel data is not valid JSON, the inner
                                    // catch logs it and nothing is saved, but the channelEnd step
                                    // below still runs.
                                    JSONObject channelData = new JSONObject(DeviceInfo.getChannelData(playerContainer.context));
                                    if (!channelData.has(ref)) {
                                        channelData.put(ref, new JSONObject());
                                    }
                                    channelData.getJSONObject(ref).put("lastPlayedVideo", obj);
                                    DeviceInfo.setChannelData(playerContainer.context, channelData.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (playerContainer.loadPending) {
                                playerContainer.loadPending = false;
                                ServerReporter.report(playerContainer.context, "channelEnd", playerContainer.heartbeatChannel, null);

                                if (playerContainer.heartbeatHandler != null) {
                                    playerContainer.heartbeatHandler.removeCallbacks(playerContainer.heartbeatRunnable);
                                }
                            }

                        }
                    } else if (state == 0) {
                        playerContainer.showLoading("");
                    }
                }
            });
        } else if (action.equals("playNext")) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerContainer.playNextVideo();
                }
            });
        } else if (action.equals("sendError")) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Records the failing video as the channel's last video before skipping, when
                    // both are known.
                    if (playerContainer.currentChannel != null && playerContainer.playingVideo != null) {
                        PlaybackHistory.setLastVideo(playerContainer.context, playerContainer.currentChannel.ref, playerContainer.playingVideo.id);
                    }

                    ViewUtils.showToast(playerContainer.context, playerContainer.context.getString(R.string.error_cant_play), Toast.LENGTH_SHORT);

                    // Counts errors since the last start state. Example with three episodes:
                    // errors one to four each play the next video; the fifth makes the count 5,
                    // which is above 4, so it resets and the next channel plays. With no episodes
                    // or only one, the first error moves to the next channel.
                    playerContainer.lastTimeOffset++;
                    if (playerContainer.episodes == null || playerContainer.episodes.size() <= 1 || playerContainer.lastTimeOffset > 4) {
                        playerContainer.lastTimeOffset = 0;
                        // play the next channel
                        playerContainer.playNextChannel();
                        return;
                    }

                    playerContainer.playNextVideo();
                }
            });
        } else if (action.equals("reloadPage")) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadPlayer();
                }
            });
        } else if (action.equals("onHandleCaption")) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray tempArray;

                        // Null data becomes an empty list, so onCaptionsLoaded receives "[]".
                        if (data == null) {
                            tempArray = new JSONArray();
                        } else {
                            tempArray = new JSONArray(data);
                        }

                        JSONArray captions = new JSONArray();
                        for (int i = 0; i < tempArray.length(); i++) {
                            JSONObject obj = tempArray.getJSONObject(i);
                            String name = obj.optString("displayName", "");
                            String code = obj.optString("languageCode", "");

                            // Entries missing either field are dropped: [{displayName: English,
                            // languageCode: en}, {displayName: X}] yields [{name: English, code:
                            // en}].
                            if (name.equals("") || code.equals("")) {
                                continue;
                            }

                            JSONObject tempObj = new JSONObject();
                            tempObj.put("name", name);
                            tempObj.put("code", code);

                            captions.put(tempObj);
                        }
                        playerContainer.onCaptionsLoaded(captions.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed payload or an entry that is not an object reports null
                        // instead of a partial list.
                        playerContainer.onCaptionsLoaded((String) null);
                    }
                }
            });


        } else if (action.equals("updateVideoTimeElapsed")) {
            if (data != null) {
                // Runs on the bridge thread. The value is parsed as a double and truncated, so
                // "12.9" stores 12, and it is ignored while progressUpdating is false.
                int time = (int) Double.parseDouble(data);
                if (playerContainer.progressUpdating) {
                    playerContainer.currentPosition = time;
                }
            }
        } else if (action.equals("updateVideoDuration")) {
            if (data != null) {
                // Same truncation, so "300.5" stores 300; the duration is stored whatever
                // progressUpdating is.
                int time = (int) Double.parseDouble(data);
                playerContainer.duration = time;
            }
        } else if (!action.equals("log") && action.equals("javascriptInjection")) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YouTubePlayer.this.loadUrl("javascript:" + data);
                }
            });
        }
    }
}
