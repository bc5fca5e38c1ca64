/*
 * Receives Firebase Cloud Messaging data messages, converts their data map to JSON and passes it
 * to showNotification, which wraps it in a PushNotification, lets PushManager process it, shows it
 * if its display flag is set afterwards, and stores it. Messages carrying a "custom" key stop
 * before any of this. One branch may drop the push on API 27 or 28 and otherwise runs the work
 * through GlobalApplication.execute. The other branch builds the notification directly.
 */
package live.free.tv.push;

import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import live.free.tv.GlobalApplication;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.SettingsCache;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

public class TvFirebaseMessagingService extends FirebaseMessagingService {

    private final String logTag = this.getClass().getSimpleName();

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        final Context context = getApplicationContext();

        //start to retrieve data...
        final JSONObject data = AppUtils.mapToJson(remoteMessage.getData());
        //end to retrieve data...

        // messages marked as custom are not shown here
        if (data.has("custom")) {
            return;
        }

        // US variant: on API 27/28 a push may be blocked as queued
        if ("live.free.tv".contains("us")) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {//api 27/api 28
                if (AppPrefs.isCancelQueuedPushEnable(context)) {
                    // When throttled at the current wall-clock time, the push is only logged with
                    // display false and reason pushInQueue. It is never shown or stored.
                    if (SettingsCache.isThrottled(System.currentTimeMillis())) {
                        Map<String, Object> params = new ArrayMap<>();
                        params.put("display", false);
                        params.put("blockReason", "pushInQueue");
                        TvAnalytics.logRemotePushReceive(context, params);
                        return;
                    }
                }
            }

            // Any exception thrown out of execute is printed, and the message is then dropped
            // without a notification.
            try {
                GlobalApplication.execute(() -> notifyFromMessage(context, data, remoteMessage));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showNotification(context, data, remoteMessage.getMessageId(), remoteMessage.getCollapseKey());
        }
    }

    private void notifyFromMessage(Context context, JSONObject data, RemoteMessage remoteMessage) {
        showNotification(context, data, remoteMessage.getMessageId(), remoteMessage.getCollapseKey());
    }

    /**
     * The scheme URL is built from both data and the push, so every field is set before
     * buildSchemeUrl. display is read only after handleIncomingPush has run on the push.
     */
    private static void showNotification(Context context, JSONObject data, String pushId, String collapseId) {
        PushNotification push = new PushNotification(context, data);
        push.setPushId(pushId);
        push.setCollapseId(collapseId);
        push.time = System.currentTimeMillis();
        // Foreground here means the screen-on check, not whether an activity is visible.
        push.inForeground = AppUtils.isScreenOn2(context);
        push.setData(data);
        push.setUri(PushManager.getInstance().buildSchemeUrl(data, push));

        PushManager.getInstance().handleIncomingPush(context, push);

        if (push.display) {
            PushManager.getInstance().showPush(context, push, false);
        }

        // Stored whether or not it was displayed.
        PushManager.getInstance().storePushAsync(context, push);
    }
}
