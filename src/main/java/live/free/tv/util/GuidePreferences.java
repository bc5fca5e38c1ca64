/*
 * Persists typed values in the "GUIDE" SharedPreferences file for the rest of the app. Reads go
 * straight to the preferences. Each put posts its write to one shared Editor, followed by a
 * commit, onto a single background HandlerThread, so the value is saved later but in posting
 * order. The preferences object, the editor and the thread are created lazily on first use and
 * kept in static fields for the whole process.
 */
package live.free.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

public class GuidePreferences {

    private static Handler handler;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    private static void startCacheThread() {
        HandlerThread handlerThread = new HandlerThread("GuideSharedPreferenceCacheThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Double-checked so only one instance is created; the first Context given fixes it, and mode 0
     * opens the file as private to the app.
     */
    private static SharedPreferences getPreferences(Context context) {
        if(preferences == null) {
            synchronized (GuidePreferences.class) {
                if (preferences == null) {
                    preferences = context.getSharedPreferences("GUIDE", 0);
                }
            }
        }
        return preferences;
    }

    private static SharedPreferences.Editor createEditor(Context context) {
        editor = getPreferences(context).edit();
        return editor;
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int param) {
        if (editor == null) {
            editor = createEditor(context);
        }
        if (handler == null) {
            startCacheThread();
        }
        // The looper runs posts in order, so this write reaches the editor before the commit that
        // scheduleCommit posts next.
        handler.post(() -> writeInt(key, param));
        scheduleCommit();
    }

    private static void writeInt(String key, int param) {
        editor.putInt(key, param);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean param) {
        if (editor == null) {
            editor = createEditor(context);
        }
        if (handler == null) {
            startCacheThread();
        }
        handler.post(() -> writeBoolean(key, param));
        scheduleCommit();
    }

    private static void writeBoolean(String key, boolean param) {
        editor.putBoolean(key, param);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long param) {
        if (editor == null) {
            editor = createEditor(context);
        }
        if (handler == null) {
            startCacheThread();
        }
        handler.post(() -> writeLong(key, param));
        scheduleCommit();
    }

    private static void writeLong(String key, long param) {
        editor.putLong(key, param);
    }

    public static Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            editor.commit();
        }
    };

    private static void scheduleCommit() {
        if(handler == null) {
            startCacheThread();
        }
        // Dropping a commit that has not run yet folds bursts into one commit: puts A then B, made
        // before the thread wakes, leave writeA, writeB, commit in the queue.
        handler.removeCallbacks(commitRunnable);
        handler.post(commitRunnable);
    }
}
