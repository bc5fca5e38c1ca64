package live.free.tv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.free.tv.AppRun;

/** A remote push, as the messaging service receives it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void receive(String title, String body) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        Robolectric.buildService(TvFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushIsShownOnAChannelTheAppCreated() {
        receive("Breaking news", "Watch the headlines");
        assertTrue(AppRun.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Breaking news", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notifications().getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void emptyPushIsNotShown() {
        receive("", "");
        AppRun.waitFor(() -> false);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
