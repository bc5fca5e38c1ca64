/*
 * Decides where the user lands at each app start. When a MainPage is already alive, the intent is
 * passed straight on. Otherwise the session is counted and the settings migrated, then the client
 * settings are requested; either reply leads to onSettingsReady, which routes at most once.
 * saveClientSettings writes a successful reply into preferences and helper stores piece by piece,
 * so a partial reply never clears stored values. Routing waits on the privacy disclaimer until it
 * has been read, then picks onboarding or MainPage.
 */
package live.free.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import live.free.tv.balloon.UserPrefs;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.push.PushManager;
import live.free.tv.dialogs.PrivacyDisclaimerDialog;
import live.free.tv.onboarding.OnboardingActivity;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.RatingPrompt;
import live.free.tv.util.SettingsMigrator;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The launcher: counts the session, migrates old settings, fetches the client settings, asks for
 * the privacy disclaimer once, then opens onboarding on the first run or MainPage, handing on the
 * launch intent's data and extras.
 */
public class InitActivity extends AppCompatActivity {

    /** True while a MainPage is alive. */
    static boolean initialized = false;

    /**
     * Taken when onCreate starts, so the stored launch loading time includes the settings request.
     */
    private long startTime;
    /**
     * Set by the first onSettingsReady, so a second call from either callback cannot open the next
     * screen twice.
     */
    private boolean proceeded = false;

    /** True once the app has been initialised and MainPage is alive. */
    public static boolean a() {
        return initialized;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before the early return too, though only the full start path uses it.
        startTime = SystemClock.elapsedRealtime();

        // A running MainPage takes the intent directly.
        if (initialized) {
            // On this path no layout is set, no session is counted and no settings are fetched.
            openNext(MainPage.class);
            return;
        }

        setContentView(R.layout.activity_init);
        // Runs before the request, so migration and counters are done whatever the network does.
        startSession(this);

        ApiClient.getClientSettings(this, new ApiCallback(this) {
            @Override
            public void reportSuccess(Request request, Response response, String result) {
                super.reportSuccess(request, response, result);
                try {
                    // Settings sit under the getClientSettings key; a reply without that key saves
                    // nothing but still proceeds.
                    JSONObject settings = new JSONObject(result).optJSONObject("getClientSettings");
                    if (settings != null) {
                        saveClientSettings(InitActivity.this, settings);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged, and the start goes on with the
                    // stored settings.
                    e.printStackTrace();
                }
                // Called after saving, so the routing below already sees the new settings.
                onSettingsReady();
            }

            @Override
            public void reportFailure(Request request, Response response, String responseBody, Throwable e) {
                super.reportFailure(request, response, responseBody, e);
                // The settings stored by an earlier start stay in use.
                onSettingsReady();
            }
        });
    }

    /**
     * Session bookkeeping of one start; the stored app version is moved to this version only
     * after the migration has read the old one.
     */
    private static void startSession(Context context) {
        // The counter is raised and stored first, so the crash handler and later reads in this
        // session see the new number.
        int sessionCount = AppPrefs.getSessionCount(context) + 1;
        AppPrefs.setSessionCount(context, sessionCount);
        // A new install needs both no stored app version and this being the first counted session.
        // For example, an upgrade from a build that stored a version but no count gives count 1
        // with a non-zero version, so it is not logged as new.
        boolean newInstall = AppPrefs.getCurrentAppVersion(context) == 0 && sessionCount == 1;
        if (newInstall) {
            // Stored in whole seconds since the epoch; for example, 1,700,000,000,123 ms becomes
            // 1,700,000,000.
            AppPrefs.setFirstLaunchTime(context, System.currentTimeMillis() / 1000);
            AppPrefs.setFirstLaunchVersion(context);
            TvAnalytics.logNewInstall(context);
        }
        SettingsMigrator.migrateSettings(context);
        AppPrefs.resetCurrentAppVersion(context);
        // Counted separately from the session count, which is also raised on each full start.
        AppPrefs.setOpenTimeCount(context, AppPrefs.getOpenTimeCount(context) + 1);
        // A new session starts with no content dialog open.
        AppPrefs.setUserViewingContent(context, false);

        // These events are logged only after the counters and the app version have been updated.
        TvAnalytics.logAppLaunch(context);
        TvAnalytics.logAppOpen(context, System.currentTimeMillis());
        TvAnalytics.logUserMetadata(context);
    }

    /**
     * Stores each part of the getClientSettings reply that is present; missing parts keep their
     * stored value.
     */
    static void saveClientSettings(Context context, JSONObject settings) {
        JSONObject obj;
        JSONArray arr;

        // optJSONArray yields null both for a missing key and for a value that is not an array, so
        // either case keeps the stored list.
        if ((arr = settings.optJSONArray("playerWhitelist")) != null) AppPrefs.setPlayerWhitelist(context, arr);
        if ((arr = settings.optJSONArray("externalLinkHostList")) != null) AppPrefs.setExternalLinkHostList(context, arr);
        if ((arr = settings.optJSONArray("disabledExternalFaqTextHost")) != null) AppPrefs.setDisabledExternalFaqTextHost(context, arr);

        // Objects follow the same rule: only a JSON object under the key replaces the stored one.
        if ((obj = settings.optJSONObject("groups")) != null) AppPrefs.setGroups(context, obj);
        if ((obj = settings.optJSONObject("appInfo")) != null) AppPrefs.setAppInfo(context, obj);
        if ((obj = settings.optJSONObject("personalPageShareText")) != null) AppPrefs.setPersonalPageShareText(context, obj);
        if ((obj = settings.optJSONObject("virtualCurrencySettings")) != null) AppPrefs.setVirtualCurrencySettings(context, obj);
        if ((obj = settings.optJSONObject("rewardCampaignSettings")) != null) AppPrefs.setRewardCampaignSettings(context, obj);
        if ((obj = settings.optJSONObject("shareBreakingNewsTextConfig")) != null) AppPrefs.setShareBreakingNewsTextConfig(context, obj);
        if ((obj = settings.optJSONObject("liveChannelVector")) != null) AppPrefs.setLiveChannelVector(context, obj);
        if ((obj = settings.optJSONObject("autoplayConfig")) != null) AppPrefs.setAutoplayConfig(context, obj);
        if ((obj = settings.optJSONObject("channelInfoSettings")) != null) AppPrefs.setChannelInfoSettings(context, obj);
        if ((obj = settings.optJSONObject("feedSettings")) != null) AppPrefs.setFeedSettings(context, obj);
        if ((obj = settings.optJSONObject("closeAppRetentionPushConfig")) != null) AppPrefs.setCloseAppRetentionPushConfig(context, obj);
        if ((obj = settings.optJSONObject("shareSettings")) != null) AppPrefs.setShareSettings(context, obj);
        if ((obj = settings.optJSONObject("browseCountSettings")) != null) AppPrefs.setBrowseCountSettings(context, obj);
        if ((obj = settings.optJSONObject("timeProgressSettings")) != null) AppPrefs.setTimeProgressSettings(context, obj);
        if ((obj = settings.optJSONObject("vectorPageSettings")) != null) AppPrefs.setVectorPageSettings(context, obj);
        if ((obj = settings.optJSONObject("episodeSettings")) != null) AppPrefs.setEpisodeSettings(context, obj);
        if ((obj = settings.optJSONObject("lowRamDeviceCacheDisableConfig")) != null) AppPrefs.setLowRamDeviceCacheDisableConfig(context, obj);
        if ((obj = settings.optJSONObject("schemeDialogSettings")) != null) AppPrefs.setSchemeDialogSettings(context, obj);
        if ((obj = settings.optJSONObject("pushCenterSettings")) != null) AppPrefs.setPushCenterSettings(context, obj);
        // Push settings go to the PushManager singleton rather than straight into AppPrefs.
        if ((obj = settings.optJSONObject("pushSettings")) != null) PushManager.getInstance().setSettings(context, obj);
        if ((obj = settings.optJSONObject("tvListMap")) != null) AppPrefs.setTvListMap(context, obj);
        if ((obj = settings.optJSONObject("recyclerViewPoolSettings")) != null) AppPrefs.setRecyclerViewPoolSettings(context, obj);
        if ((obj = settings.optJSONObject("couponSettings")) != null) AppPrefs.setCouponSettings(context, obj);
        if ((obj = settings.optJSONObject("externalSubscribeTopicConfig")) != null) AppPrefs.setExternalSubscribeTopicConfig(context, obj);
        if ((obj = settings.optJSONObject("spotlightSettings")) != null) AppPrefs.setSpotlightSettings(context, obj);
        if ((obj = settings.optJSONObject("recommendSettings")) != null) AppPrefs.setRecommendSettings(context, obj);
        if ((obj = settings.optJSONObject("feedbackQuestionnaireSettings")) != null) AppPrefs.setFeedbackQuestionnaireSettings(context, obj);
        if ((obj = settings.optJSONObject("anrConfig")) != null) AppPrefs.setANRConfig(context, obj);

        // Scalars use has(), so any present value is stored after optString or optBoolean converts
        // it, while an absent key keeps the old value.
        if (settings.has("groupId")) AppPrefs.setGroupId(context, settings.optString("groupId"));
        if (settings.has("adGroupId")) AppPrefs.setAdGroupId(context, settings.optString("adGroupId"));
        if (settings.has("rateButtonText")) AppPrefs.setRateButtonText(context, settings.optString("rateButtonText"));
        if (settings.has("shareEpisodeText")) AppPrefs.setShareEpisodeText(context, settings.optString("shareEpisodeText"));
        if (settings.has("locale")) AppPrefs.setLocale(context, settings.optString("locale"));
        if (settings.has("unlockByTime")) AppPrefs.setUnlockByTime(context, settings.optBoolean("unlockByTime"));
        if (settings.has("pushResendCacheEnable")) AppPrefs.setPushResendCacheEnable(context, settings.optBoolean("pushResendCacheEnable"));
        if (settings.has("cancelQueuedPushEnable")) AppPrefs.setCancelQueuedPushEnable(context, settings.optBoolean("cancelQueuedPushEnable"));
        if (settings.has("screenMirrorEnable")) AppPrefs.setScreenMirrorEnable(context, settings.optBoolean("screenMirrorEnable"));

        // The tab settings are saved whole before the per-tab badge overrides are applied from the
        // same object.
        if ((obj = settings.optJSONObject("tabSettings")) != null) {
            TabSettings.saveTabSettings(context, obj);
            // A tab's own settings may override whether its badge shows by default.
            for (int tab : new int[] {7, 1, 4, 3}) {
                // Only these four tab indexes are checked, each by the name getTabName returns; a
                // tab without its own object keeps its badge setting.
                JSONObject tabSetting = obj.optJSONObject(AppUtils.getTabName(tab));
                if (tabSetting != null) {
                    AppPreferences.applyBadgeSettings(tab, tabSetting);
                }
            }
        }
        if ((obj = settings.optJSONObject("actionBarSettings")) != null) TabSettings.saveActionBarSettings(context, obj);
        if ((obj = settings.optJSONObject("newsMediaSettings")) != null) TabSettings.saveNewsMediaSettings(context, obj);
        if ((obj = settings.optJSONObject("externalInfoSettings")) != null) TabSettings.saveExternalInfoSettings(context, obj);
        if ((obj = settings.optJSONObject("onboardingSettings")) != null) TabSettings.saveOnboardingSettings(context, obj);
        if ((arr = settings.optJSONArray("videoOverrideSettings")) != null) TabSettings.saveVideoOverrideSettingsAsync(context, arr);
        // Runs each time settings are saved, whatever keys the reply holds.
        TabSettings.saveDeviceDimensions(context);

        // These three go to their own stores instead of AppPrefs.
        if ((obj = settings.optJSONObject("ratingSettings")) != null) RatingPrompt.saveRatingSettingsAsync(context, obj);
        if ((arr = settings.optJSONArray("categoryFilter")) != null) UserPrefs.saveCategoryFilterAsync(context, arr);
        if ((obj = settings.optJSONObject("interestsSettings")) != null) LocalDataStore.saveInterestsSettingsAsync(context, obj);
    }

    private void onSettingsReady() {
        // isFinishing stops routing from an activity that is already closing, for example when the
        // user backed out while the request ran.
        if (proceeded || isFinishing()) {
            return;
        }
        proceeded = true;
        // Stored as seconds in a float; for example, 2500 ms since startTime gives 2.5.
        AppPrefs.setLaunchLoadingTime(this, (SystemClock.elapsedRealtime() - startTime) / 1000f);
        if (!AppPreferences.getPrivacyDisclaimerRead(this)) {
            // route is handed to the dialog as its follow-up; when, or whether, it runs is up to
            // the dialog.
            new PrivacyDisclaimerDialog(this, this::route).show();
        } else {
            route();
        }
    }

    private void route() {
        // Onboarding comes first until it is marked finished, even on later sessions.
        if (!AppPreferences.getOnboardingFinished(this)) {
            openNext(OnboardingActivity.class);
        } else {
            openNext(MainPage.class);
        }
    }

    /** Opens the next screen with the launch intent's data and extras, then ends this one. */
    private void openNext(Class<?> next) {
        Intent intent = new Intent(this, next);
        Intent launch = getIntent();
        if (launch != null) {
            // Only the data and extras are copied; the launch intent's action and flags are not.
            intent.setData(launch.getData());
            if (launch.getExtras() != null) {
                intent.putExtras(launch.getExtras());
            }
        }
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }
}
