/*
 * Loads and saves several JSON settings blobs, each in its own internal file, through
 * AppUtils.readInternalFile and writeInternalFile. On a parse failure, each load falls back to an
 * empty object or array, with two exceptions: tab settings fall back to a default order, and
 * device dimensions are measured and cached when an Activity context is available. Most saves turn
 * a null argument into an empty value so the next load parses. Video override settings can also be
 * saved on LocalDataStore's thread.
 */
package live.free.tv.util;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TabSettings {
    /**
     * Holds an object whose "order" array lists tab names.
     */
    private static String tabOrderFile = "freetv_tab_settings.json";
    private static String actionBarFile = "freetv_action_bar_settings.json";
    private static String onboardingFile = "freetv_onboarding_settings.json";
    private static String newsMediaFile = "freetv_news_media_settings.json";
    private static String deviceDimensionsFile = "freetv_device_dimensions.json";
    private static String videoOverrideFile = "freetv_video_override_settings.json";
    private static String externalInfoFile = "freetv_external_info_settings.json";
    private static String tabpageTimestampFile = "freetv_tabpage_timestamp.json";

    /**
     * On a parse failure, returns an object whose "order" is ["channels", "dramas", "search",
     * "personal"] rather than an empty object, so an unparseable file still yields four tabs.
     */
    public static JSONObject loadTabSettings(Context context) {
        JSONObject settings = new JSONObject();
        try {
            return new JSONObject(AppUtils.readInternalFile(context, tabOrderFile));
        } catch (JSONException e) {
            e.printStackTrace();
            // This inner try exists only because put declares JSONException.
            try {
                JSONArray defaults = new JSONArray();
                defaults.put("channels");
                defaults.put("dramas");
                defaults.put("search");
                defaults.put("personal");
                settings.put("order", defaults);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return settings;
    }

    public static void saveTabSettings(Context context, JSONObject values) {
        // Null is replaced by the same four-tab order loadTabSettings falls back to, keeping the
        // two defaults identical.
        if (values == null) {
            values = new JSONObject();
            try {
                JSONArray defaults = new JSONArray();
                defaults.put("channels");
                defaults.put("dramas");
                defaults.put("search");
                defaults.put("personal");
                values.put("order", defaults);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        AppUtils.writeInternalFile(context, tabOrderFile, values.toString());
    }

    public static JSONObject loadActionBarSettings(Context context) {
        JSONObject settings = new JSONObject();
        try {
            return new JSONObject(AppUtils.readInternalFile(context, actionBarFile));
        } catch (JSONException e) {
            e.printStackTrace();
            return settings;
        }
    }

    public static void saveActionBarSettings(Context context, JSONObject values) {
        // Null is stored as an empty object so the next load parses.
        if (values == null) {
            values = new JSONObject();
        }
        AppUtils.writeInternalFile(context, actionBarFile, values.toString());
    }

    public static JSONObject loadOnboardingSettings(Context context) {
        JSONObject configs = new JSONObject();
        try {
            return new JSONObject(AppUtils.readInternalFile(context, onboardingFile));
        } catch (JSONException error) {
            error.printStackTrace();
            return configs;
        }
    }

    /**
     * values must be non-null, since toString is called on it directly.
     */
    public static void saveOnboardingSettings(Context context, JSONObject values) {
        AppUtils.writeInternalFile(context, onboardingFile, values.toString());
    }

    public static JSONObject loadNewsMediaSettings(Context context) {
        JSONObject configs = new JSONObject();
        try {
            return new JSONObject(AppUtils.readInternalFile(context, newsMediaFile));
        } catch (JSONException error) {
            error.printStackTrace();
            return configs;
        }
    }

    public static void saveNewsMediaSettings(Context context, JSONObject values) {
        if (values == null) {
            values = new JSONObject();
        }
        AppUtils.writeInternalFile(context, newsMediaFile, values.toString());
    }

    /**
     * A parse failure or an empty stored object triggers a fresh measurement, but only with an
     * Activity context. With any other context, an empty object is returned.
     */
    public static JSONObject loadDeviceDimensions(Context context) {
        JSONObject configs = new JSONObject();
        try {
            configs = new JSONObject(AppUtils.readInternalFile(context, deviceDimensionsFile));
        } catch (JSONException error) {
            error.printStackTrace();
        }
        if (configs.length() == 0 && (context instanceof Activity)) {
            // The measurement is cached, so later loads, including from non-Activity contexts,
            // read it from the file.
            configs = AppUtils.getDisplayInfo(context);
            AppUtils.writeInternalFile(context, deviceDimensionsFile, configs.toString());
        }
        return configs;
    }

    /**
     * Measures and overwrites the cache with whatever context is passed, with no Activity check.
     */
    public static void saveDeviceDimensions(Context context) {
        AppUtils.writeInternalFile(context, deviceDimensionsFile, AppUtils.getDisplayInfo(context).toString());
    }

    /**
     * Stores an array rather than an object; a parse failure gives an empty array.
     */
    public static JSONArray loadVideoOverrideSettings(Context context) {
        JSONArray order = new JSONArray();
        try {
            return new JSONArray(AppUtils.readInternalFile(context, videoOverrideFile));
        } catch (JSONException e) {
            e.printStackTrace();
            return order;
        }
    }

    public static void saveVideoOverrideSettings(Context context, JSONArray values) {
        if (values == null) {
            values = new JSONArray();
        }
        AppUtils.writeInternalFile(context, videoOverrideFile, values.toString());
    }

    /**
     * Runs on LocalDataStore's thread, and values is serialized only when the task runs.
     */
    public static void saveVideoOverrideSettingsAsync(final Context context, final JSONArray values) {
        LocalDataStore.postToLocalThread(new Runnable() {
            @Override
            public final void run() {
                saveVideoOverrideSettings(context, values);
            }
        });
    }

    /**
     * A parse failure yields an empty object.
     */
    public static JSONObject loadExternalInfoSettings(Context context) {
        JSONObject settings = new JSONObject();
        try {
            return new JSONObject(AppUtils.readInternalFile(context, externalInfoFile));
        } catch (JSONException e) {
            e.printStackTrace();
            return settings;
        }
    }

    public static void saveExternalInfoSettings(Context context, JSONObject values) {
        if (values == null) {
            values = new JSONObject();
        }
        AppUtils.writeInternalFile(context, externalInfoFile, values.toString());
    }

    /**
     * A parse failure yields an empty object, like the other object loads.
     */
    public static JSONObject loadTabpageTimestamp(Context context) {
        JSONObject settings = new JSONObject();
        try {
            return new JSONObject(AppUtils.readInternalFile(context, tabpageTimestampFile));
        } catch (JSONException e) {
            e.printStackTrace();
            return settings;
        }
    }

    public static void saveTabpageTimestamp(Context context, JSONObject values) {
        // Null is stored as an empty object so the next load parses.
        if (values == null) {
            values = new JSONObject();
        }
        AppUtils.writeInternalFile(context, tabpageTimestampFile, values.toString());
    }
}
