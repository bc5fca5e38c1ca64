/*
 * Checks push handling for remote pushes fed to the messaging service and for local pushes the app
 * schedules as alarms: a program reminder, a recommendation, continue watching and retention. A
 * local push's alarm is found by the action of the broadcast its PendingIntent carries, and it is
 * fired by sending that PendingIntent by hand. Posted notifications are read back from the shadow
 * NotificationManager by title or by id. The notification settings changed in the last test are
 * switched back on at its end, because they last for the whole process.
 */
package live.free.tv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import live.free.tv.AppRun;
import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.fragments.NotificationSettingsFragment;
import live.free.tv.fragments.PushCenterFragment;
import live.free.tv.items.ItemActionListener;
import live.free.tv.util.LocalDataStore;

/** A remote push, as the messaging service receives it, and the local pushes the app schedules. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application context, through which notifications and push history are read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Starts the local server once for the class, before any test.
        AppRun.startServer();
    }

    /** A remote push with the title, the body and further key, value pairs. */
    private void receive(String title, String body, String... more) {
        // The title and body go in first, so a later pair with the same key replaces them.
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        // Extra pairs are read as key then value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) {
            data.putString(more[i], more[i + 1]);
        }
        // Each push goes to a freshly created service, with no Firebase delivery in between.
        Robolectric.buildService(TvFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The page's alarm that broadcasts the action, or null. */
    private static ScheduledAlarm alarm(MainPage main, String action) {
        // Reads the shadow's list of scheduled alarms; an alarm that has been cancelled is no
        // longer in it.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches on the action of the intent saved in the alarm's PendingIntent, and returns
            // the first alarm that matches.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private Notification posted(String title) {
        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            // Returns the first posted notification whose title equals the given one.
            if (title.equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void pushIsShownOnAChannelTheAppCreated() {
        receive("Breaking news", "Watch the headlines");
        // Exactly one notification may be posted for a single plain push.
        assertTrue(AppRun.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Breaking news", shown.extras.getString(Notification.EXTRA_TITLE));
        // The manager returns null for a channel that was never created, so this proves the app
        // created the channel it posted on.
        assertNotNull(notifications().getNotificationChannel(shown.getChannelId()));
        // A push that collapses others of its id is itself kept in the history.
        receive("Match tonight", "Kick-off at eight", "pushId", "match-1", "collapse", "true", "collapseId", "sports");
        // Stored on the push manager's own thread: done once it is idle.
        shadowOf(ReflectionHelpers.<Handler>getStaticField(PushManager.class, "handler").getLooper()).idle();
        assertTrue("stored", PushManager.getHistory(context).toString().contains("Match tonight"));
    }

    @Test
    public void emptyPushIsNotShown() {
        // A push whose title and body are both empty.
        receive("", "");
        // A condition that never holds makes waitFor spend its full wait, giving any posting time
        // to happen; its false result is ignored.
        AppRun.waitFor(() -> false);
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void aProgramReminderPostsAtItsStartAndTheTapPlaysTheChannel() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        // The program starts two seconds from now, in epoch seconds.
        long start = System.currentTimeMillis() / 1000 + 2;
        ItemActionListener bell = new ItemActionListener(main);
        // The bell is given action type 1.
        bell.setActionType(1);
        // The program item has a one-hour slot, from its start to its start plus 3600 seconds.
        bell.setItem(new JSONObject().put("ref", "news24").put("title", "News at noon")
                .put("programInfo", new JSONObject().put("start", start).put("end", start + 3600)));
        // Empty callbacks, since the bell is given both before its click.
        bell.setOnSuccess(() -> { });
        bell.setOnFailure(() -> { });
        // Called with a null view, as the click does not depend on one here.
        bell.onClick(null);
        // The click stores exactly one reminder.
        assertTrue(AppRun.waitFor(() -> LocalDataStore.getReminders(main).length() == 1));
        ScheduledAlarm reminder = alarm(main, "tv.local.notification.LIVE_REMINDER");
        // The alarm triggers at the start converted to milliseconds, start × 1000.
        assertEquals(start * 1000, reminder.getTriggerAtMs());

        // The program has started when the alarm goes off.
        assertTrue(AppRun.waitFor(() -> System.currentTimeMillis() >= start * 1000));
        // Sending the PendingIntent delivers the broadcast as the alarm would once the program has
        // started.
        reminder.operation.send();
        String title = main.getString(R.string.live_reminder_title);
        assertTrue(AppRun.waitFor(() -> posted(title) != null));
        // Posting the reminder removes it from the stored reminders.
        assertEquals(0, LocalDataStore.getReminders(main).length());

        // The tap is the intent saved in the notification's content PendingIntent.
        Intent tap = shadowOf(posted(title).contentIntent).getSavedIntent();
        // Delivered to the running page as a new intent, as a tap would be.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        // The tap must play the reminder's channel, news24.
        assertTrue(AppRun.waitFor(() -> main.playerContainer.playingChannel != null
                && "news24".equals(main.playerContainer.playingChannel.id)));
    }

    @Test
    public void recommendAndRetentionPushesAreScheduledFromTheStartAndPostWhenTheyFire() throws Exception {
        MainPage main = AppRun.launch(new Intent(Intent.ACTION_MAIN));
        ScheduledAlarm[] recommend = new ScheduledAlarm[1];
        // The recommendation alarm is set during start-up; the array keeps it for the lambda.
        assertTrue(AppRun.waitFor(() -> (recommend[0] = alarm(main, "tv.local.notification.RECOMMEND_RELATED_VIDEO")) != null));
        // The continue-watching alarm uses the REMINDER action.
        assertNotNull("continue watching", alarm(main, "tv.local.notification.REMINDER"));
        recommend[0].operation.send();
        // Firing the recommendation posts the notification under id 102.
        assertTrue(AppRun.waitFor(() -> shadowOf(notifications()).getNotification(102) != null));
        // Stored in the push center, whose app bar entry counts it and opens it.
        View badge = main.findViewById(R.id.main_app_bar_push_center_badge_tv);
        // The app bar badge shows once the recommendation is stored in the push center.
        assertTrue(AppRun.waitFor(() -> badge.isShown()));
        main.findViewById(R.id.main_app_bar_push_center_iv).performClick();
        // The app bar entry opens the push center.
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof PushCenterFragment));

        // Leaving the app sets the retention push; coming back calls it off.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause then stop, in the order Android leaves an activity.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // Leaving the app must have scheduled the retention alarm.
        ScheduledAlarm retention = alarm(main, "tv.local.notification.CLOSE_APP_RETENTION");
        assertNotNull(retention);
        // Start then resume, in the order Android returns to an activity.
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        // Coming back removes the retention alarm from the schedule.
        assertNull(alarm(main, "tv.local.notification.CLOSE_APP_RETENTION"));
        // The PendingIntent captured earlier is still sent by hand, so its notification, id 101,
        // posts even though the alarm is no longer scheduled.
        retention.operation.send();
        assertTrue(AppRun.waitFor(() -> shadowOf(notifications()).getNotification(101) != null));

        // With all notifications switched off in their settings, leaving sets no retention push.
        main.openPushSettings();
        assertTrue(AppRun.waitFor(() -> main.getCurrentFragment() instanceof NotificationSettingsFragment));
        // Toggles the overall switch, which asks for confirmation in a dialog.
        main.getCurrentFragment().getView().findViewById(R.id.notification_settings_overall_switch).performClick();
        // The dialog is answered with its negative button, which must leave notifications off for
        // the next check to hold.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_tv).performClick();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        // With notifications off, leaving the app schedules no retention alarm.
        assertNull(alarm(main, "tv.local.notification.CLOSE_APP_RETENTION"));
        // Back on: the settings outlive this test in the process.
        main.getCurrentFragment().getView().findViewById(R.id.notification_settings_overall_switch).performClick();
    }
}
