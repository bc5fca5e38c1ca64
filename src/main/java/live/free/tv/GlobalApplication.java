package live.free.tv;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;

import live.free.tv.services.ConnectionChangeReceiver;
import live.free.tv.util.AppPrefs;

/**
 * The app: threads for work that must not run on the main thread, usable with no Activity alive
 * (push services call them), the network state, and the record of the session that crashed.
 */
public class GlobalApplication extends Application {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread: runInBackground tasks run one at a time, in the order they were posted.
     */
    private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Cached pool: threads are added under load and idle ones are reused, so execute tasks may run
     * in parallel.
     */
    private static final ExecutorService workExecutor = Executors.newCachedThreadPool();

    public static GlobalApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below can already reach the app through instance.
        instance = this;
        registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        OneSignal.startInit(this).init();
        new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
        createPushChannels();

        // A crash marks its session, so the rating prompt waits a few sessions after it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is kept and called afterwards, so the platform's own crash handling
        // still runs.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // The session count read at crash time is the session that crashed.
            AppPrefs.setLastCrashedSession(this, AppPrefs.getSessionCount(this));
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        });
    }

    /**
     * The channels that pushes are posted to: level0 sound and vibration, level1 sound, level2
     * vibration, level3 heads-up without either, level4 quiet.
     */
    private void createPushChannels() {
        // Notification channels exist only from API 26; on older versions there is nothing to
        // create.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The array needs at least five names, one per level, indexed by level.
        String[] names = getResources().getStringArray(R.array.push_channel_names);
        for (int level = 0; level <= 4; level++) {
            // The ids "level0".."level4" are the channel names posts are sent to. Once a channel
            // exists, the system keeps its importance and sound, so changing them here does not
            // affect installed channels.
            NotificationChannel channel = new NotificationChannel("level" + level, names[level],
                    level == 4 ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH);
            // Levels 2 to 4 have no sound. Only level 4 has low importance, so it does not pop up.
            if (level >= 2) {
                channel.setSound(null, null);
            }
            channel.enableVibration(level == 0 || level == 2);
            manager.createNotificationChannel(channel);
        }
    }

    /** Runs the task on the app's background thread, one task after another. */
    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    /** Posts the task to the main thread. */
    public static void postRunnable(Runnable runnable) {
        // The handler runs on the main looper, so this can be called from any thread.
        mainHandler.post(runnable);
    }

    /** Runs the task on a worker thread. */
    public static void execute(Runnable runnable) {
        workExecutor.execute(runnable);
    }
}
