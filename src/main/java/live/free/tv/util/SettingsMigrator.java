/*
 * Upgrades stored preferences step by step, based on the app version read from AppPrefs. Apart
 * from the carousel height cache check, each step runs only when that version is non-zero and
 * below the step's threshold. The steps run in ascending threshold order, so a stored version of
 * 650 runs every step from the 656 one onward, while a stored 0 runs none of them. Steps edit the
 * MY_SETTING shared preferences directly or go through AppPrefs, LocalDataStore, RatingPrompt and
 * SettingsCache; migrateSettings does not write a new version itself.
 */
package live.free.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.collection.ArraySet;

import com.google.gson.Gson;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsMigrator {
    /**
     * Each theme list is indexed by the old integer theme value, so its order must not change.
     */
    private static final String[] themeNamesTw = {"Basic", "Light", "Dark", "themeCat2",
            "themeCoffeeShop", "themeDog2", "themeRoll", "themeSakura", "themeTree", "themeDDP",
            "themeKMT" };
    private static final String[] themeNamesJp = {"Basic", "Light", "Dark", "themeCat2",
            "themeCoffeeShop", "themeDog2", "themeRoll", "themeSakura", "themeTree" };
    /**
     * This is the list the theme step uses in the code shown.
     */
    public static final String[] themeNamesDefault = {"Basic", "Light", "Dark",
            "themeUSA", "theme1776", "themeWestern", "themeSuperHero", "themeHollywood",
            "themeUnicorn", "themeBeach", "themeCars", "themeRoyalFamily" };

    public static void migrateSettings(Context context) {
        int appVersion = AppPrefs.getCurrentAppVersion(context);

        // The cached carousel item height is only kept when the stored version is 869
        if(appVersion != 869) {
            SettingsCache.remove(context, "carouselItemHeightCache");
        }

        // Migrate from theme to themeNameId
        if (appVersion != 0 && appVersion < 562) {
            int theme = AppPrefs.getTheme(context);
            // A stored theme of -1 means there is nothing to migrate; any other value must be a
            // valid index into the chosen list. Theme 0 maps to index 2 ("Dark"), and theme 3 maps
            // to "themeUSA" in the default list.
            if (theme != -1) {
                SharedPreferences prefs = context.getSharedPreferences("MY_SETTING",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                String[] themeNames = themeNamesDefault;
                if ("live.free.tv".contains("_jp")) {
                    themeNames = themeNamesJp;
                } else if ("live.free.tv".contains("_tw")) {
                    themeNames = themeNamesTw;
                }

                if (theme == 0) {
                    editor.putString("themeNameId", themeNames[2]);
                } else {
                    editor.putString("themeNameId", themeNames[theme]);
                }
                editor.remove("theme");
                // commit writes synchronously, so the new themeNameId is stored before later steps
                // read preferences.
                editor.commit();
            }
        }

        // Merge favorite channels and followings
        if (appVersion != 0 && appVersion < 656) {
            JSONArray favorites = LocalDataStore.getFavorites(context);
            JSONArray newFavorites = new JSONArray();

            Set<String> channelIds = new ArraySet<>();
            // Existing favorites keep their order and record which _id values are already present.
            // Followings are appended after them only when their _id is new, so a channel in both
            // lists appears once.
            for (int i = 0; i < favorites.length(); ++i) {
                JSONObject channel = favorites.optJSONObject(i);
                newFavorites.put(channel);
                channelIds.add(channel.optString("_id"));
            }

            JSONArray followings = LocalDataStore.getFollowings(context);
            for (int i = 0 ; i < followings.length(); ++i) {
                try {
                    JSONObject channel = followings.getJSONObject(i);
                    if(!channelIds.contains(channel.optString("_id"))) {
                        newFavorites.put(channel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Followings are cleared only after the merged list has been saved.
            LocalDataStore.saveFavorites(context, newFavorites);
            LocalDataStore.clearFollowings(context);
        }

        // Local rating
        if(appVersion != 0 && appVersion < 662) {
            // Prefecture codes are trimmed here, and versions below 662 trim them again in the 669
            // step.
            trimPrefectureCodes(context);
            long rateTimeMillis = RatingPrompt.loadRatingState(context).optLong("time");
            // A recorded rating time is carried over as the rating-zone rate time; without one,
            // the minutes played so far are cached for the rating zone instead.
            if(rateTimeMillis != 0) {   // Already rate
                AppPrefs.setLastRatingZoneRateTime(context, rateTimeMillis);
            } else {
                int accumulatedPlayedMinute = AppPrefs.getAccumulatedPlayedMinute(context);
                AppPrefs.setRatingZonePlayedMinuteCache(context, accumulatedPlayedMinute);
            }
        }

        // User Preferences
        if (appVersion != 0 && appVersion < 669) {
            trimPrefectureCodes(context);
        }

        if (appVersion != 0 && appVersion < 693) {
            SharedPreferences prefs = context.getSharedPreferences("MY_SETTING",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("favorite");
            // apply writes in the background, unlike the commit calls in the other steps.
            editor.apply();
        }

        if (appVersion != 0 && appVersion < 715) {
            int accumulatedPlayedMinute = AppPrefs.getAccumulatedPlayedMinute(context);
            AppPrefs.setAccumulatedPlayedMinute(context, accumulatedPlayedMinute);
        }

        // Massive cleanup
        if (appVersion != 0 && appVersion < 743) {
            SharedPreferences prefs = context.getSharedPreferences("MY_SETTING",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("geolocationSettings");
            editor.remove("channelRecommendSettings");
            editor.remove("newsBarSettings");
            editor.commit();
        }

        // Alco devices
        if (appVersion != 0 && appVersion < 837) {
            // This runs only on devices whose manufacturer string is exactly "Alco" and that count
            // as large screen. Any exception from clearing notifications is logged, so the
            // remaining steps still run.
            if(Build.MANUFACTURER.equals("Alco") && AppUtils.isLargeScreen(context)) {
                try {
                    OneSignal.clearOneSignalNotifications();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Report settings
        if (appVersion != 0 && appVersion < 847) {
            reportSettings(context);
        }
    }

    /**
     * Moves a single legacy prefecture code into the userPrefectureCodes list or, when there is
     * none, caps the existing list at its first ten entries. For example, a code of "13" is stored
     * as the JSON array ["13"] and the legacy key is set to "", and a list of 14 codes keeps
     * entries 0 to 9.
     */
    private static void trimPrefectureCodes(Context context) {
        String userPrefectureCode = AppPrefs.getUserPrefectureCode(context);
        if(!userPrefectureCode.equals("")) {
            List<String> userPrefectureCodes = new ArrayList<>();
            userPrefectureCodes.add(userPrefectureCode);

            SharedPreferences prefs = context.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String stringUserPrefectureCodes = new Gson().toJson(userPrefectureCodes);
            editor.putString("userPrefectureCodes", stringUserPrefectureCodes);
            editor.putString("userPrefectureCode", "");
            editor.commit();
        } else {
            List<String> userPrefectureCodes = AppPrefs.getUserPrefectureCodes(context);
            if(userPrefectureCodes != null && userPrefectureCodes.size() > 10) {
                List<String> newUserPrefectureCodes = new ArrayList<>();
                for(int i = 0; i < 10; ++i) {
                    newUserPrefectureCodes.add(userPrefectureCodes.get(i));
                }
                AppPrefs.setUserPrefectureCodes(context, newUserPrefectureCodes);
            }
        }
    }

    /**
     * Copies every MY_SETTING entry into SettingsCache as a string value; an entry whose
     * conversion throws, such as a null value, is logged and left out.
     */
    private static void reportSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MY_SETTING",
                Context.MODE_PRIVATE);
        JSONObject content = new JSONObject();
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            try {
                content.put(entry.getKey(), entry.getValue().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SettingsCache.replaceSettings(context, content);
    }
}
