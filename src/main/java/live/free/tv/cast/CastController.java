/*
 * Connects the app's cast controls to the Cast framework's shared session manager and keeps one
 * field, castSession, as the record of the connected session. The constructor registers a session
 * listener and adopts a session that is already connected. Start and resume callbacks lead to
 * onConnected, which covers and locks the local player and may hand the current video to the
 * receiver. End and failure callbacks lead to onDisconnected, which gives playback back to the
 * player. sendCommand works only while isCasting holds. release must be called to unregister the
 * listener.
 */
package live.free.tv.cast;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import live.free.tv.MainPage;
import live.free.tv.player.PlayerContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ties the player's cast button to the Cast session. While a session is up, player commands go to
 * the receiver as {"method", "data"} messages on the app's namespace, and the local player is
 * covered by the black screen; when the session ends, the player takes over again.
 */
public class CastController {
    /**
     * Custom Cast messages travel on a namespace that starts with urn:x-cast:, and the receiver
     * app must listen on this same string to get the commands.
     */
    public static final String NAMESPACE = "urn:x-cast:live.free.tv.player";

    private final Context context;
    private final MediaRouteButton mediaRouteButton;
    private final ImageView googleHomeImageView;
    private final SessionManager sessionManager;
    /**
     * Null when no session is recorded. onConnected or the constructor set it and onDisconnected
     * clears it; a suspended session stays recorded, because onSessionSuspended does nothing.
     */
    private CastSession castSession;
    /**
     * Starts true. When it is false, isCasting returns false even while a session is connected, so
     * sendCommand drops every command.
     */
    private boolean available = true;

    /**
     * Start and resume both lead to onConnected. Ended, start-failed and resume-failed all lead to
     * onDisconnected. The callbacks for suspension and for steps still in progress leave the state
     * as it is.
     */
    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        public void onSessionStarted(CastSession session, String sessionId) {
            onConnected(session);
        }

        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            onConnected(session);
        }

        public void onSessionEnded(CastSession session, int error) {
            onDisconnected();
        }

        public void onSessionStartFailed(CastSession session, int error) {
            onDisconnected();
        }

        public void onSessionResumeFailed(CastSession session, int error) {
            onDisconnected();
        }

        public void onSessionSuspended(CastSession session, int reason) {
        }

        public void onSessionStarting(CastSession session) {
        }

        public void onSessionEnding(CastSession session) {
        }

        public void onSessionResuming(CastSession session, String sessionId) {
        }
    };

    public CastController(Context context, MediaRouteButton mediaRouteButton, ImageView googleHomeImageView) {
        this.context = context;
        this.mediaRouteButton = mediaRouteButton;
        this.googleHomeImageView = googleHomeImageView;
        // The session manager comes from the app-wide CastContext, so the listener added next
        // stays registered until release removes it.
        sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        // An already connected session is only adopted here. onConnected does not run for it, so
        // no black screen is shown and no playVideo is sent.
        CastSession current = sessionManager.getCurrentCastSession();
        if (current != null && current.isConnected()) {
            castSession = current;
        }
    }

    private PlayerContainer getPlayer() {
        // A player is reachable only when the context is a MainPage; any other context gives null,
        // and the session handlers then skip all player work.
        return context instanceof MainPage ? ((MainPage) context).playerContainer : null;
    }

    private void onConnected(CastSession session) {
        castSession = session;
        PlayerContainer player = getPlayer();
        if (player == null) return;
        player.mBlackScreenFrameLayout.setVisibility(View.VISIBLE);
        if (player.youTubePlayer != null) {
            // the local player stops taking touches while the receiver plays
            player.youTubePlayer.setOnTouchListener((v, event) -> true);
            player.youTubePlayer.loadUrl("javascript:remotePage.stopCommunicate()");
        }
        // playVideo is sent only when an episode is playing and playerType is 0. For example, a
        // currentTime of 95 gives {"method":"playVideo","data":{"id":<id2>,"startTime":95}}. The
        // send works because castSession was set just above, though it still depends on the
        // available flag.
        if (player.playingEpisode != null && player.playerType == 0) {
            try {
                JSONObject data = new JSONObject();
                data.put("id", player.playingEpisode.id2);
                data.put("startTime", player.currentTime);
                sendCommand("playVideo", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onDisconnected() {
        // The flag is read before clearing, so onCastingStopped runs only if a session had been
        // recorded. A start failure with nothing recorded, or a second end callback, leaves the
        // player alone.
        boolean wasCasting = castSession != null;
        castSession = null;
        PlayerContainer player = getPlayer();
        if (wasCasting && player != null) {
            player.onCastingStopped();
        }
    }

    public void setAvailable(boolean available) {
        this.available = available;
        // Hides the route button and the Google Home image together; while the flag is false,
        // isCasting also reports false.
        mediaRouteButton.setVisibility(available ? View.VISIBLE : View.GONE);
        googleHomeImageView.setVisibility(available ? View.VISIBLE : View.GONE);
    }

    public boolean isCasting() {
        return available && castSession != null && castSession.isConnected();
    }

    public void stopCasting() {
        if (castSession != null) {
            // Passing true also stops the receiver app. The session manager then reports the end
            // through the listener, and that is what clears castSession.
            sessionManager.endCurrentSession(true);
        }
    }

    /** Called when the activity is destroyed, so the shared session manager lets go of it. */
    public void release() {
        sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
    }

    public void sendCommand(String method, JSONObject data) {
        // Commands are dropped silently when not casting, so callers don't need to check first.
        if (!isCasting()) return;
        try {
            JSONObject message = new JSONObject();
            message.put("method", method);
            // When data is null, the message carries only the method, for example
            // {"method":"pause"}.
            if (data != null) message.put("data", data);
            castSession.sendMessage(NAMESPACE, message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
