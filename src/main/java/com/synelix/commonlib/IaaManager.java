package com.synelix.commonlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the in-app ads (IAA) of the library: the one built from the saved default config
 * (cachedIaa) and the one loaded last (currentIaa). The default config is kept as JSON in the
 * library's preferences.
 */
public final class IaaManager {
    /**
     * These are static, so they outlive any single activity. release() drops their dialogs but not
     * the objects.
     */
    public static Iaa currentIaa;
    public static Iaa cachedIaa;

    /**
     * Closes any ad still on screen; the cached ad stays and can be loaded again.
     */
    public static void init() {
        if (currentIaa != null) {
            currentIaa.release();
        }
        if (cachedIaa != null) {
            cachedIaa.release();
        }
    }

    /**
     * True when a default config was saved and it is enabled.
     */
    public static boolean isReady(Context context) {
        JSONObject config = getSavedConfig(context, getPrefs(context));
        // A missing "enabled" counts as enabled. An unreadable saved config counts as none.
        return config != null && config.optBoolean("enabled", true);
    }

    /**
     * The device payload of the library, the run count, the targeting variables given by the app
     * and which of the listed apps are installed.
     */
    public static JSONObject buildIaaPayload(Activity activity, JSONObject variables) {
        Map<String, Object> map = CommonLibHelper.buildPayloadMap(activity);
        JSONObject payload = new JSONObject(map);
        SharedPreferences prefs = getPrefs(activity);
        try {
            // 0 when no run count was stored.
            payload.put("runCount", prefs.getInt(activity.getString(R.string.pref_key_Run_Count), 0));
            if (variables != null) {
                payload.put("variables", variables);
            }
            JSONArray installedApps = new JSONArray();
            // Package ids are kept as a JSON array string. "[]" when absent gives an empty
            // installedApps. A value that is not a JSON array ends the try, so installedApps is
            // left out.
            JSONArray appIds = new JSONArray(prefs.getString(activity.getString(R.string.iaa_app_ids), "[]"));
            PackageManager packageManager = activity.getPackageManager();
            for (int i = 0; i < appIds.length(); i++) {
                String appId = appIds.optString(i);
                try {
                    // Throws NameNotFoundException for packages that are not installed. From API
                    // 30 on, it also throws for installed packages that are not visible to this
                    // app.
                    packageManager.getPackageInfo(appId, 0);
                    installedApps.put(appId);
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
            payload.put("installedApps", installedApps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.lib_shared_pref_name), Context.MODE_PRIVATE);
    }

    static JSONObject getSavedConfig(Context context, SharedPreferences prefs) {
        String saved = prefs.getString(context.getString(R.string.pref_key_iaa_config), null);
        if (saved == null) {
            return null;
        }
        try {
            // Unparsable JSON is treated as no config.
            return new JSONObject(saved);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Saves the default config with its type flag and settings title; null clears it.
     */
    static void saveConfig(Context context, SharedPreferences prefs, JSONObject iaaJson) {
        SharedPreferences.Editor editor = prefs.edit();
        if (iaaJson == null) {
            editor.remove(context.getString(R.string.pref_key_iaa_config));
            editor.remove(context.getString(R.string.pref_key_setting_iaa_title));
        } else {
            editor.putString(context.getString(R.string.pref_key_iaa_config), iaaJson.toString());
            // buildIaa(context, prefs) uses this flag to pick the config class. Only "image"
            // counts; any other or missing type means a standard ad.
            editor.putBoolean(context.getString(R.string.pref_key_IsImageIaa), "image".equals(iaaJson.optString("type")));
            // With a null fallback, a missing "title" stores null, which SharedPreferences treats
            // as removing the key.
            editor.putString(context.getString(R.string.pref_key_setting_iaa_title), iaaJson.optString("title", null));
        }
        editor.commit();
    }

    /**
     * Builds the ad of the saved default config, or null when there is none or it is disabled.
     */
    static Iaa buildIaa(Context context, SharedPreferences prefs) {
        // Chooses by the stored flag, not by the saved JSON, so saveConfig writes both together.
        if (prefs.getBoolean(context.getString(R.string.pref_key_IsImageIaa), false)) {
            ImageIaa.ImageIaaConfig config = new ImageIaa.ImageIaaConfig(context, prefs);
            return config.enabled ? new ImageIaa(config) : null;
        }
        StandardIaa.StandardIaaConfig config = new StandardIaa.StandardIaaConfig(context, prefs);
        return config.enabled ? new StandardIaa(config) : null;
    }

    /**
     * Builds the ad of one config sent by the server, or null when there is none or it is disabled.
     */
    static Iaa buildIaa(Context context, JSONObject iaaJson) {
        if (iaaJson == null) {
            return null;
        }
        // Nothing is saved here; the type comes from the given JSON.
        if ("image".equals(iaaJson.optString("type"))) {
            ImageIaa.ImageIaaConfig config = new ImageIaa.ImageIaaConfig(context, iaaJson);
            return config.enabled ? new ImageIaa(config) : null;
        }
        StandardIaa.StandardIaaConfig config = new StandardIaa.StandardIaaConfig(context, iaaJson);
        return config.enabled ? new StandardIaa(config) : null;
    }

    /**
     * Hands the ad's utm string to the callback and loads the ad, while the activity is alive.
     */
    static void show(Activity activity, Iaa iaa, CommonLibHelper.LinkWebViewClient callback) {
        if (!CommonLibHelper.isActivityAlive(activity)) {
            return;
        }
        if (callback != null) {
            // The utm string is handed over before loading, so the callback gets it even if the
            // load fails.
            callback.onReferrerReceived(iaa.getUtmString());
        }
        try {
            iaa.load(activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
            // A load that throws is released, so no half-built dialog stays open.
            iaa.release();
        }
    }

    /**
     * One in-app ad: a full-screen dialog with a close button, shown once its content has loaded.
     */
    public abstract static class Iaa {
        protected Dialog dialog;
        protected boolean loaded = false;

        public abstract void load(Context context, CommonLibHelper.LinkWebViewClient callback);

        abstract String getUtmString();

        public boolean isLoaded() {
            return loaded;
        }

        /**
         * Can be called repeatedly: after the first call only loaded is reset.
         */
        public void release() {
            if (dialog != null) {
                try {
                    // dismiss() can throw once the activity's window is gone; the dialog is
                    // dropped either way.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog = null;
            }
            loaded = false;
        }

        /**
         * Wraps the content in a dialog with a close button at the top right.
         */
        protected Dialog createDialog(Activity activity, View content) {
            // Dismisses any dialog this ad built before, since this.dialog is replaced below. The
            // new dialog is not shown here; the subclass shows it once its content loads.
            release();
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView close = new TextView(activity);
            close.setText("\u2715");
            close.setTextSize(22);
            close.setTextColor(Color.WHITE);
            int padding = (int) CommonLibHelper.dpToPx(12, activity);
            close.setPadding(padding, padding, padding, padding);
            close.setOnClickListener(v -> release());
            frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            dialog.setContentView(frame);
            if (dialog.getWindow() != null) {
                // The ARGB value 0xCC000000 is black at alpha 204/255, about 80% opaque.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            this.dialog = dialog;
            return dialog;
        }

        /**
         * Gives a clicked link to the callback; links it does not take open in the browser.
         */
        protected void openLink(Activity activity, CommonLibHelper.LinkWebViewClient callback, String url) {
            // With no link the tap does nothing and the ad stays open.
            if (url == null || url.isEmpty()) {
                return;
            }
            // A link the callback handles closes the ad without opening the browser.
            if (callback != null && callback.handleUrl(activity, url)) {
                release();
                return;
            }
            try {
                // If opening fails, for example when no app takes the link, only the trace is
                // printed. The ad is released in both cases.
                activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            release();
        }
    }
}
