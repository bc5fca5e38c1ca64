/*
 * Adjusts each incoming OneSignal push before it is displayed. Sound and vibration are first set
 * off and are turned on only by true push_sound or push_vibration values in the additional data.
 * The override settings carry an extender that tints the notification with the app blue.
 */
package live.free.tv.services;

import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;

import live.free.tv.R;

import org.json.JSONObject;

import unnamed.NotificationHelper;
import unnamed.NotificationResult;
import unnamed.NotificationSettings;
import unnamed.ReceivedNotificationResult;

public class TvNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean a(ReceivedNotificationResult receivedNotificationResult) {
        JSONObject data = receivedNotificationResult.notification.additionalData;

        // Resetting first makes a push without additional data always end with both sound and
        // vibration off.
        NotificationSettings.setSound(false);
        NotificationSettings.setVibration(false);

        if (data != null) {
            boolean sound = data.optBoolean("push_sound", false);
            boolean vibration = data.optBoolean("push_vibration", false);
            NotificationSettings.setSound(sound);
            NotificationSettings.setVibration(vibration);
        }

        NotificationExtenderService.a overrideSettings = new NotificationExtenderService.a();
        overrideSettings.a= new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                return builder.setColor(TvNotificationExtenderService.this.getResources().getColor(R.color.freetv_blue));
            }
        };

        // The notification result is created only while this.a is still null, and the override
        // settings take d_3.b only when d_3 and d_3.b are both non-null.
        if (this.a == null) {
            if (d_3 != null && d_3.b != null) {
                overrideSettings.b = d_3.b;
            }

            this.a = new NotificationResult();
            this.a.result = NotificationHelper.create(this, c, b, overrideSettings);
        }

        return true;
    }
}
