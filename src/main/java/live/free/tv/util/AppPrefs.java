/*
 * Stores the app's user profile fields, remote configuration blobs and usage counters as typed
 * key/value entries through SettingsCache, with one static getter and setter per key. Getters
 * supply a default when a key is absent, usually "{}" or "[]" for JSON values and 0, -1, "" or a
 * fixed string otherwise. A few getters create and save a value on first read: the unique id, the
 * nickname, the first launch time and the first launch version. Profile setters compare the new
 * value with the stored one and, only when it changed, log a metadata update through TvAnalytics
 * and send the profile with ApiClient.updateUserMetadata; zip code and prefecture changes also
 * resubscribe push topics. Small id lists, such as closed banners, news, announcements and clicked
 * scheme dialogs, are stored as JSON array strings and searched with a linear scan.
 */
package live.free.tv.util;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ApiClient;
import live.free.tv.push.PushManager;
import live.free.tv.services.events.NicknameUpdateEvent;
import live.free.tv.theme.ThemeUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppPrefs {
    /**
     * Captured once, when the class is first loaded, as wall-clock milliseconds.
     */
    private static final long appStartTime = System.currentTimeMillis();
    /**
     * Boxed default handed to the notification flag getter, so a device with no stored choice
     * counts as notifications enabled.
     */
    private static final Boolean defaultNotificationEnabled = true;

    /**
     * The only values the channel country accessors accept. Anything else is normalized to "us".
     * The order matters to the validation loops only because they treat the last element as the
     * point where no match was found.
     */
    private static final String[] countryCodes = {
            "us",
            "es_us",
            "jp",
            "tw",
            "cn",
            "gb",
            "th",
            "test"
    };

    /**
     * Public and mutable, so other classes can move the threshold. isSessionCountAtMinimum
     * compares the stored session count with it exactly; with the initial 0, only a device that
     * has never recorded a session matches.
     */
    public static int minSessionCount = 0;

    /**
     * No default is passed here, so a missing key yields whatever SettingsCache's two-argument
     * getFloat returns.
     */
    public static float getLaunchLoadingTime(Context context) {
        return SettingsCache.getFloat(context, "launchLoadingTime");
    }

    public static void setLaunchLoadingTime(Context context, float launchLoadingTime) {
        SettingsCache.putFloat(context, "launchLoadingTime", launchLoadingTime);
    }

    /**
     * With no stored list, the built-in host list is parsed and returned. The same literal is
     * repeated in the setter, so the two must be kept identical when either changes.
     */
    public static JSONArray getPlayerWhitelist(Context context) {
        return SettingsCache.getJsonArray(context, "playerwhitelist", "[\"static.media-host.example\",\"cdn.video-host.example\",\"storage.googleapis.com\",\"backend.app-host.example\",\"s3.amazonaws.com\"]");
    }

    public static void setPlayerWhitelist(Context context, JSONArray playerwhitelist) {
        // The default string is passed again so that SettingsCache has the same fallback on the
        // write path as on the read path.
        SettingsCache.putJsonArray(context, "playerwhitelist", playerwhitelist, "[\"static.media-host.example\",\"cdn.video-host.example\",\"storage.googleapis.com\",\"backend.app-host.example\",\"s3.amazonaws.com\"]");
    }

    /**
     * False until a server response or other caller sets it.
     */
    public static boolean isUnlockByTime(Context context) {
        return SettingsCache.getBoolean(context, "unlockbytime", false);
    }

    public static void setUnlockByTime(Context context, boolean bool) {
        SettingsCache.putBoolean(context, "unlockbytime", bool);
    }

    public static boolean isPushResendCacheEnable(Context context) {
        return SettingsCache.getBoolean(context, "pushResendCacheEnable", false);
    }

    public static void setPushResendCacheEnable(Context context, boolean bool) {
        SettingsCache.putBoolean(context, "pushResendCacheEnable", bool);
    }

    /**
     * Read as a whole JSON object on each call; callers pick their entries from the returned
     * object.
     */
    public static JSONObject getGroups(Context context) {
        return SettingsCache.getJsonObject(context, "groups", "{}");
    }

    public static void setGroups(Context context, JSONObject groups) {
        SettingsCache.putJsonObject(context, "groups", groups, "{}");
    }

    public static String getGroupId(Context context) {
        // The group ids are strings with "0" as the unset value, not integers, so callers must
        // compare them as text.
        return SettingsCache.getString(context, "groupId", "0");
    }

    public static void setGroupId(Context context, String groupId) {
        SettingsCache.putString(context, "groupId", groupId);
    }

    public static String getAdGroupId(Context context) {
        // Kept separate from groupId so ad grouping can differ from the general group; both fall
        // back to "0".
        return SettingsCache.getString(context, "adGroupId", "0");
    }

    public static void setAdGroupId(Context context, String adGroupId) {
        SettingsCache.putString(context, "adGroupId", adGroupId);
    }

    public static String getRateButtonText(Context context) {
        // An empty string means no custom text is stored, and callers presumably fall back to
        // their own wording.
        return SettingsCache.getString(context, "rateButtonText", "");
    }

    public static void setRateButtonText(Context context, String rateButtonText) {
        SettingsCache.putString(context, "rateButtonText", rateButtonText);
    }

    public static JSONObject getPersonalPageShareText(Context context) {
        return SettingsCache.getJsonObject(context, "personalPageShareText", "{}");
    }

    public static void setPersonalPageShareText(Context context, JSONObject personalPageShareText) {
        SettingsCache.putJsonObject(context, "personalPageShareText", personalPageShareText, "{}");
    }

    /**
     * Returns the stored object as written by the setter below, which may have had its "enable"
     * flag forced off.
     */
    public static JSONObject getVirtualCurrencySettings(Context context) {
        return SettingsCache.getJsonObject(context, "virtualCurrencySettings", "{}");
    }

    /**
     * Keeps the two features mutually exclusive on this write path. When the stored reward
     * campaign settings have "enable" true, the incoming object's "enable" is overwritten with
     * false before it is saved. For example, {"enable":true,"rate":5} stored while the campaign is
     * on becomes {"enable":false,"rate":5}.
     */
    public static void setVirtualCurrencySettings(Context context, JSONObject virtualCurrencySettings) {
        // The reward campaign state is read from storage, so it must be saved first for this check
        // to see it. Otherwise the stale value decides.
        JSONObject rewardCampaignSettings = getRewardCampaignSettings(context);

        // Both virtual currency and reward campaign can't be enabled at the same time
        if (rewardCampaignSettings.optBoolean("enable")) {
            try {
                // This modifies the caller's JSONObject in place, so the caller's own reference
                // also shows "enable" false after the call.
                virtualCurrencySettings.put("enable", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The object is stored whether or not it was altered above.
        SettingsCache.putJsonObject(context, "virtualCurrencySettings", virtualCurrencySettings, "{}");
    }

    public static JSONObject getRewardCampaignSettings(Context context) {
        return SettingsCache.getJsonObject(context, "rewardCampaignSettings", "{}");
    }

    /**
     * Runs the opposite direction of the exclusivity rule. The reward settings are saved first,
     * then any stored virtual currency settings are disabled when the campaign is enabled.
     */
    public static void setRewardCampaignSettings(Context context, JSONObject rewardCampaignSettings) {
        // Saving before the check means setVirtualCurrencySettings sees the new campaign state on
        // its next call.
        SettingsCache.putJsonObject(context, "rewardCampaignSettings", rewardCampaignSettings, "{}");

        // Both virtual currency and reward campaign can't be enabled at the same time
        if (rewardCampaignSettings.optBoolean("enable")) {
            // A fresh object replaces the stored virtual currency settings entirely, so every
            // other key they held is dropped, not just "enable".
            JSONObject virtualCurrencySettings = new JSONObject();
            try {
                virtualCurrencySettings.put("enable", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only written when the campaign is enabled. A disabled campaign leaves the existing
            // virtual currency settings untouched.
            SettingsCache.putJsonObject(context, "virtualCurrencySettings", virtualCurrencySettings, "{}");
        }
    }

    public static boolean isFirstTimeCheckIn(Context context) {
        // Defaults to true. The flag is one-way in this class: clearFirstTimeCheckIn sets it to
        // false and no setter here turns it back on.
        return SettingsCache.getBoolean(context, "isFirstTimeCheckIn", true);
    }

    public static void clearFirstTimeCheckIn(Context context) {
        SettingsCache.putBoolean(context, "isFirstTimeCheckIn", false);
    }

    public static String getShareEpisodeText(Context context) {
        // Empty string when nothing was configured.
        return SettingsCache.getString(context, "shareEpisodeText", "");
    }

    public static void setShareEpisodeText(Context context, String shareEpisodeText) {
        SettingsCache.putString(context, "shareEpisodeText", shareEpisodeText);
    }

    public static JSONObject getShareBreakingNewsTextConfig(Context context) {
        return SettingsCache.getJsonObject(context, "shareBreakingNewsTextConfig", "{}");
    }

    public static void setShareBreakingNewsTextConfig(Context context, JSONObject shareLiveBeforeEventConfig) {
        SettingsCache.putJsonObject(context, "shareBreakingNewsTextConfig", shareLiveBeforeEventConfig, "{}");
    }

    public static JSONObject getLiveChannelVector(Context context) {
        // JSON blob accessors like this one store and return the object unmodified, with "{}" when
        // absent.
        return SettingsCache.getJsonObject(context, "liveChannelVector", "{}");
    }

    public static void setLiveChannelVector(Context context, JSONObject liveChannelVector) {
        SettingsCache.putJsonObject(context, "liveChannelVector", liveChannelVector, "{}");
    }

    public static JSONObject getAutoplayConfig(Context context) {
        return SettingsCache.getJsonObject(context, "autoplayConfig", "{}");
    }

    public static void setAutoplayConfig(Context context, JSONObject autoplayConfig) {
        SettingsCache.putJsonObject(context, "autoplayConfig", autoplayConfig, "{}");
    }

    public static JSONObject getChannelInfoSettings(Context context) {
        return SettingsCache.getJsonObject(context, "channelInfoSettings", "{}");
    }

    public static void setChannelInfoSettings(Context context, JSONObject channelInfoSettings) {
        SettingsCache.putJsonObject(context, "channelInfoSettings", channelInfoSettings, "{}");
    }

    public static JSONObject getFeedSettings(Context context) {
        return SettingsCache.getJsonObject(context, "feedSettings", "{}");
    }

    public static void setFeedSettings(Context context, JSONObject feedSettings) {
        SettingsCache.putJsonObject(context, "feedSettings", feedSettings, "{}");
    }

    public static JSONObject getCloseAppRetentionPushConfig(Context context) {
        return SettingsCache.getJsonObject(context, "closeAppRetentionPushConfig", "{}");
    }

    public static void setCloseAppRetentionPushConfig(Context context, JSONObject closeAppRetentionPushConfig) {
        SettingsCache.putJsonObject(context, "closeAppRetentionPushConfig", closeAppRetentionPushConfig, "{}");
    }

    public static JSONObject getShareSettings(Context context) {
        return SettingsCache.getJsonObject(context, "shareSettings", "{}");
    }

    public static void setShareSettings(Context context, JSONObject shareSettings) {
        SettingsCache.putJsonObject(context, "shareSettings", shareSettings, "{}");
    }

    public static JSONObject getBrowseCountSettings(Context context) {
        return SettingsCache.getJsonObject(context, "browseCountSettings", "{}");
    }

    public static void setBrowseCountSettings(Context context, JSONObject browseCountSettings) {
        SettingsCache.putJsonObject(context, "browseCountSettings", browseCountSettings, "{}");
    }

    public static int getLastBrowsedTabIndex(Context context) {
        // -1 is both the default and the value written for any index outside the remembered set,
        // so callers cannot tell "never set" from "unsupported tab".
        return SettingsCache.getInt(context, "lastBrowsedTabIndex", -1);
    }

    /**
     * Only indexes 0, 1, 3, 4, 7, 10, 12 and 14 are kept.
     */
    public static void setLastBrowsedTabIndex(Context context, int lastBrowsedTabIndex) {
        // only these tab indexes are remembered, any other is stored as -1
        if (
                lastBrowsedTabIndex != 7
                && lastBrowsedTabIndex != 3
                && lastBrowsedTabIndex != 4
                && lastBrowsedTabIndex != 1
                && lastBrowsedTabIndex != 10
                && lastBrowsedTabIndex != 0
                && lastBrowsedTabIndex != 12
                && lastBrowsedTabIndex != 14
            ) {
            // For example, 5 is stored as -1, while 12 is stored as 12.
            lastBrowsedTabIndex = -1;
        }

        // The normalized value is always written, so an unsupported index erases any earlier
        // remembered tab.
        SettingsCache.putInt(context, "lastBrowsedTabIndex", lastBrowsedTabIndex);
    }

    public static JSONObject getTimeProgressSettings(Context context) {
        return SettingsCache.getJsonObject(context, "timeProgressSettings", "{}");
    }

    public static void setTimeProgressSettings(Context context, JSONObject timeProgressSettings) {
        SettingsCache.putJsonObject(context, "timeProgressSettings", timeProgressSettings, "{}");
    }

    public static JSONObject getVectorPageSettings(Context context) {
        return SettingsCache.getJsonObject(context, "vectorPageSettings", "{}");
    }

    public static void setVectorPageSettings(Context context, JSONObject vectorPageSettings) {
        SettingsCache.putJsonObject(context, "vectorPageSettings", vectorPageSettings, "{}");
    }

    public static JSONObject getEpisodeSettings(Context context) {
        return SettingsCache.getJsonObject(context, "episodeSettings", "{}");
    }

    public static void setEpisodeSettings(Context context, JSONObject episodeSettings) {
        SettingsCache.putJsonObject(context, "episodeSettings", episodeSettings, "{}");
    }

    public static JSONObject getLowRamDeviceCacheDisableConfig(Context context) {
        return SettingsCache.getJsonObject(context, "lowRamDeviceCacheDisableConfig", "{}");
    }

    public static void setLowRamDeviceCacheDisableConfig(Context context, JSONObject lowRamDeviceCacheDisableConfig) {
        SettingsCache.putJsonObject(context, "lowRamDeviceCacheDisableConfig", lowRamDeviceCacheDisableConfig, "{}");
    }

    public static JSONArray getExternalLinkHostList(Context context) {
        return SettingsCache.getJsonArray(context, "externalLinkHostList", "[]");
    }

    public static void setExternalLinkHostList(Context context, JSONArray externalLinkHostList) {
        SettingsCache.putJsonArray(context, "externalLinkHostList", externalLinkHostList, "[]");
    }

    public static JSONObject getSchemeDialogSettings(Context context) {
        return SettingsCache.getJsonObject(context, "schemeDialogSettings", "{}");
    }

    public static void setSchemeDialogSettings(Context context, JSONObject schemeDialogSettings) {
        SettingsCache.putJsonObject(context, "schemeDialogSettings", schemeDialogSettings, "{}");
    }

    public static JSONObject getPushCenterSettings(Context context) {
        return SettingsCache.getJsonObject(context, "pushCenterSettings", "{}");
    }

    public static void setPushCenterSettings(Context context, JSONObject pushCenterSettings) {
        SettingsCache.putJsonObject(context, "pushCenterSettings", pushCenterSettings, "{}");
    }

    public static JSONObject getTvListMapEntry(Context context, String channelId) {
        // Parses the whole stored map on every call and returns only the entry under channelId.
        // optJSONObject yields null when that key is missing or is not an object, so callers must
        // handle null.
        return SettingsCache.getJsonObject(context, "tvListMap", "{}").optJSONObject(channelId);
    }

    public static void setTvListMap(Context context, JSONObject tvListMap) {
        // Replaces the entire map. There is no per-channel setter, so updating one channel means
        // writing the full map back.
        SettingsCache.putJsonObject(context, "tvListMap", tvListMap, "{}");
    }

    public static boolean isCancelQueuedPushEnable(Context context) {
        return SettingsCache.getBoolean(context, "cancelQueuedPushEnable", false);
    }

    public static void setCancelQueuedPushEnable(Context context, boolean bool) {
        // Off unless set; read by isCancelQueuedPushEnable with the same false default.
        SettingsCache.putBoolean(context, "cancelQueuedPushEnable", bool);
    }

    public static JSONObject getRecyclerViewPoolSettings(Context context) {
        return SettingsCache.getJsonObject(context, "recyclerViewPoolSettings", "{}");
    }

    public static void setRecyclerViewPoolSettings(Context context, JSONObject recyclerViewPoolSettings) {
        SettingsCache.putJsonObject(context, "recyclerViewPoolSettings", recyclerViewPoolSettings, "{}");
    }

    public static JSONObject getCouponSettings(Context context) {
        return SettingsCache.getJsonObject(context, "couponSettings", "{}");
    }

    public static void setCouponSettings(Context context, JSONObject couponSettings) {
        SettingsCache.putJsonObject(context, "couponSettings", couponSettings, "{}");
    }

    public static JSONObject getExternalSubscribeTopicConfig(Context context) {
        return SettingsCache.getJsonObject(context, "externalSubscribeTopicConfig", "{}");
    }

    public static void setExternalSubscribeTopicConfig(Context context, JSONObject externalSubscribeTopicConfig) {
        SettingsCache.putJsonObject(context, "externalSubscribeTopicConfig", externalSubscribeTopicConfig, "{}");
    }

    public static JSONObject getSpotlightSettings(Context context) {
        return SettingsCache.getJsonObject(context, "spotlightSettings", "{}");
    }

    /**
     * Before storing, a null object or one without an "afterFavoriteAdd" key marks the favorite
     * spotlight as already shown through AppPreferences. The new settings are stored either way.
     */
    public static void setSpotlightSettings(Context context, JSONObject spotlightSettings) {
        if (spotlightSettings == null || !spotlightSettings.has("afterFavoriteAdd")) {
            // This flag lives in AppPreferences, not in this class's SettingsCache keys.
            AppPreferences.setShownFavoriteSpotlight(context, true);
        }
        SettingsCache.putJsonObject(context, "spotlightSettings", spotlightSettings, "{}");
    }

    public static JSONObject getRecommendSettings(Context context) {
        return SettingsCache.getJsonObject(context, "recommendSettings", "{}");
    }

    public static void setRecommendSettings(Context context, JSONObject recommendSettings) {
        SettingsCache.putJsonObject(context, "recommendSettings", recommendSettings, "{}");
    }

    public static JSONObject getFeedbackQuestionnaireSettings(Context context) {
        return SettingsCache.getJsonObject(context, "feedbackQuestionnaireSettings", "{}");
    }

    public static void setFeedbackQuestionnaireSettings(Context context, JSONObject feedbackQuestionnaireSettings) {
        SettingsCache.putJsonObject(context, "feedbackQuestionnaireSettings", feedbackQuestionnaireSettings, "{}");
    }

    public static String getUserGender(Context context) {
        return SettingsCache.getString(context, "userGender", "");
    }

    /**
     * Converts a localized onboarding label into a fixed code ("male", "female", "other") so the
     * stored value does not depend on the UI language. Any other text, including a code already in
     * that form, becomes "". userGender must not be null because equals is called on it.
     */
    public static void setUserGender(Context context, String userGender) {
        // Read before the write so the change check and the analytics event can report the
        // previous code.
        String oldUserGender = getUserGender(context);
        if (userGender.equals(context.getString(R.string.onboarding_user_info_gender_male))) {
            userGender = "male";
        } else if (userGender.equals(context.getString(R.string.onboarding_user_info_gender_female))) {
            userGender = "female";
        } else if (userGender.equals(context.getString(R.string.onboarding_user_info_gender_other))) {
            userGender = "other";
        } else {
            // For example, passing "male" directly does not match a localized label unless the
            // label is exactly that text, so it is stored as "".
            userGender = "";
        }
        SettingsCache.putString(context, "userGender", userGender);

        // Compares normalized codes. Choosing the same label twice sends nothing to analytics or
        // the server.
        if (!userGender.equals(oldUserGender)) {
            TvAnalytics.logUserMetadataUpdate(context, "userGender", oldUserGender, userGender);
            ApiClient.updateUserMetadata(context);
        }
    }

    public static String getUserBirthYear(Context context) {
        return SettingsCache.getString(context, "userBirthYear", "");
    }

    // given a string, set the value, do the analytics and api
    public static void setUserBirthYear(Context context, String userBirthYear) {
        // Turns an onboarding age-range label into an estimated birth year by subtracting a fixed
        // offset from the current calendar year. Text that matches no label, such as an explicit
        // year, is stored unchanged. The argument must not be null.
        String oldUserBirthYear = getUserBirthYear(context);
        // Uses the device's default calendar and time zone, so the estimate can shift by one
        // around New Year in different zones.
        int thisyear = Calendar.getInstance().get(Calendar.YEAR);
        if (userBirthYear.equals(context.getString(R.string.onboarding_user_info_age_0_24))) {
            // The offsets are 12, 30, 40, 50, 60 and 85 years for the six labels. If the current
            // year is Y, the 25–34 label is stored as the text of Y−30.
            thisyear = thisyear - 12;
            userBirthYear = String.valueOf(thisyear);
        } else if (userBirthYear.equals(context.getString(R.string.onboarding_user_info_age_25_34))) {
            thisyear = thisyear - 30;
            userBirthYear = String.valueOf(thisyear);
        } else if (userBirthYear.equals(context.getString(R.string.onboarding_user_info_age_35_44))) {
            thisyear = thisyear - 40;
            userBirthYear = String.valueOf(thisyear);
        } else if (userBirthYear.equals(context.getString(R.string.onboarding_user_info_age_45_54))) {
            thisyear = thisyear - 50;
            userBirthYear = String.valueOf(thisyear);
        } else if (userBirthYear.equals(context.getString(R.string.onboarding_user_info_age_55_64))) {
            thisyear = thisyear - 60;
            userBirthYear = String.valueOf(thisyear);
        } else if (userBirthYear.equals(context.getString(R.string.onboarding_user_info_age_65))) {
            // The open-ended top range uses a larger offset (85) than the step pattern of the
            // middle ranges.
            thisyear = thisyear - 85;
            userBirthYear = String.valueOf(thisyear);
        }

        // Stored as a string either way; the estimate and an explicitly entered year look the same
        // to readers.
        SettingsCache.putString(context, "userBirthYear", userBirthYear);

        // Re-choosing the same range in the same calendar year gives the same number, so no update
        // is sent. The same label in a later year does count as a change.
        if (!userBirthYear.equals(oldUserBirthYear)) {
            TvAnalytics.logUserMetadataUpdate(context, "userBirthYear", oldUserBirthYear, userBirthYear);
            ApiClient.updateUserMetadata(context);
        }
    }

    public static String getUniqueUuid(Context context) {
        // A stored empty string counts as missing, so the identifier is created once and reused on
        // every later read.
        String uniqueuuid = SettingsCache.getString(context, "uniqueuuid", "");
        if (uniqueuuid.equals("")) {
            // Written immediately so that later reads, and getUserNickname, derive from the same
            // value.
            uniqueuuid = AppUtils.generateUniqueId();
            SettingsCache.putString(context, "uniqueuuid", uniqueuuid);
        }
        return uniqueuuid;
    }

    // language code
    public static String getLocale(Context context) {
        // Falls back to "en-us" when nothing is stored.
        return SettingsCache.getString(context, "locale", "en-us");
    }

    public static void setLocale(Context context, String locale) {
        SettingsCache.putString(context, "locale", locale);
    }

    // returns timestamp of the first launch time, in seconds.
    public static long getFirstLaunchTime(Context context) {
        // -1 is the "not recorded" marker. The first read therefore also records the time, so the
        // value reflects the first call to this getter unless setFirstLaunchTime wrote one
        // earlier.
        long firstLaunchTimeSeconds = SettingsCache.getLong(context, "firstlaunchtime", -1L);
        if (firstLaunchTimeSeconds == -1) {
            // Integer division truncates milliseconds to whole seconds: 12,345,678 ms becomes
            // 12,345.
            firstLaunchTimeSeconds = System.currentTimeMillis() / 1000;
            SettingsCache.putLong(context, "firstlaunchtime", firstLaunchTimeSeconds);
        }
        return firstLaunchTimeSeconds;
    }

    // set the timestamp for the first launch time, in seconds.
    public static void setFirstLaunchTime(Context context, long firstLaunchTimeSeconds) {
        // Overwrites whatever was recorded, including a value lazily saved by the getter.
        SettingsCache.putLong(context, "firstlaunchtime", firstLaunchTimeSeconds);
    }

    // returns the version that the user first used
    public static int getFirstLaunchVersion(Context context) {
        // -1 marks a missing entry; in that case the fixed value from setFirstLaunchVersion is
        // saved.
        int firstLaunchVersion = SettingsCache.getInt(context, "firstLaunchVersion", -1);
        if (firstLaunchVersion == -1) {
            setFirstLaunchVersion(context);
        }
        return firstLaunchVersion;
    }

    public static void setFirstLaunchVersion(Context context) {
        // Takes no version argument and always writes the literal 869.
        SettingsCache.putInt(context, "firstLaunchVersion", 869);
    }

    public static int getOpenTimeCount(Context context) {
        // A plain counter; the caller reads, changes and writes it back through the setter.
        return SettingsCache.getInt(context, "opentimecount", 0);
    }

    public static void setOpenTimeCount(Context context, int num) {
        SettingsCache.putInt(context, "opentimecount", num);
    }

    public static int getSessionCount(Context context) {
        return SettingsCache.getInt(context, "sessionCount", 0);
    }

    public static void setSessionCount(Context context, int num) {
        SettingsCache.putInt(context, "sessionCount", num);
    }

    public static boolean isSessionCountAtMinimum(Context context) {
        // Reads the same "sessionCount" key as getSessionCount and checks it for equality with the
        // static threshold, not for being at least that value.
        return SettingsCache.getInt(context, "sessionCount", 0) == minSessionCount;
    }

    // does the user have vip?
    public static boolean isUnlock(Context context) {
        // Defaults to false.
        return SettingsCache.getBoolean(context, "unlock", false);
    }

    public static void setUnlock(Context context, boolean unlock) {
        // Reads the raw stored flag, with the same false default as isUnlock, so the comparison
        // below matches what readers saw.
        boolean oldValue = SettingsCache.getBoolean(context, "unlock", false);
        SettingsCache.putBoolean(context, "unlock", unlock);

        if (unlock != oldValue) {
            // Reported under the "vip" key as "1" or "0", so the analytics values are strings, not
            // booleans.
            TvAnalytics.logUserMetadataUpdate(context, "vip", oldValue ? "1" : "0", unlock ? "1" : "0");
            ApiClient.updateUserMetadata(context);
        }
    }

    public static String getUserNickname(Context context) {
        // An empty stored nickname means none exists yet. A default is then built from the unique
        // id and saved, so every later read returns the same name until it is changed.
        String userNickname = SettingsCache.getString(context, "userNickname", "");

        if (userNickname.equals("")) {
            String uniqueUuid = getUniqueUuid(context);
            // Uses the first six and the last four characters of the id, so the id must have at
            // least six characters or substring throws. For an id "a1b2c3d4-...-9f8e" the suffix
            // is "A1B2C39F8E" after uppercasing.
            String uuid = uniqueUuid.substring(0, 6) +
                    uniqueUuid.substring(uniqueUuid.length() - 4);

            uuid = uuid.toUpperCase();

            // get nickname prefix based on the package name
            if ("live.free.tv".contains("_tw")) {
                userNickname = "twUser" + uuid;
            } else if ("live.free.tv".contains("_jp")) {
                userNickname = "jpUser" + uuid;
            } else {
                userNickname = "usUser" + uuid;
            }

            // Persisting the generated name keeps it stable across calls and lets setUserNickname
            // see it as the old value.
            SettingsCache.putString(context, "userNickname", userNickname);
        }

        return userNickname;
    }

    public static void setUserNickname(Context context, String userNickname) {
        // Calling getUserNickname can itself create and save a default nickname, so the "old"
        // value logged may be a generated name that was never shown before.
        String oldUserNickname = getUserNickname(context);
        SettingsCache.putString(context, "userNickname", userNickname);

        if (!userNickname.equals(oldUserNickname)) {
            TvAnalytics.logUserMetadataUpdate(context, "userNickname", oldUserNickname, userNickname);
            ApiClient.updateUserMetadata(context);
            // Posted on the default EventBus only after storage and the server update call, so
            // subscribers that read the nickname see the new value.
            EventBus.getDefault().post(new NicknameUpdateEvent());
        }
    }

    public static JSONObject getAppInfo(Context context) {
        return SettingsCache.getJsonObject(context, "appInfo", "{}");
    }

    public static void setAppInfo(Context context, JSONObject appInfo) {
        SettingsCache.putJsonObject(context, "appInfo", appInfo, "{}");
    }

    public static JSONObject getPointsInfo(Context context) {
        return SettingsCache.getJsonObject(context, "pointsInfo", "{}");
    }

    public static void setPointsInfo(Context context, JSONObject pointsInfo) {
        SettingsCache.putJsonObject(context, "pointsInfo", pointsInfo, "{}");
    }

    public static JSONObject getUserInvitationInfo(Context context) {
        return SettingsCache.getJsonObject(context, "userInvitationInfo", "{}");
    }

    public static void setUserInvitationInfo(Context context, JSONObject userInvitationInfo) {
        SettingsCache.putJsonObject(context, "userInvitationInfo", userInvitationInfo, "{}");
    }

    public static String getUserInvitationCode(Context context) {
        return SettingsCache.getString(context, "userInvitationCode", "");
    }

    public static void setUserInvitationCode(Context context, String userInvitationCode) {
        SettingsCache.putString(context, "userInvitationCode", userInvitationCode);
    }

    public static int getCurrentAppVersion(Context context) {
        // Defaults to 0, which differs from the value resetCurrentAppVersion writes, so callers
        // can tell a device that was never reset.
        return SettingsCache.getInt(context, "currentAppVersion", 0);
    }

    public static void resetCurrentAppVersion(Context context) {
        // Always writes the literal 869, ignoring any argument-based version.
        SettingsCache.putInt(context, "currentAppVersion", 869);
    }

    public static String getUserZipCode(Context context) {
        return SettingsCache.getString(context, "userZipCode", "");
    }

    public static void setUserZipCode(Context context, String userZipCode) {
        // Compared before the write so only a real change triggers analytics, the server update
        // and the topic resubscription. userZipCode must not be null.
        String oldUserZipCode = getUserZipCode(context);
        SettingsCache.putString(context, "userZipCode", userZipCode);

        if (!userZipCode.equals(oldUserZipCode)) {
            TvAnalytics.logUserMetadataUpdate(context, "userZipCode", oldUserZipCode, userZipCode);
            ApiClient.updateUserMetadata(context);
            // Push topic subscriptions are redone because they depend on the user's location
            // fields.
            PushManager.getInstance().subscribeTopics(context, (JSONObject) null);
        }
    }

    public static String getUserPrefectureCode(Context context) {
        return SettingsCache.getString(context, "userPrefectureCode", "");
    }

    // stored as a JSON array of strings
    public static List<String> getUserPrefectureCodes(Context context) {
        // The list is stored as a Gson-serialized string array under its own key, separate from
        // "userPrefectureCode".
        String prefectureCodes = SettingsCache.getString(context, "userPrefectureCodes", "");
        if (!prefectureCodes.isEmpty()) {
            Gson gson = new Gson();
            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // or remove elements. Malformed stored text makes Gson throw.
            return Arrays.asList(gson.fromJson(prefectureCodes, String[].class));
        }
        // null, not an empty list, means nothing was ever saved; callers must check for it.
        return null;
    }

    public static void setUserPrefectureCodes(Context context, List<String> userPrefectureCodes) {
        // The previous list is read before being overwritten so the comparison below has it.
        List<String> oldUserPrefectureCodes = getUserPrefectureCodes(context);
        Gson gson = new Gson();
        String json = gson.toJson(userPrefectureCodes);
        SettingsCache.putString(context, "userPrefectureCodes", json);

        // Normalizing a missing previous list to empty lets the comparison run, so a first save of
        // a non-empty list counts as a change.
        if (oldUserPrefectureCodes == null)
            oldUserPrefectureCodes = new ArrayList<>();

        // List.equals is order-sensitive: changing ["13","14"] to ["14","13"] counts as a change
        // and resends metadata and topics.
        if (!userPrefectureCodes.equals(oldUserPrefectureCodes)) {
            TvAnalytics.logUserMetadataUpdate(context, "userPrefectureCodes", oldUserPrefectureCodes.toString(), userPrefectureCodes.toString());
            ApiClient.updateUserMetadata(context);
            PushManager.getInstance().subscribeTopics(context, (JSONObject) null);
        }
    }

    public static JSONObject getGeolocation(Context context) {
        return SettingsCache.getJsonObject(context, "geolocation", "");
    }

    public static void setGeolocation(Context context, JSONObject geolocation) {
        // Read before the write so the old region can be compared.
        JSONObject oldGeolocation = getGeolocation(context);
        // A null argument is stored as an empty object, which gives the region key "_" below.
        if (geolocation == null) {
            geolocation = new JSONObject();
        }
        // Written as raw text with putString rather than putJsonObject.
        SettingsCache.putString(context, "geolocation", geolocation.toString());

        // Only country and region are compared. For {"country_code":"US","region_code":"CA"} the
        // key is "US_CA"; a change to other fields with the same key is not logged.
        String oldRegion = oldGeolocation.optString("country_code")+"_"+oldGeolocation.optString("region_code");
        String newRegion = geolocation.optString("country_code")+"_"+geolocation.optString("region_code");

        // Only a geolocation analytics event is logged here; unlike the profile setters, ApiClient
        // is not called.
        if (!newRegion.equals(oldRegion)) {
            TvAnalytics.logUserGeolocationUpdate(context);
        }
    }

    public static String getUserAvatarUri(Context context) {
        return SettingsCache.getString(context, "userAvatarUri", "");
    }

    public static void setUserAvatarUri(Context context, String userAvatarUri) {
        SettingsCache.putString(context, "userAvatarUri", userAvatarUri);
    }

    public static int getUserProfileBackground(Context context) {
        return SettingsCache.getInt(context, "userProfileBackground", 0);
    }

    public static void setUserProfileBackground(Context context, int userProfileBackground) {
        SettingsCache.putInt(context, "userProfileBackground", userProfileBackground);
    }

    public static int getUserContinueLoginDay(Context context) {
        return SettingsCache.getInt(context, "userContinueLoginDay", 0);
    }

    public static void setUserContinueLoginDay(Context context, int userContinueLoginDay) {
        SettingsCache.putInt(context, "userContinueLoginDay", userContinueLoginDay);
    }

    public static String getFirebaseMessagingToken(Context context) {
        return SettingsCache.getString(context, "firebaseMessagingToken", "");
    }

    public static void setFirebaseMessagingToken(Context context, String firebaseMessagingToken) {
        // Unlike most setters, this writes only when the token differs, so repeating the same
        // token leaves storage, analytics and the server untouched.
        String oldValue = getFirebaseMessagingToken(context);

        if (!firebaseMessagingToken.equals(oldValue)) {
            SettingsCache.putString(context, "firebaseMessagingToken", firebaseMessagingToken);

            // Reported under the key "fcmToken" rather than the storage key.
            TvAnalytics.logUserMetadataUpdate(context, "fcmToken", oldValue, firebaseMessagingToken);
            ApiClient.updateUserMetadata(context);
        }
    }

    public static String getOnesignalPlayerId(Context context) {
        return SettingsCache.getString(context, "onesignalPlayerId", "");
    }

    public static void setOnesignalPlayerId(Context context, String onesignalPlayerId) {
        // A null id is ignored, so the stored value stays as it was instead of being cleared.
        if (onesignalPlayerId == null) return;

        String oldValue = getOnesignalPlayerId(context);

        if (!onesignalPlayerId.equals(oldValue)) {
            SettingsCache.putString(context, "onesignalPlayerId", onesignalPlayerId);

            TvAnalytics.logUserMetadataUpdate(context, "onesignalPlayerId", oldValue, onesignalPlayerId);
            ApiClient.updateUserMetadata(context);
        }
    }

    public static int getOpenPlayerTimeCount(Context context) {
        return SettingsCache.getInt(context, "openPlayerTimeCount", 0);
    }

    public static void setOpenPlayerTimeCount(Context context, int openPlayerTimeCount) {
        SettingsCache.putInt(context, "openPlayerTimeCount", openPlayerTimeCount);
    }

    public static JSONArray getDisabledExternalFaqTextHost(Context context) {
        return SettingsCache.getJsonArray(context, "disabledExternalFaqTextHost", "[]");
    }

    public static void setDisabledExternalFaqTextHost(Context context, JSONArray disabledExternalFaqTextHost) {
        SettingsCache.putJsonArray(context, "disabledExternalFaqTextHost", disabledExternalFaqTextHost, "[]");
    }

    public static long getLastAppBucketLogTime(Context context) {
        // 0 means no bucket log time has been recorded yet.
        return SettingsCache.getLong(context, "lastAppBucketLogTime", 0L);
    }

    public static void setLastAppBucketLogTime(Context context, long lastAppBucketLogTime) {
        SettingsCache.putLong(context, "lastAppBucketLogTime", lastAppBucketLogTime);
    }

    public static int getPostCommentToSocialApp(Context context) {
        return SettingsCache.getInt(context, "postCommentToSocialApp", 0);
    }

    public static void setPostCommentToSocialApp(Context context, int postCommentToSocialApp) {
        SettingsCache.putInt(context, "postCommentToSocialApp", postCommentToSocialApp);
    }

    public static String getUserEmail(Context context) {
        return SettingsCache.getString(context, "userEmail", "");
    }

    public static void setUserEmail(Context context, String userEmail) {
        String oldUserEmail = getUserEmail(context);
        SettingsCache.putString(context, "userEmail", userEmail);

        if (!userEmail.equals(oldUserEmail)) {
            TvAnalytics.logUserMetadataUpdate(context, "userEmail", oldUserEmail, userEmail);
            ApiClient.updateUserMetadata(context);
        }
    }

    public static void setUserPushCenterUpdatedTime(Context context, long time) {
        SettingsCache.putLong(context, "userPushCenterUpdatedTime", time);
    }

    public static Boolean getNotificationEnable(Context context){
            // Falls back to the class default (true) when no choice is stored.
            return SettingsCache.getBoolean(context, "notificationEnable", defaultNotificationEnabled);
    }

    public static void setNotificationEnable(Context context, Boolean b){
        // The stored Boolean is unboxed here, so the comparison below is between primitive values.
        boolean oldValue = getNotificationEnable(context);
        SettingsCache.putBoolean(context, "notificationEnable", b);

        // b must not be null: it is unboxed in this comparison. The analytics values are "1" and
        // "0".
        if (b != oldValue) {
            TvAnalytics.logUserMetadataUpdate(context, "notificationEnabled", oldValue ? "1" : "0", b ? "1" : "0");
            ApiClient.updateUserMetadata(context);
        }
    }

    /**
     * Returns the stored country only when it is one of countryCodes, otherwise "us". The stored
     * value is not rewritten, so an invalid entry stays in storage and is normalized on each read.
     */
    public static String getChannelCountry(Context context) {
        // verify that the returning value is valid
        String channelcountry = SettingsCache.getString(context, "channelcountry", "us");
        // A linear scan over the small fixed list, with an exact, case-sensitive comparison.
        for (int i = 0; i < countryCodes.length; i++) {
            // fall back to "us" when no known code matches
            if (!channelcountry.equals(countryCodes[i])) {
                // Reaching the last element without a match means the value is unknown. For
                // example, "fr" fails against all eight codes and becomes "us", and "US" also
                // becomes "us".
                if (i == countryCodes.length-1) {
                    channelcountry = "us";
                }
            } else {
                // A match returns at once; "jp" is returned at the third element.
                return channelcountry;
            }
        }

        return channelcountry;
    }

    /**
     * The same normalization is applied to the argument before it is saved, so only listed codes,
     * or "us", are ever written here.
     */
    public static void setChannelCountry(Context context, String channelcountry) {
        // verify that the passed value is valid
        for (int i = 0; i < countryCodes.length; i++) {
            if (!channelcountry.equals(countryCodes[i])) {
                if (i == countryCodes.length-1) {
                    channelcountry = "us";
                }
            } else {
                // Stops at the first match so a valid code is kept unchanged.
                break;
            }
        }
        // The old value comes from the normalizing getter. With an invalid "fr" stored, setting
        // "us" sees the old value as "us", stores "us" and reports no change.
        String oldChannelCountry = getChannelCountry(context);
        SettingsCache.putString(context, "channelcountry", channelcountry);

        // The analytics key is "country", not the storage key.
        if (!channelcountry.equals(oldChannelCountry)) {
            TvAnalytics.logUserMetadataUpdate(context, "country", oldChannelCountry, channelcountry);
            ApiClient.updateUserMetadata(context);
        }
    }

    public static int getTheme(Context context) {
        // A separate integer key with default -1, independent of the name-based "themeNameId" used
        // by getThemeId.
        return SettingsCache.getInt(context, "theme", -1);
    }

    public static int getThemeId(Context context) {
        // The theme is persisted by name and mapped to an index through ThemeUtils, so reordering
        // the theme list does not change a user's choice. With nothing stored, "Dark" is looked
        // up.
        String themeNameId = SettingsCache.getString(context, "themeNameId", "Dark");
        return ThemeUtils.indexOf(themeNameId);
    }

    public static void setThemeNameId(Context context, int themeNameId) {
        // Converts the index to its name before storing, which is the inverse of getThemeId.
        SettingsCache.putString(context, "themeNameId", ThemeUtils.getName(themeNameId));
    }

    public static int getAutoPlayMode(Context context) {
        return SettingsCache.getInt(context, "autoPlayMode", 0);
    }

    public static void setAutoPlayMode(Context context, int autoPlayMode) {
        SettingsCache.putInt(context, "autoPlayMode", autoPlayMode);
    }

    public static String getDevelopOnDay(Context context) {
        // "(unset)" is the default text shared by the develop* getters, except
        // getDevelopApiVersion, which falls back to "prod".
        return SettingsCache.getString(context, "developOnDay", "(unset)");
    }

    public static void setDevelopOnDay(Context context, String developOnDay) {
        SettingsCache.putString(context, "developOnDay", developOnDay);
    }

    public static String getDevelopAppVersion(Context context) {
        return SettingsCache.getString(context, "developAppVersion", "(unset)");
    }

    public static void setDevelopAppVersion(Context context, String developAppVersion) {
        SettingsCache.putString(context, "developAppVersion", developAppVersion);
    }

    public static String getDevelopUserMode(Context context) {
        return SettingsCache.getString(context, "developUserMode", "(unset)");
    }

    public static void setDevelopUserMode(Context context, String developUserMode) {
        // Changes only trigger a server metadata update; no analytics event is logged for this
        // developer setting.
        String oldValue = getDevelopUserMode(context);
        SettingsCache.putString(context, "developUserMode", developUserMode);

        if (!developUserMode.equals(oldValue)) {
            ApiClient.updateUserMetadata(context);
        }
    }

    public static String getDevelopApiVersion(Context context) {
        // Defaults to "prod" when no developer override is stored.
        return SettingsCache.getString(context, "developApiVersion", "prod");
    }

    public static void setDevelopApiVersion(Context context, String developApiVersion) {
        SettingsCache.putString(context, "developApiVersion", developApiVersion);
    }

    public static String getDevelopGroup(Context context) {
        return SettingsCache.getString(context, "developGroup", "(unset)");
    }

    public static void setDevelopGroup(Context context, String developGroup) {
        SettingsCache.putString(context, "developGroup", developGroup);
    }

    public static JSONObject getCarouselItemHeightCache(Context context) {
        return SettingsCache.getJsonObject(context, "carouselItemHeightCache", "{}");
    }

    public static void setCarouselItemHeightCache(Context context, JSONObject json) {
        SettingsCache.putJsonObject(context, "carouselItemHeightCache", json, "{}");
    }

    public static JSONObject getANRConfig(Context context) {
        return SettingsCache.getJsonObject(context, "ANRConfig", "{}");
    }

    public static void setANRConfig(Context context, JSONObject json) {
        SettingsCache.putJsonObject(context, "ANRConfig", json, "{}");
    }

    public static boolean isUserViewingContent(Context context) {
        return SettingsCache.getBoolean(context, "isUserViewingContent", false);
    }

    public static void setUserViewingContent(Context context, boolean isUserViewingContent) {
        SettingsCache.putBoolean(context, "isUserViewingContent", isUserViewingContent);
    }

    public static long getLastReturnFromAdTimestamp(Context context) {
        return SettingsCache.getLong(context, "lastReturnFromAdTimestamp", 0L);
    }

    public static void setLastReturnFromAdTimestamp(Context context, long lastReturnFromAdTimestamp) {
        SettingsCache.putLong(context, "lastReturnFromAdTimestamp", lastReturnFromAdTimestamp);
    }

    public static boolean isLibraryTabEnable(Context context) {
        return SettingsCache.getBoolean(context, "libraryTabEnable", false);
    }

    public static void enableLibraryTab(Context context) {
        SettingsCache.putBoolean(context, "libraryTabEnable", true);
    }

    public static boolean isActivityRecreated(Context context) {
        return SettingsCache.getBoolean(context, "activityRecreated", false);
    }

    public static void setActivityRecreated(Context context, boolean activityRecreated) {
        SettingsCache.putBoolean(context, "activityRecreated", activityRecreated);
    }

    public static boolean isLocalReminderEnable(Context context) {
        return SettingsCache.getBoolean(context, "localReminderEnable", false);
    }

    public static void setLocalReminderEnable(Context context, boolean enable) {
        SettingsCache.putBoolean(context, "localReminderEnable", enable);
    }

    public static int getEpisodeListOrder(Context context) {
        // -1 means no order has been chosen yet.
        return SettingsCache.getInt(context, "episodeListOrder", -1);
    }

    public static void setEpisodeListOrder(Context context, int desc) {
        SettingsCache.putInt(context, "episodeListOrder", desc);
    }

    public static boolean isShouldShowDailyLoginNotification(Context context) {
        return SettingsCache.getBoolean(context, "shouldShowDailyLoginNotification", false);
    }

    public static void setShouldShowDailyLoginNotification(Context context, boolean shouldShow) {
        SettingsCache.putBoolean(context, "shouldShowDailyLoginNotification", shouldShow);
    }

    public static boolean isShowCollectPointGuideline(Context context) {
        // Defaults to true, so the guideline shows until hideCollectPointGuideline stores false;
        // no method here turns it back on.
        return SettingsCache.getBoolean(context, "showCollectPointGuideline", true);
    }

    public static void hideCollectPointGuideline(Context context) {
        SettingsCache.putBoolean(context, "showCollectPointGuideline", false);
    }

    public static boolean isShareBadgeShowing(Context context) {
        return SettingsCache.getBoolean(context, "isShareBadgeShowing", false);
    }

    public static void setShareBadgeShowing(Context context, boolean isShareBadgeShowing) {
        SettingsCache.putBoolean(context, "isShareBadgeShowing", isShareBadgeShowing);
    }

    public static String getLastPlayedLiveChannel(Context context) {
        return SettingsCache.getString(context, "lastPlayedLiveChannel", "");
    }

    public static void setLastPlayedLiveChannel(Context context, String lastPlayedLiveChannel) {
        SettingsCache.putString(context, "lastPlayedLiveChannel", lastPlayedLiveChannel);
    }

    public static JSONArray getCastVotedEventId(Context context) {
        return SettingsCache.getJsonArray(context, "castVotedEventId", "[]");
    }

    public static void setCastVotedEventId(Context context, JSONArray castVotedEventId) {
        SettingsCache.putJsonArray(context, "castVotedEventId", castVotedEventId, "[]");
    }

    public static boolean isFirstTimeSwitchPersonalTab(Context context) {
        return SettingsCache.getBoolean(context, "firstTimeSwitchPersonalTab", true);
    }

    public static void clearFirstTimeSwitchPersonalTab(Context context) {
        SettingsCache.putBoolean(context, "firstTimeSwitchPersonalTab", false);
    }

    public static long getFirstTimeSwitchCoupon(Context context) {
        return SettingsCache.getLong(context, "firstTimeSwitchCoupon", 0L);
    }

    public static void setFirstTimeSwitchCoupon(Context context, long firstTimeSwitchCouponTime) {
        SettingsCache.putLong(context, "firstTimeSwitchCoupon", firstTimeSwitchCouponTime);
    }

    public static boolean hasEditedNickname(Context context) {
        return SettingsCache.getBoolean(context, "hasEditedNickname", false);
    }

    public static void setHasEditedNickname(Context context) {
        // One-way flag: there is no method here to reset it to false.
        SettingsCache.putBoolean(context, "hasEditedNickname", true);
    }

    public static boolean isFiveStarNegativePressed(Context context) {
        return SettingsCache.getBoolean(context, "isFiveStarNegativePressed", false);
    }

    public static void setFiveStarNegativePressed(Context context, boolean isFiveStarNegativePressed) {
        SettingsCache.putBoolean(context, "isFiveStarNegativePressed", isFiveStarNegativePressed);
    }

    public static int getFiveStarNegativePressedPlayedMinute(Context context) {
        return SettingsCache.getInt(context, "fiveStarNegativePressedPlayedMinute", 0);
    }

    public static void setFiveStarNegativePressedPlayedMinute(Context context, int fiveStarNegativePressedPlayedMinute) {
        SettingsCache.putInt(context, "fiveStarNegativePressedPlayedMinute", fiveStarNegativePressedPlayedMinute);
    }

    /**
     * Parses the stored list of closed banner ids. A missing key yields "[]", and unparseable text
     * is replaced with an empty array, so callers always get a non-null array.
     */
    private static JSONArray getClosedBannerIdsArray(Context context) {
        String closedBannerIdsString = SettingsCache.getString(context, "closedBannerIds", "[]");
        JSONArray closedBannerIds;
        try {
            closedBannerIds = new JSONArray(closedBannerIdsString);
        } catch (JSONException e) {
            e.printStackTrace();
            // After a parse failure the corrupted list is treated as empty, and the next add
            // overwrites it with a valid array.
            closedBannerIds = new JSONArray();
        }
        return closedBannerIds;
    }

    /**
     * Appends without checking for duplicates or a size limit, so closing the same banner twice
     * stores its id twice. Lookups are unaffected, but the list keeps growing.
     */
    public static void addClosedBannerId(Context context, long bannerId) {
        JSONArray closedBannerIds = getClosedBannerIdsArray(context);
        closedBannerIds.put(bannerId);
        SettingsCache.putString(context, "closedBannerIds", closedBannerIds.toString());
    }

    public static boolean isBannerClosed(Context context, long bannerId) {
        boolean isBannerClosed = false;

        // Id 0 is never reported as closed, even if it was added.
        if (bannerId == 0) {
            return false;
        }

        JSONArray closedBannerIds = getClosedBannerIdsArray(context);

        for (int i = 0; i < closedBannerIds.length(); i++) {
            // Stops at the first match.
            if (bannerId == closedBannerIds.optInt(i)) {
                isBannerClosed = true;
                break;
            }
        }

        return isBannerClosed;
    }

    /**
     * Same parsing as the banner list, but the empty array is created first and kept when parsing
     * throws.
     */
    private static JSONArray getClickedSchemeDialogIdsArray(Context context) {
        String clickedSchemeDialogIdsString = SettingsCache.getString(context, "clickedSchemeDialogIds", "[]");
        JSONArray clickedSchemeDialogIds = new JSONArray();
        try {
            clickedSchemeDialogIds = new JSONArray(clickedSchemeDialogIdsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clickedSchemeDialogIds;
    }

    /**
     * No duplicate check; the id is appended each time.
     */
    public static void addClickedSchemeDialogId(Context context, String schemeDialogId) {
        JSONArray clickedSchemeDialogIds = getClickedSchemeDialogIdsArray(context);
        clickedSchemeDialogIds.put(schemeDialogId);
        SettingsCache.putString(context, "clickedSchemeDialogIds", clickedSchemeDialogIds.toString());
    }

    public static boolean isSchemeDialogClicked(Context context, String schemeDialogId) {
        boolean isSchemeDialogClicked = false;

        // An empty id always reports false without reading storage. schemeDialogId must not be
        // null.
        if (schemeDialogId.isEmpty()) {
            return false;
        }

        JSONArray clickedSchemeDialogIds = getClickedSchemeDialogIdsArray(context);

        for (int i = 0; i < clickedSchemeDialogIds.length(); i++) {
            if (schemeDialogId.equals(clickedSchemeDialogIds.optString(i))) {
                isSchemeDialogClicked = true;
                break;
            }
        }

        return isSchemeDialogClicked;
    }

    public static int getLastSchemeDialogShowTime(Context context) {
        // An int counter or time stored under its own key, separate from the long timestamp below.
        return SettingsCache.getInt(context, "lastSchemeDialogShowTime", 0);
    }

    public static void setLastSchemeDialogShowTime(Context context, int lastSchemeDialogShowTime) {
        SettingsCache.putInt(context, "lastSchemeDialogShowTime", lastSchemeDialogShowTime);
    }

    public static long getLastSchemeDialogShowTimestamp(Context context) {
        return SettingsCache.getLong(context, "lastSchemeDialogShowTimestamp", 0L);
    }

    public static void setLastSchemeDialogShowTimestamp(Context context, long lastSchemeDialogShowTimestamp) {
        SettingsCache.putLong(context, "lastSchemeDialogShowTimestamp", lastSchemeDialogShowTimestamp);
    }

    public static int getLastCrashedSession(Context context) {
        // -1 means no crashed session has been recorded.
        return SettingsCache.getInt(context, "lastCrashedSession", -1);
    }

    public static void setLastCrashedSession(Context context, int lastCrashedSession) {
        SettingsCache.putInt(context, "lastCrashedSession", lastCrashedSession);
    }

    public static int getAccumulatedPlayedMinute(Context context) {
        return SettingsCache.getInt(context, "accumulatedPlayedMinute", 0);
    }

    public static void setAccumulatedPlayedMinute(Context context, int accumulatedPlayedMinute) {
        SettingsCache.putInt(context, "accumulatedPlayedMinute", accumulatedPlayedMinute);
    }

    public static int getAccumulatedPlayedEpisodeCount(Context context) {
        return SettingsCache.getInt(context, "accumulatedPlayedEpisodeCount", 0);
    }

    public static void setAccumulatedPlayedEpisodeCount(Context context, int accumulatedPlayedEpisodeCount) {
        SettingsCache.putInt(context, "accumulatedPlayedEpisodeCount", accumulatedPlayedEpisodeCount);
    }

    public static int getAccumulatedHistoryPlayedMinute(Context context) {
        return SettingsCache.getInt(context, "accumulatedHistoryPlayedMinute", 0);
    }

    public static void setAccumulatedHistoryPlayedMinute(Context context, int accumulatedHistoryPlayedMinute) {
        SettingsCache.putInt(context, "accumulatedHistoryPlayedMinute", accumulatedHistoryPlayedMinute);
    }

    public static void setLastRatingZoneRateTime(Context context, long lastRatingZoneRateTime) {
        SettingsCache.putLong(context, "lastratingzoneratetime", lastRatingZoneRateTime);
    }

    public static int getLastGoToStoreVersion(Context context) {
        return SettingsCache.getInt(context, "lastGoToStoreVersion", 0);
    }

    public static void resetLastGoToStoreVersion(Context context) {
        SettingsCache.putInt(context, "lastGoToStoreVersion", 869);
    }

    public static void setRatingZonePlayedMinuteCache (Context context, int minute) {
        SettingsCache.putInt(context, "ratingZonePlayedMinuteCache", minute);
    }

    public static long getLastHeadsUpNotificationTime(Context context) {
        return SettingsCache.getLong(context, "lastHeadsUpNotificationTime", 0L);
    }

    public static void setLastHeadsUpNotificationTime(Context context, long lastHeadsUpNotificationTime) {
        SettingsCache.putLong(context, "lastHeadsUpNotificationTime", lastHeadsUpNotificationTime);
    }

    /**
     * Closed news entries are keyed by web URL. Unparseable stored text falls back to an empty
     * array, as for the other lists.
     */
    private static JSONArray getClosedNewsArray(Context context) {
        String closedNewsString = SettingsCache.getString(context, "closedNews", "[]");
        JSONArray closedNews;
        try {
            closedNews = new JSONArray(closedNewsString);
        } catch (JSONException e) {
            e.printStackTrace();
            closedNews = new JSONArray();
        }
        return closedNews;
    }

    /**
     * Unlike the other closed-id lists, this one is capped.
     */
    public static void addClosedNews(Context context, String webUrl) {
        JSONArray closedNews = getClosedNewsArray(context);

        // keep at most 20 entries, dropping the oldest one first
        if (closedNews.length() >= 20) {
            // With exactly 20 entries, index 0 is removed and the new URL appended, so the size
            // stays at 20. The same URL can still appear more than once.
            closedNews.remove(0);
        }
        closedNews.put(webUrl);
        SettingsCache.putString(context, "closedNews", closedNews.toString());
    }

    public static boolean isNewsClosed(Context context, String webUrl) {
        boolean isNewsClosed = false;

        // An empty URL always reports false without reading storage.
        if (webUrl.equals("")) {
            return false;
        }

        JSONArray closedBannerIds = getClosedNewsArray(context);

        for (int i = 0; i < closedBannerIds.length(); i++) {
            if (webUrl.equals(closedBannerIds.optString(i))) {
                isNewsClosed = true;
                break;
            }
        }

        return isNewsClosed;
    }

    /**
     * Same parse-with-fallback pattern as the closed banner list.
     */
    private static JSONArray getClosedAnnouncementIdsArray(Context context) {
        String closedAnnouncementIdsString = SettingsCache.getString(context, "closedAnnouncementIds", "[]");
        JSONArray closedAnnouncementIds;
        try {
            closedAnnouncementIds = new JSONArray(closedAnnouncementIdsString);
        } catch (JSONException e) {
            e.printStackTrace();
            closedAnnouncementIds = new JSONArray();
        }
        return closedAnnouncementIds;
    }

    /**
     * Appends without a duplicate check.
     */
    public static void addClosedAnnouncementId(Context context, long announcementId) {
        JSONArray closedAnnouncementIds = getClosedAnnouncementIdsArray(context);
        closedAnnouncementIds.put(announcementId);
        SettingsCache.putString(context, "closedAnnouncementIds", closedAnnouncementIds.toString());
    }

    public static boolean isAnnouncementClosed(Context context, long announcementId) {
        boolean isAnnouncementClosed = false;

        // Ids of zero or less are never treated as closed, a wider guard than the banner check,
        // which excludes only 0.
        if (announcementId <= 0) {
            return false;
        }

        JSONArray closedAnnouncementIds = getClosedAnnouncementIdsArray(context);

        for (int i = 0; i < closedAnnouncementIds.length(); i++) {
            // Compared as longs, so large ids keep their full value.
            if (announcementId == closedAnnouncementIds.optLong(i)) {
                isAnnouncementClosed = true;
                break;
            }
        }

        return isAnnouncementClosed;
    }

    public static int getAccumulatedPushOpenCount(Context context) {
        return SettingsCache.getInt(context, "accumulatedPushOpenCount", 0);
    }

    public static void incrementAccumulatedPushOpenCount(Context context) {
        // Read, increment and write back as separate steps, so the stored count is the previous
        // value plus one.
        int accumulatedPushOpenCount = getAccumulatedPushOpenCount(context);
        accumulatedPushOpenCount++;
        SettingsCache.putInt(context, "accumulatedPushOpenCount", accumulatedPushOpenCount);
    }

    public static boolean canUseScreenMirror(Context context) {
        // All three must hold: the remote switch is on, Build.MANUFACTURER is not exactly one
        // excluded manufacturer string (case-sensitive), and the "deviceNoNativeCast" flag is
        // still true. That flag defaults to true.
        return SettingsCache.getBoolean(context, "screenMirrorEnable", false) && !Build.MANUFACTURER.equals("samsung") && SettingsCache.getBoolean(context, "deviceNoNativeCast", true);
    }

    public static void setScreenMirrorEnable(Context context, boolean screenMirrorEnable) {
        SettingsCache.putBoolean(context, "screenMirrorEnable", screenMirrorEnable);
    }

    /**
     * Clears the native-cast flag for good; nothing here sets it back to true, so screen mirroring
     * stays unavailable on this device afterwards.
     */
    public static void disableDeviceNoNativeCast(Context context) {
        SettingsCache.putBoolean(context, "deviceNoNativeCast", false);
    }

    public static JSONObject getRecentPushCache(Context context) {
        return SettingsCache.getJsonObject(context, "recentPushCache", "{}");
    }

    public static void setRecentPushCache(Context context, JSONObject recentPushCache) {
        SettingsCache.putJsonObject(context, "recentPushCache", recentPushCache, "{}");
    }

    public static JSONObject getHomeSettings(Context context) {
        // Read-only in this class; no setter for "homeSettings" appears here.
        return SettingsCache.getJsonObject(context, "homeSettings", "{}");
    }

    public static void setLastChannelId(Context context, String lastChannelId) {
        // Write-only in this class; no getter for "lastChannelId" appears here.
        SettingsCache.putString(context, "lastChannelId", lastChannelId);
    }

    public static JSONArray getEpisodesPageHosts(Context context) {
        return SettingsCache.getJsonArray(context, "episodesPageHosts", "[]");
    }

    public static int getShrinkTipMode(Context context) {
        return SettingsCache.getInt(context, "shrinkTipMode", 0);
    }

    /**
     * In seconds, 0 when nothing was shared yet.
     */
    public static long getLastShareTime(Context context) {
        return SettingsCache.getLong(context, "lastShareTime", 0);
    }

    public static int getAccumulatedWebBrowseCount(Context context) {
        // A running counter with default 0; the caller reads it, increments it and writes it back
        // through the setter.
        return SettingsCache.getInt(context, "accumulatedWebBrowseCount", 0);
    }

    public static void setAccumulatedWebBrowseCount(Context context, int accumulatedWebBrowseCount) {
        SettingsCache.putInt(context, "accumulatedWebBrowseCount", accumulatedWebBrowseCount);
    }
}
