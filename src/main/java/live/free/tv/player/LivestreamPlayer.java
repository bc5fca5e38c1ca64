/*
 * Plays livestreams in a page loaded from a local HTML asset and links that page to the native
 * player container. The constructor registers PlayerCallbackBridge as AndroidFunction before
 * loading the page, so the page can call back as soon as it runs; each message is moved to the UI
 * thread and mapped to a container callback. In the other direction, sendCommand turns play, pause
 * and playVideo requests into javascript: URLs that call remotePage. ready becomes true on the
 * page's onReady message and false again whenever the page reloads.
 */
package live.free.tv.player;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class LivestreamPlayer extends PlayerView {
    private String url = "file:///android_asset/tv_player_local_livestream.html?appVer=869";
    public boolean ready = false;
    /**
     * Kept from the constructor; it must be an Activity, since every bridge message casts it to
     * reach runOnUiThread.
     */
    Context context2;

    final class PlayerCallbackBridge {
        private PlayerCallbackBridge() {
        }

        @JavascriptInterface
        public void onReceivePlayerMsg(String cmd, final String data) {
            final LivestreamPlayer player = LivestreamPlayer.this;
            if (cmd.equals("onReady")) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        player.ready = true;
                        player.container.onPlayerReady();
                    }
                });
            } else if (cmd.equals("onLoaded")) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        player.container.onVideoCued();
                    }
                });
            } else if (cmd.equals("onWaitUserClick")) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        // Simulates a tap for a page that is waiting on a user gesture. It builds
                        // a down (action 0) and up (action 1) pair at the view's centre, both
                        // stamped 100 ms after the current uptime, and dispatches them together on
                        // a later pass of the message queue.
                        long downTime = SystemClock.uptimeMillis() + 100;
                        long eventTime = downTime;
                        final MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime, 0, (player.getWidth() / 2.0f), (player.getHeight() / 2.0f), 0);
                        final MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime, 1, (player.getWidth() / 2.0f), (player.getHeight() / 2.0f), 0);
                        player.post(new Runnable() {
                            public void run() {
                                player.dispatchTouchEvent(downEvent);
                                player.dispatchTouchEvent(upEvent);
                            }
                        });
                    }
                });
            } else if (cmd.equals("onPlay")) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        player.container.onVideoStarted();
                    }
                });
            } else if (cmd.equals("onPause")) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        player.container.onVideoPaused();
                    }
                });
            } else if (cmd.equals("onError")) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        if (data != null) {
                            // parseBoolean is true only for "true", in any letter case, so any
                            // other text passes false; a null payload passes true.
                            player.container.onVideoError(Boolean.parseBoolean(data));
                        } else {
                            player.container.onVideoError(true);
                        }
                    }
                });
            } else if (cmd.equals("reloadPlayer")) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        // A reload request from the page resets ready and loads the asset URL
                        // again.
                        player.notifyContainer();
                    }
                });
            } else if (!cmd.equals("log") && cmd.equals("javascriptInjection")) {
                ((Activity) context2).runOnUiThread(new Runnable() {
                    public void run() {
                        // The payload is run as script inside the current page.
                        player.loadUrl("javascript:" + data);
                    }
                });
            }
        }
    }

    public LivestreamPlayer(Context context, PlayerContainer container) {
        super(context, container, 3);
        context2 = context;
        addJavascriptInterface(new PlayerCallbackBridge(), "AndroidFunction");
        loadUrl(url);
    }

    public void notifyContainer() {
        // ready stays false until the reloaded page sends onReady again.
        ready = false;
        loadUrl(url);
    }

    public void sendCommand(String command, JSONObject data) {
        // Unknown commands are ignored. playVideo needs non-null data and sends an empty id when
        // data has none; play and pause ignore data.
        if (command.equals("playVideo")) {
            // quote the id so it cannot break out of the script string
            loadUrl("javascript:remotePage.loadVideo(" + JSONObject.quote(data.optString("id", "")) + ")");
        } else if (command.equals("play")) {
            loadUrl("javascript:remotePage.play()");
        } else if (command.equals("pause")) {
            loadUrl("javascript:remotePage.pause()");
        }
    }
}
