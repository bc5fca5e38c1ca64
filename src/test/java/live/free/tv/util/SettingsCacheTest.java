/*
 * Checks SettingsCache persistence by simulating a new process. reload first idles the cache's
 * private handler so pending background commits finish, then clears the static in-memory cache so
 * the next read comes from storage. The tests cover an explicit flush, writes reaching disk only
 * on every fiftieth, and a legacy store whose settings entry is not valid JSON.
 */
package live.free.tv.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsCacheTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Drops the in-memory settings, as a new process would, once the background commit is done. */
    private static void reload() throws Exception {
        // Both fields are private, so they are read and written by reflection.
        Field handler = SettingsCache.class.getDeclaredField("handler");
        handler.setAccessible(true);
        android.os.Handler h = (android.os.Handler) handler.get(null);
        // The handler may be null when no background work has been set up yet, and then there is
        // nothing to wait for.
        if (h != null) {
            shadowOf(h.getLooper()).idle();
        }
        Field cache = SettingsCache.class.getDeclaredField("settingsCache");
        cache.setAccessible(true);
        // Clearing the static cache makes the next read load from storage.
        cache.set(null, null);
    }

    @Test
    public void flushedValueSurvivesReload() throws Exception {
        AppPrefs.setSessionCount(context, 7);
        // The flush writes the value out, so it survives the reload.
        SettingsCache.flush(context, true);
        reload();
        assertEquals(7, AppPrefs.getSessionCount(context));
    }

    @Test
    public void writesReachDiskOnlyEveryFiftieth() throws Exception {
        // Flushes first so the 49 writes below start from a committed state.
        SettingsCache.flush(context, true);
        for (int i = 1; i <= 49; i++) {
            SettingsCache.putInt(context, "k" + i, i);
        }
        reload();
        // After 49 writes the reload drops them all, so k49 reads back the default 0.
        assertEquals(0, SettingsCache.getInt(context, "k49", 0));

        // The fiftieth write commits everything, so k50 survives the reload.
        SettingsCache.putInt(context, "k50", 50);
        reload();
        assertEquals(50, SettingsCache.getInt(context, "k50", 0));
    }

    @Test
    public void aLegacyStoreWithUnreadableSettingsFallsBackToItsOwnEntries() throws Exception {
        // A legacy store with its own sessionCount entry and a settings entry that is not valid
        // JSON; commit() writes it synchronously before the reload.
        context.getSharedPreferences("MY_SETTING", 0).edit().putInt("currentAppVersion", 800)
                .putInt("sessionCount", 3).putString("settings", "{not json").commit();
        reload();
        // The unreadable settings entry falls back to the store's own sessionCount, 3.
        assertEquals(3, AppPrefs.getSessionCount(context));
    }
}
