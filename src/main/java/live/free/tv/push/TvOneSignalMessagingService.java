/*
 * Intercepts each OneSignal notification. It saves the payload and result in fields, then either
 * drops a throttled push after logging it or runs a task. That task builds a PushNotification from
 * the custom payload, overlays OneSignal's own fields, and passes it through PushManager to be
 * shown and stored, or only stored when marked not to display.
 */
package live.free.tv.push;

import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Map;

import live.free.tv.GlobalApplication;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.SettingsCache;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

public class TvOneSignalMessagingService extends NotificationExtenderService {

    private final String logTag = getClass().getSimpleName();

    /**
     * The fields are overwritten on every callback and read later by displayTask.
     */
    private JSONObject payload;

    private Context context;

    private OSNotificationReceivedResult notification;

    @Override
    protected final boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        context = getApplicationContext();

        payload = notification.payload.additionalData;
        this.notification = notification;

        if ("live.free.tv".contains("us")) {
            long timestampMills = System.currentTimeMillis();
            // Drops the push only when the preference is on, the device runs API 27 or 28, and
            // SettingsCache reports throttling at the current time. It logs a receive event marked
            // not displayed with reason "pushInQueue".
            if (AppPrefs.isCancelQueuedPushEnable(context)
                    && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
                    && SettingsCache.isThrottled(timestampMills)) {
                Map<String, Object> params = new ArrayMap<>();
                params.put("display", false);
                params.put("blockReason", "pushInQueue");
                TvAnalytics.logRemotePushReceive(context, params);

                return true;
            }

            try {
                // Defers the task through GlobalApplication; any exception is printed and the push
                // is not shown.
                GlobalApplication.postRunnable(displayTask);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Runs the task synchronously on the callback's thread.
            displayTask.run();
        }

        // Returning true tells OneSignal not to show its own notification; display happens only
        // through showPush.
        return true;
    }

    /**
     * Reads the fields set in onNotificationProcessing(), so it must run only after they are assigned.
     */
    private Runnable displayTask = new Runnable() {
        @Override
        public void run() {
            PushNotification push = new PushNotification(context, payload);
            // Payload ids are kept if present. Title, body and image from OneSignal replace
            // payload values when non-null.
            push.setPushId(notification.payload.notificationID);
            push.setCollapseId(notification.payload.collapseId);
            push.setTitle(notification.payload.title);
            push.setBody(notification.payload.body);
            push.setImage(notification.payload.bigPicture);
            push.time = System.currentTimeMillis();
            push.inForeground = AppUtils.isScreenOn2(context);
            // Re-reads tag and category from the same payload, replacing the category the
            // constructor normalised.
            push.setData(payload);
            // Built after the other fields are set, because the builder receives the push itself.
            push.setUri(PushManager.getInstance().buildSchemeUrl(payload, push));


            PushManager.getInstance().handleIncomingPush(context, push);

            // blocked pushes are only stored, not shown
            if (!push.display) {
                PushManager.getInstance().storePushAsync(context, push);
                return;
            }

            PushManager.getInstance().showPush(context, push, false);
            PushManager.getInstance().storePushAsync(context, push);
        }
    };

}
