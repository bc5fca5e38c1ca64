/*
 * Keeps all settings as one in-memory JSONObject loaded from the "settings" string of the
 * "MY_SETTING" preferences, so typed gets and puts work on that object and the disk is written in
 * batches. Each put or remove changes the object at once and counts a pending write. flush
 * serializes the whole object and commits it on a background HandlerThread once 50 writes are
 * pending, or whenever it is forced. For data saved under app versions before 847, gets fall back
 * to the old per-key preference entries until replaceSettings rewrites the file with only the
 * merged JSON. isThrottled is a separate shared 10-second gate.
 */
package live.free.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsCache {

    private static Handler handler;
    private static JSONObject settingsCache;
    /**
     * Counts in-memory changes since the last flush; reaching writeThreshold (50) triggers a
     * non-forced write to disk.
     */
    private static int pendingWrites;
    private static int writeThreshold = 50;
    /**
     * Starting at 0 means the first isThrottled call with a real clock time is accepted.
     */
    private static long lastThrottleTime = 0;
    /**
     * When true, getters look at the old per-key entries of MY_SETTING for values that match the
     * caller's default; replaceSettings sets it back to false.
     */
    private static boolean legacyMigration;

    private static Handler getHandler() {
        if (handler == null) {
            synchronized (SettingsCache.class) {
                HandlerThread handlerThread = new HandlerThread("SharedPreferenceCacheThread");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
        }
        return handler;
    }

    private static JSONObject getSettings(Context context) {
        if (settingsCache == null) {
            synchronized (SettingsCache.class) {
                if (settingsCache == null) {
                    SharedPreferences preferences = context.getSharedPreferences("MY_SETTING", 0);
                    String settings = preferences.getString("settings", null);
                    // Version 0 means there is no currentAppVersion entry, which takes the normal
                    // path below.
                    int lastVersion = preferences.getInt("currentAppVersion", 0);

                    // For versions before 847, getters fall back to the individual SharedPreferences entries
                    if (lastVersion != 0 && lastVersion < 847) {
                        legacyMigration = true;
                        if (settings == null) {
                            settingsCache = new JSONObject();
                        } else {
                            try {
                                settingsCache = new JSONObject(settings);
                                // Discard a cached JSON that has no app version stored
                                if (settingsCache.optInt("currentAppVersion") == 0) {
                                    settingsCache = new JSONObject();
                                }
                            } catch (JSONException e) {
                                settingsCache = new JSONObject();
                                e.printStackTrace();
                            }
                        }
                    } else if (settings == null) {
                        settingsCache = new JSONObject();
                    } else {
                        try {
                            settingsCache = new JSONObject(settings);
                        } catch (JSONException e) {
                            settingsCache = new JSONObject();
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return settingsCache;
    }

    /**
     * Merges the existing cache into the new object, and old values win on shared keys: old {a:1}
     * and new {a:2,b:3} give {a:1,b:3}. The passed object then becomes the cache itself.
     */
    public static void replaceSettings(Context context, JSONObject newSettingsCache) {
        JSONObject oldSettingsCache = getSettings(context);
        Iterator<String> keys = oldSettingsCache.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                newSettingsCache.put(key, oldSettingsCache.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Legacy mode ends because every entry in the file, old per-key ones included, is removed
        // next and only the merged settings string is written back; the commit runs on the
        // background handler.
        settingsCache = newSettingsCache;
        legacyMigration = false;
        pendingWrites = 0;
        SharedPreferences preferences = context.getSharedPreferences("MY_SETTING", 0);
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                editor.remove(entry.getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.putString("settings", settingsCache.toString());
        getHandler().post(() -> commitEditorInBackground(editor));
    }

    private static void commitEditorInBackground(SharedPreferences.Editor editor) {
        editor.commit();
    }

    //
    // getters and putters
    //

    public static int getInt(Context context, String key, int defaultValue) {
        // The legacy lookup runs whenever the JSON value equals the default, even if that value is
        // stored. For example, getInt(ctx, "x", 0) with JSON x=0 and an old entry x=5 returns 5 in
        // legacy mode; the other getters follow the same rule.
        int value = getSettings(context).optInt(key, defaultValue);
        if (value == defaultValue && legacyMigration) {
            value = context.getSharedPreferences("MY_SETTING", 0).getInt(key, defaultValue);
        }
        return value;
    }

    public static void putInt(Context context, String key, int param) {
        try {
            // The cache changes at once, so the next get sees the value; the disk is written only
            // when flush decides to.
            getSettings(context).put(key, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingWrites++;
        flush(context, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value = getSettings(context).optBoolean(key, defaultValue);
        if (value == defaultValue && legacyMigration) {
            value = context.getSharedPreferences("MY_SETTING", 0).getBoolean(key, defaultValue);
        }
        return value;
    }

    public static void putBoolean(Context context, String key, boolean param) {
        try {
            getSettings(context).put(key, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingWrites++;
        flush(context, false);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        long value = getSettings(context).optLong(key, defaultValue);
        if (value == defaultValue && legacyMigration) {
            value = context.getSharedPreferences("MY_SETTING", 0).getLong(key, defaultValue);
        }
        return value;
    }

    public static void putLong(Context context, String key, long param) {
        try {
            getSettings(context).put(key, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingWrites++;
        flush(context, false);
    }

    public static float getFloat(Context context, String key) {
        // The fallback is fixed at 4.0 for every key, so a stored 4.0 also triggers the legacy
        // lookup.
        float defaultValue = (float) 4.0;
        float value = (float)getSettings(context).optDouble(key, defaultValue);
        if (value == defaultValue && legacyMigration) {
            value = context.getSharedPreferences("MY_SETTING", 0).getFloat(key, defaultValue);
        }
        return value;
    }

    public static void putFloat(Context context, String key, float param) {
        try {
            // the float is stored in the JSON as a double
            getSettings(context).put(key, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingWrites++;
        flush(context, false);
    }

    public static String getString(Context context, String key, String defaultValue) {
        String value = getSettings(context).optString(key, defaultValue);
        // optString turns a non-string JSON value, such as a stored object or array, into its JSON
        // text, which the JSON getters below parse again.
        if (value.equals(defaultValue) && legacyMigration) {
            value = context.getSharedPreferences("MY_SETTING", 0).getString(key, defaultValue);
        }
        return value;
    }

    public static void putString(Context context, String key, String param) {
        try {
            getSettings(context).put(key, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingWrites++;
        flush(context, false);
    }

    public static JSONObject getJsonObject(Context context, String key, String defaultValue) {
        String jsonString = getString(context, key, defaultValue);
        JSONObject value;
        try {
            // Returns a newly parsed object, so changing it does not touch the cache until
            // putJsonObject; text that does not parse gives an empty object.
            value = new JSONObject(jsonString);
        } catch (JSONException e) {
            value = new JSONObject();
            e.printStackTrace();
        }
        return value;
    }

    public static void putJsonObject(Context context, String key, JSONObject jsonObject, String defaultValue) {
        // A null object is replaced by defaultValue parsed as JSON, or by an empty object when
        // that text does not parse.
        if (jsonObject == null) {
            try {
                jsonObject = new JSONObject(defaultValue);
            } catch (JSONException e) {
                jsonObject = new JSONObject();
                e.printStackTrace();
            }
        }
        try {
            getSettings(context).put(key, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingWrites++;
        flush(context, false);
    }

    public static JSONArray getJsonArray(Context context, String key, String defaultValue) {
        String jsonString = getString(context, key, defaultValue);
        JSONArray value;
        try {
            value = new JSONArray(jsonString);
        } catch (JSONException e) {
            value = new JSONArray();
            e.printStackTrace();
        }
        return value;
    }

    public static void putJsonArray(Context context, String key, JSONArray jsonArray, String defaultValue) {
        if (jsonArray == null) {
            try {
                jsonArray = new JSONArray(defaultValue);
            } catch (JSONException e) {
                jsonArray = new JSONArray();
                e.printStackTrace();
            }
        }
        try {
            getSettings(context).put(key, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingWrites++;
        flush(context, false);
    }

    public static void flush(Context context, boolean isForce) {
        // Example: 49 puts leave the file untouched, and the 50th serializes the whole cache and
        // resets the count. Passing true writes no matter what the count is.
        if (isForce || pendingWrites >= writeThreshold) {
            synchronized (SettingsCache.class) {
                SharedPreferences.Editor editor = context.getSharedPreferences("MY_SETTING", 0).edit();
                try {
                    // The whole cache is serialized now, on the calling thread; only the commit
                    // runs on the background thread.
                    editor.putString("settings", settingsCache.toString());
                    getHandler().post(() -> commitEditor(editor));
                    pendingWrites = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void commitEditor(SharedPreferences.Editor editor) {
        editor.commit();
    }

    public static void remove(Context context, String key) {
        getSettings(context).remove(key);
        // A removal counts as a pending write, the same as a put.
        pendingWrites++;
        flush(context, false);
    }

    // Returns true if the given time is at most 10 seconds after the last accepted time;
    // otherwise records it as the new accepted time and returns false
    public static boolean isThrottled(long currentTimeMillis) {
        // Example: after a call is accepted at 20000, a call at 29000 is throttled (9000 ≤ 10000)
        // and leaves the mark at 20000; a call at 30001 is accepted and becomes the new mark.
        synchronized (SettingsCache.class) {
            boolean shouldThrottle = false;
            long timeSinceLastThrottle = currentTimeMillis - lastThrottleTime;
            if (timeSinceLastThrottle <= 10000) {
                shouldThrottle = true;
            } else {
                lastThrottleTime = currentTimeMillis;
            }
            return shouldThrottle;
        }
    }

}
