/*
 * Bound service that keeps one ongoing, low-importance notification showing a given title under
 * the fixed now-playing heading; tapping it reopens MainPage. Clients bind, reach the instance
 * through LocalBinder and call updateNowPlaying as often as needed. Each call rebuilds and reposts
 * the notification under the same id, so it replaces rather than stacks, and onUnbind cancels it.
 */
package live.free.tv.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.util.AppUtils;

/**
 * Bound by the player while a channel is open; shows what is playing as an ongoing notification
 * that leads back to the app. The notification goes when the last client unbinds.
 */
public class NowPlayingService extends Service {
    private static final String CHANNEL_ID = "now_playing";
    /**
     * Fixed id: each notify replaces the single notification, and onUnbind's cancel removes it.
     */
    private static final int NOTIFICATION_ID = 1001;
    private final IBinder binder = new LocalBinder();

    /**
     * Lets in-process clients reach this instance directly; every bind gets the same binder
     * object.
     */
    public class LocalBinder extends Binder {
        public NowPlayingService getService() {
            return NowPlayingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Android calls this once all clients have unbound; super returns false, so later binds go
     * through onBind, not onRebind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(NOTIFICATION_ID);
        return super.onUnbind(intent);
    }

    public void updateNowPlaying(String title, String imageUrl) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Channels exist only from API 26; creating one again with the same id keeps the existing
        // channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.now_playing), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(this, MainPage.class);
        // Tapping brings back an existing top MainPage instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required from API 31 and only available from 23.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Ongoing blocks swipe-away; only-alert-once keeps repeated updates silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(AppUtils.getNotificationIconRes(this))
                .setContentTitle(getString(R.string.now_playing))
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
