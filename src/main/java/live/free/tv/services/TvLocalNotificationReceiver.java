/*
 * Shows a reminder notification for either the last played channel or the stored similar channel
 * when a broadcast with the REMINDER action arrives. Both channels are read from PlaybackHistory,
 * which the player writes when playback starts. The chosen channel's ref and country go into the
 * MainPage launch intent. Both history entries are then cleared, so the same reminder is not
 * repeated until playback saves new ones.
 */
package live.free.tv.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

import live.free.tv.MainPage;
import live.free.tv.R;

import unnamed.Channel;
import unnamed.PlaybackHistory;
import unnamed.ViewUtils;

public class TvLocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals("tv.local.notification.REMINDER")) {
            Intent notIntent = new Intent(context, MainPage.class);
            notIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // notification message
            Random r = new Random();
            // When both channels exist, 0 picks the last channel and 1 picks the similar one,
            // giving each an even chance.
            int value = r.nextInt(2);
            Channel lastChanel = PlaybackHistory.getLastChannel(context);
            Channel lastSimilarChannel = PlaybackHistory.getLastSimilarChannel(context);
            // With neither channel stored, nothing is shown and the history is left as it is.
            if (lastChanel == null && lastSimilarChannel == null) {
                return;
            }

            String text;
            // If lastSimilarChannel is null, lastChanel cannot be null because of the return
            // above; if lastChanel is null, the else branch uses the similar channel.
            if (lastSimilarChannel == null || (lastChanel != null && value == 0)) {
                notIntent.putExtra("default_channel_ref", lastChanel.ref);
                notIntent.putExtra("default_country", lastChanel.country);
                text = String.format(context.getString(R.string.local_notification_reminder_same_msg), lastChanel.name);
            } else {
                notIntent.putExtra("default_channel_ref", lastSimilarChannel.ref);
                notIntent.putExtra("default_country", lastSimilarChannel.country);
                text = String.format(context.getString(R.string.local_notification_reminder_similar_msg), lastSimilarChannel.name);
            }

            // clear old data
            PlaybackHistory.setLastChannel(context, (Channel)null);
            PlaybackHistory.setLastSimilarChannel(context, null);

            // Request code and notification id 101 are fixed, so a new reminder replaces the
            // previous pending intent and notification.
            PendingIntent pi = PendingIntent.getActivity(context, 101, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(ViewUtils.getNotificationIcon());
            builder.setColor(context.getResources().getColor(R.color.freetv_blue));
            String title = context.getString(R.string.app_name);

            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setContentIntent(pi);
            builder.setAutoCancel(true);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(text);
            builder.setStyle(style);

            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(101, notification);
        }
    }
}
