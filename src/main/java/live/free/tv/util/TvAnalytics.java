/*
 * Records app usage events and delivers each one to an HTTP collection endpoint and to the Flurry,
 * Firebase and Facebook analytics SDKs. Each public log method takes a Context plus event values,
 * and some return early on a null show, episode or interest. Every log method then posts a task to
 * one lazily started background thread. The matching private send method runs on that thread and
 * fills an ArrayMap, often through the shared helpers for channel, episode, device or tab-trace
 * fields. It passes the map to sendAnalyticsEvent under a fixed event name, which adds common app
 * and user values and forwards the event to every sink. The handler and both SDK loggers are
 * static and are set only inside getHandler, and sendAnalyticsEvent skips each logger that is
 * still null.
 */
package live.free.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.ArrayMap;

import androidx.core.app.NotificationManagerCompat;

import com.synelix.commonlib.ServerOrigin;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import live.free.tv.MainPage;
import live.free.tv.ads.AdConfig;
import live.free.tv.balloon.BalloonManager;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.Show;
import live.free.tv.classes.TabTrace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and methods, so the background handler and the SDK loggers are shared by
 * every caller in the process.
 */
public final class TvAnalytics {

  // firebase analytics
  private static FirebaseAnalytics firebaseAnalytics;

  // fb analytics
  private static AppEventsLogger appEventsLogger;

  /**
   * Single handler for every event task; it is null until the first getHandler call and is never
   * replaced once set.
   */
  private static Handler handler;

  /**
   * Creates the background thread, its handler and the two SDK loggers on the first call, and
   * returns the same handler on every later call. The Context of that first call is the one used
   * to obtain the Firebase instance and the Facebook logger.
   */
  private static Handler getHandler(Context context) {
    if (handler == null) {
      HandlerThread handlerThread = new HandlerThread("TvAnalyticsHandlerThread");
      // getLooper returns null for a thread that was never started, so start has to come before
      // the handler is built.
      handlerThread.start();
      handler = new Handler(handlerThread.getLooper());
      // The loggers are created in the same first-time branch, so they exist before any posted
      // task reaches sendAnalyticsEvent.
      firebaseAnalytics = FirebaseAnalytics.getInstance(context);
      // A failure while creating the Facebook logger is only printed; appEventsLogger then stays
      // null and that sink is skipped for every event.
      try {
        appEventsLogger = AppEventsLogger.newLogger(context);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return handler;
  }

  /**
   * Generic entry point where the caller picks both the event name and the map. The map is read
   * later on the background thread, so the caller should leave it unchanged after this call.
   */
  public static void logEvent(Context context, String eventName, Map<String, Object> data) {
    // post appends the task to the end of the single handler queue, so events logged from one
    // thread are sent in the order they were logged, each after the previous one finishes.
    getHandler(context).post(() -> sendEvent(context, eventName, data));
  }

  /**
   * Forwards the caller's map unchanged under the caller's event name.
   */
  private static void sendEvent(Context context, String eventName, Map<String, Object> data) {
    sendAnalyticsEvent(context, eventName, data);
  }

  /**
   * Wraps one string as the single field source and sends it through logEvent as an actionSource
   * event.
   */
  public static void logActionSource(Context context, String source) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("source", source);
    logEvent(context, "actionSource", data);
  }

  /**
   * The caller's map is not copied; device fields are added to that same map on the background
   * thread after this method has returned.
   */
  public static void logHttpRequestResponse(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendHttpRequestResponse(data, context));
  }

  private static void sendHttpRequestResponse(Map<String, Object> data, Context context) {
    // Device fields are put last, so they replace any same-named keys already present in the
    // caller's map.
    putDeviceFields(data);
    sendAnalyticsEvent(context, "httpRequestResponse", data);
  }

  public static void logCrash(Context context, Show show) {
    getHandler(context).post(() -> sendCrash(show, context));
  }

  /**
   * Builds a crash event from the show's channel fields plus device fields; a null show
   * contributes no channel fields, but the event is still sent.
   */
  private static void sendCrash(Show show, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    putDeviceFields(data);
    sendAnalyticsEvent(context, "crash", data);
  }

  /**
   * Logs a batch of server-described events, each an object whose id becomes the event name and
   * whose arguments object becomes the fields. A null array logs nothing, and an empty one loops
   * zero times. The context is cast to MainPage for every event, so callers have to pass that
   * activity.
   */
  public static void logEvents(Context context, JSONArray events) {
    if (events == null) {
      return;
    }
    for (int i = 0; i < events.length(); i++) {
      JSONObject event = events.optJSONObject(i);
      String id = event.optString("id");
      Map<String, Object> data = AppUtils.jsonToMap(event.optJSONObject("arguments"));
      // The tab trace is read here on the calling thread, once per event, so each event carries
      // the page state from when logEvents ran rather than from when the task is sent.
      TabTrace trace = ((MainPage) context).getCurrentTabTrace();
      if (trace != null) {
        // from and tab both receive trace.tab, while pageType receives trace.from. These puts
        // replace any same-named keys that came from the event's arguments.
        data.put("from", trace.tab);
        data.put("tab", trace.tab);
        data.put("tabPage", trace.tabPage);
        data.put("pageType", trace.from);
        data.put("pageInfo", trace.extraJson.toString());
      }
      logEvent(context, id, data);
    }
  }

  public static void logBugsnagReport(Context context, String type, String error) {
    getHandler(context).post(() -> sendBugsnagReport(type, error, context));
  }

  /**
   * Sends the report type and error text as two plain fields.
   */
  private static void sendBugsnagReport(String type, String error, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("type", type);
    data.put("error", error);
    sendAnalyticsEvent(context, "BugsnagReport", data);
  }

  public static void logLandingPageProblem(Context context) {
    getHandler(context).post(() -> sendLandingPageProblem(context));
  }

  private static void sendLandingPageProblem(Context context) {
    // Passing null means the event has no fields of its own; the common values in the request URL
    // are still sent.
    sendAnalyticsEvent(context, "setLandingPageProblem", null);
  }

  public static void logUserMetadataUpdate(
      Context context, String metaName, String oldValue, String newValue) {
    getHandler(context).post(() -> sendUserMetadataUpdate(metaName, oldValue, newValue, context));
  }

  private static void sendUserMetadataUpdate(
      String metaName, String oldValue, String newValue, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("metaName", metaName);
    data.put("oldValue", oldValue);
    data.put("newValue", newValue);
    sendAnalyticsEvent(context, "userMetadataUpdate", data);
  }

  public static void logUserMetadata(Context context) {
    getHandler(context).post(() -> sendUserMetadata(context));
  }

  /**
   * Reads every value from preferences and the notification manager when the task runs on the
   * background thread, not when logUserMetadata was called.
   */
  private static void sendUserMetadata(Context context) {
    Map<String, Object> data = new ArrayMap<>();

    // vip info
    data.put("vip", AppPrefs.isUnlock(context) ? 1 : 0);

    // notification info
    data.put("notificationEnabled", AppPrefs.getNotificationEnable(context) ? 1 : 0);
    // Reports the in-app notification setting separately from whether the system lets this app
    // post notifications at all.
    data.put(
        "notificationEnabledBySystem",
        NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);

    // region
    data.put("channelCountry", AppPrefs.getChannelCountry(context));
    // Each optional profile value is added only when it is non-empty, so an unset field is absent
    // from the event instead of being sent blank.
    String gender = AppPrefs.getUserGender(context);
    if (!gender.equals("")) {
      data.put("userGender", gender);
    }
    String birthYear = AppPrefs.getUserBirthYear(context);
    if (!birthYear.equals("")) {
      data.put("userBirthYear", birthYear);
    }
    String nickname = AppPrefs.getUserNickname(context);
    if (!nickname.equals("")) {
      data.put("userNickname", nickname);
    }
    String zipCode = AppPrefs.getUserZipCode(context);
    if (!zipCode.equals("")) {
      data.put("userZipCode", zipCode);
    }
    String prefectureCode = AppPrefs.getUserPrefectureCode(context);
    if (!prefectureCode.equals("")) {
      data.put("userPrefectureCode", prefectureCode);
    }
    // The code list is null-checked rather than checked for emptiness, and is sent in its toString
    // form; a list of 13 and 27 is sent as [13, 27].
    List<String> prefectureCodes = AppPrefs.getUserPrefectureCodes(context);
    if (prefectureCodes != null) {
      data.put("userPrefectureCodes", prefectureCodes.toString());
    }
    String email = AppPrefs.getUserEmail(context);
    if (!email.equals("")) {
      data.put("userEmail", email);
    }

    sendAnalyticsEvent(context, "userMetadata", data);
  }

  /**
   * A null show returns before anything is posted, so no task is queued and no event is sent.
   */
  public static void logVideoNotFound(Context context, Show show, String episodeRef) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendVideoNotFound(show, episodeRef, context));
  }

  /**
   * episodeRef comes straight from the argument; only the show supplies structured fields here.
   */
  private static void sendVideoNotFound(Show show, String episodeRef, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    data.put("episodeRef", episodeRef);
    sendAnalyticsEvent(context, "videoNotFound", data);
  }

  public static void logOnboardingStart(Context context) {
    getHandler(context).post(() -> sendOnboardingStart(context));
  }

  private static void sendOnboardingStart(Context context) {
    sendAnalyticsEvent(context, "onboardingStart", null);
  }

  public static void logOnboardingTime(Context context, long seconds, boolean finished) {
    getHandler(context).post(() -> sendOnboardingTime(seconds, finished, context));
  }

  /**
   * The duration goes under time exactly as given in seconds, and the finished flag goes under
   * finish.
   */
  private static void sendOnboardingTime(long seconds, boolean finished, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("time", seconds);
    data.put("finish", finished);
    sendAnalyticsEvent(context, "onboardingTime", data);
  }

  public static void logOnboardingItemClick(Context context, JSONArray items, String page) {
    getHandler(context).post(() -> sendOnboardingItemClick(items, page, context));
  }

  /**
   * The JSONArray is stored as it is, and count is its length, so three selected items give count
   * 3. items has to be non-null because its length is read.
   */
  private static void sendOnboardingItemClick(JSONArray items, String page, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("items", items);
    data.put("count", items.length());
    data.put("page", page);
    sendAnalyticsEvent(context, "onboardingItemClick", data);
  }

  public static void logOnboardingPageShow(Context context, String page) {
    getHandler(context).post(() -> sendOnboardingPageShow(page, context));
  }

  private static void sendOnboardingPageShow(String page, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("page", page);
    sendAnalyticsEvent(context, "onboardingPageShow", data);
  }

  public static void logZipCodePrompt(
      Context context, String action, String zipcode, String country) {
    getHandler(context).post(() -> sendZipCodePrompt(action, zipcode, country, context));
  }

  /**
   * The country argument is sent under the key by, beside the action and zip code.
   */
  private static void sendZipCodePrompt(
      String action, String zipcode, String country, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("action", action);
    data.put("zipCode", zipcode);
    data.put("by", country);
    sendAnalyticsEvent(context, "zipCodePrompt", data);
  }

  public static void logPushSettingsUpdate(
      Context context,
      boolean isEnabled,
      JSONObject pushRefGroups,
      JSONObject breakingNewsGroup,
      String by) {
    getHandler(context)
        .post(() -> sendPushSettingsUpdate(isEnabled, pushRefGroups, breakingNewsGroup, by, context));
  }

  /**
   * Each group object is sent both as JSON text and as its count of top-level keys; for an object
   * with keys a and b the count is 2. A null group leaves out both of its keys, while enabled and
   * by are always sent.
   */
  private static void sendPushSettingsUpdate(
      boolean isEnabled,
      JSONObject pushRefGroups,
      JSONObject breakingNewsGroup,
      String by,
      Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("enabled", isEnabled);
    if (pushRefGroups != null) {
      data.put("pushRefGroups", pushRefGroups.toString());
      data.put("pushRefGroupItemCount", pushRefGroups.length());
    }
    if (breakingNewsGroup != null) {
      data.put("breakingNewsGroup", breakingNewsGroup.toString());
      data.put("breakingNewsTopicsItemCount", breakingNewsGroup.length());
    }
    data.put("by", by);
    sendAnalyticsEvent(context, "pushSettingsUpdate", data);
  }

  public static void logUpdatePushSettings(Context context, boolean isEnabled, Show show) {
    getHandler(context).post(() -> sendUpdatePushSettings(isEnabled, show, context));
  }

  /**
   * Sends the show's channel fields with the enabled flag under the event name
   * updatePushSettingsUpdate.
   */
  private static void sendUpdatePushSettings(boolean isEnabled, Show show, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("enabled", isEnabled);
    putChannelFields(show, data);
    sendAnalyticsEvent(context, "updatePushSettingsUpdate", data);
  }

  public static void logNewInstall(Context context) {
    getHandler(context).post(() -> sendNewInstall(context));
  }

  private static void sendNewInstall(Context context) {
    sendAnalyticsEvent(context, "newInstall", null);
  }

  public static void logInstallReferrer(
      Context context, String referrerUrl, long clickTime, long installTime) {
    getHandler(context)
        .post(() -> sendInstallReferrer(clickTime, installTime, referrerUrl, context));
  }

  /**
   * Turns the referrer query string into separate fields: it splits on & and then on =, keeping
   * only pieces that have both a name and a value. For utm_source=ads&utm_medium=cpc&flag the
   * event gets utm_source=ads and utm_medium=cpc, and flag is dropped.
   */
  private static void sendInstallReferrer(
      long clickTime, long installTime, String referrerUrl, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    // A referrer parameter named clickTime or installTime is put after these and replaces the
    // value stored here.
    data.put("clickTime", clickTime);
    data.put("installTime", installTime);
    String[] campaignData = referrerUrl.split("&");
    for (String item : campaignData) {
      // A piece such as a=b=c splits into three parts, and only b is kept as the value of a.
      String[] pair = item.split("=");
      if (pair.length > 1) {
        try {
          // The one-argument URLDecoder.decode turns + into a space and percent escapes into
          // characters, so a+b%21 becomes a b!.
          data.put(URLDecoder.decode(pair[0]), URLDecoder.decode(pair[1]));
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    }
    sendAnalyticsEvent(context, "installReferrer", data);
  }

  public static void logPageShow(Context context, String tab, String tabPage, String by) {
    getHandler(context).post(() -> sendPageShow(tab, tabPage, by, context));
  }

  /**
   * by is sent under the key pageType; tab and tabPage are the caller's values and are not read
   * from the MainPage trace.
   */
  private static void sendPageShow(String tab, String tabPage, String by, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("tab", tab);
    data.put("tabPage", tabPage);
    data.put("pageType", by);
    sendAnalyticsEvent(context, "pageShow", data);
  }

  public static void logTabSwitch(Context context, String tab, boolean isUserClick) {
    getHandler(context).post(() -> sendTabSwitch(tab, isUserClick, context));
  }

  /**
   * isUserClick is sent as the boolean userClick beside the tab name.
   */
  private static void sendTabSwitch(String tab, boolean isUserClick, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("tab", tab);
    data.put("userClick", isUserClick);
    sendAnalyticsEvent(context, "tabSwitch", data);
  }

  public static void logTabPageSwitch(Context context, String tab, String tabPage, String by) {
    getHandler(context).post(() -> sendTabPageSwitch(tab, tabPage, by, context));
  }

  /**
   * Here by is sent under the key userAction rather than pageType as in sendPageShow.
   */
  private static void sendTabPageSwitch(String tab, String tabPage, String by, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("tab", tab);
    data.put("tabPage", tabPage);
    data.put("userAction", by);
    sendAnalyticsEvent(context, "tabPageSwitch", data);
  }

  public static void logTabPageShare(Context context, String tab, String tabPage) {
    getHandler(context).post(() -> sendTabPageShare(tab, tabPage, context));
  }

  private static void sendTabPageShare(String tab, String tabPage, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("tab", tab);
    data.put("tabPage", tabPage);
    sendAnalyticsEvent(context, "tabPageShare", data);
  }

  public static void logTermSearch(
      Context context, String channelSearch, String searchTerm, boolean isUserClick) {
    getHandler(context).post(() -> sendTermSearch(channelSearch, searchTerm, isUserClick, context));
  }

  /**
   * The first argument is used as the map key itself, so the search term appears under whatever
   * name channelSearch holds rather than under a fixed key.
   */
  private static void sendTermSearch(
      String channelSearch, String searchTerm, boolean isUserClick, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put(channelSearch, searchTerm);
    data.put("userClick", isUserClick);
    sendAnalyticsEvent(context, "termSearch", data);
  }

  public static void logSelectAvatar(Context context) {
    getHandler(context).post(() -> sendSelectAvatar(context));
  }

  /**
   * Always sends the fixed value success, so only the occurrence of the event carries information.
   */
  private static void sendSelectAvatar(Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("selectAvatar", "success");
    sendAnalyticsEvent(context, "selectAvatar", data);
  }

  public static void logSelectProfileBackground(Context context, String background) {
    getHandler(context).post(() -> sendSelectProfileBackground(background, context));
  }

  private static void sendSelectProfileBackground(String background, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("background", background);
    sendAnalyticsEvent(context, "selectProfileBackground", data);
  }

  public static void logGoogleSearch(Context context, String searchQuery) {
    getHandler(context).post(() -> sendGoogleSearch(searchQuery, context));
  }

  private static void sendGoogleSearch(String searchQuery, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("searchQuery", searchQuery);
    sendAnalyticsEvent(context, "googleSearch", data);
  }

  public static void logMoreBtnClick(Context context, String by) {
    getHandler(context).post(() -> sendMoreBtnClick(by, context));
  }

  /**
   * The rate button's current text is attached only for the review and feedback buttons. by has to
   * be non-null because equals is called on it.
   */
  private static void sendMoreBtnClick(String by, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("btn", by);
    if (by.equals("review") || by.equals("feedback")) {
      data.put("rateButtonText", AppPrefs.getRateButtonText(context));
    }
    sendAnalyticsEvent(context, "moreBtnClick", data);
  }

  public static void logBtnClick(Context context, String btn) {
    getHandler(context).post(() -> sendBtnClick(btn, context));
  }

  private static void sendBtnClick(String btn, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("btn", btn);
    sendAnalyticsEvent(context, "btnClick", data);
  }

  public static void logVoteCast(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendVoteCast(context, data));
  }

  /**
   * The caller builds the whole map and only the event name is fixed here; the map is sent without
   * any added fields.
   */
  private static void sendVoteCast(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "voteCast", data);
  }

  public static void logItemClick(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendItemClick(context, data));
  }

  private static void sendItemClick(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "itemClick", data);
  }

  public static void logDialogShow(Context context, String type) {
    getHandler(context).post(() -> sendDialogShow(type, context));
  }

  private static void sendDialogShow(String type, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("type", type);
    sendAnalyticsEvent(context, "dialogShow", data);
  }

  public static void logHintShow(Context context, String type) {
    getHandler(context).post(() -> sendHintShow(type, context));
  }

  private static void sendHintShow(String type, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("type", type);
    sendAnalyticsEvent(context, "hintShow", data);
  }

  public static void logNavBarBtnClick(Context context, String type) {
    getHandler(context).post(() -> sendNavBarBtnClick(type, context));
  }

  private static void sendNavBarBtnClick(String type, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("type", type);
    sendAnalyticsEvent(context, "navBarBtnClick", data);
  }

  public static void logFeedImpression(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendFeedImpression(context, data));
  }

  private static void sendFeedImpression(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "feedImpression", data);
  }

  public static void logPageImpression(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendPageImpression(context, data));
  }

  private static void sendPageImpression(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "pageImpression", data);
  }

  /**
   * Nothing is read or checked before posting; the page type is passed through as given.
   */
  public static void logPageTypeImpression(Context context, String pageType) {
    getHandler(context).post(() -> sendPageTypeImpression(pageType, context));
  }

  /**
   * Uses the same pageImpression event name as sendPageImpression but sends only a pageType field,
   * so both kinds of call arrive as one event type.
   */
  private static void sendPageTypeImpression(String pageType, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("pageType", pageType);
    sendAnalyticsEvent(context, "pageImpression", data);
  }

  public static void logPointCenterTaskClick(Context context, String task) {
    getHandler(context).post(() -> sendPointCenterTaskClick(task, context));
  }

  private static void sendPointCenterTaskClick(String task, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("task", task);
    sendAnalyticsEvent(context, "pointCenterTaskClick", data);
  }

  public static void logCheckInDialogButtonClick(Context context, String button) {
    getHandler(context).post(() -> sendCheckInDialogButtonClick(button, context));
  }

  private static void sendCheckInDialogButtonClick(String button, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("button", button);
    sendAnalyticsEvent(context, "checkInDialogButtonClick", data);
  }

  public static void logInvitationCodeItemClick(Context context, String button) {
    getHandler(context).post(() -> sendInvitationCodeItemClick(button, context));
  }

  /**
   * Keys here start with a capital letter, such as Button, unlike the lowercase keys used
   * elsewhere, so downstream lookups must match that exact case.
   */
  private static void sendInvitationCodeItemClick(String button, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("Button", button);
    sendAnalyticsEvent(context, "invitationCodeItemClick", data);
  }

  public static void logThemeStoreItemClick(
      Context context, String button, String themeName, boolean success) {
    getHandler(context).post(() -> sendThemeStoreItemClick(button, themeName, success, context));
  }

  private static void sendThemeStoreItemClick(
      String button, String themeName, boolean success, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("Button", button);
    data.put("ThemeName", themeName);
    data.put("Success", success);
    sendAnalyticsEvent(context, "themeStoreItemClick", data);
  }

  public static void logDailyLogin(Context context, int dayNumber) {
    getHandler(context).post(() -> sendDailyLogin(dayNumber, context));
  }

  /**
   * success is a constant true, and the given day number is sent under onDay.
   */
  private static void sendDailyLogin(int dayNumber, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("success", true);
    data.put("onDay", dayNumber);
    sendAnalyticsEvent(context, "dailyLogin", data);
  }

  public static void logUserReport(
      Context context, Show show, Episode episode, Map<String, Object> data) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendUserReport(show, data, episode, context));
  }

  /**
   * The caller's map receives channel and episode fields in place, which replace any same-named
   * keys it already had; a null episode adds nothing.
   */
  private static void sendUserReport(
      Show show, Map<String, Object> data, Episode episode, Context context) {
    putChannelFields(show, data);
    putEpisodeFields(episode, data);
    sendAnalyticsEvent(context, "userReport", data);
  }

  public static void logUserGeolocationUpdate(Context context) {
    getHandler(context).post(() -> sendUserGeolocationUpdate(context));
  }

  private static void sendUserGeolocationUpdate(Context context) {
    sendAnalyticsEvent(context, "userGeolocationUpdate", null);
  }

  public static void logUserShare(Context context, Show show, Episode episode, String by) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendUserShare(show, episode, by, context));
  }

  /**
   * Records whether the share badge and the share-instruction balloon are showing. Both are read
   * when the task runs on the background thread, not at the moment of the share.
   */
  private static void sendUserShare(Show show, Episode episode, String by, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    putEpisodeFields(episode, data);
    data.put("by", by);
    data.put("isBadgeShowing", AppPrefs.isShareBadgeShowing(context));
    data.put(
        "isHintShowing",
        BalloonManager.getInstance().isBalloonShowing(BalloonManager.TYPE_SHARE_INSTRUCTION));
    sendAnalyticsEvent(context, "userShare", data);
  }

  public static void logUserShareTitle(Context context, String title, boolean isHintShowing) {
    getHandler(context).post(() -> sendUserShareTitle(title, isHintShowing, context));
  }

  /**
   * Shares the userShare event name with sendUserShare but carries a title and a caller-supplied
   * hint flag instead of channel and episode fields.
   */
  private static void sendUserShareTitle(String title, boolean isHintShowing, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("title", title);
    data.put("isHintShowing", isHintShowing);
    sendAnalyticsEvent(context, "userShare", data);
  }

  public static void logCommentAdd(
      Context context, Show show, Episode episode, String content, String threadType) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendCommentAdd(content, threadType, show, episode, context));
  }

  /**
   * Sends the full comment text and thread type together with channel, episode and device fields.
   */
  private static void sendCommentAdd(
      String content, String threadType, Show show, Episode episode, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("comment", content);
    data.put("commentThreadType", threadType);
    putChannelFields(show, data);
    putEpisodeFields(episode, data);
    putDeviceFields(data);
    sendAnalyticsEvent(context, "commentAdd", data);
  }

  public static void logInlinePlayModeSelect(Context context, String mode) {
    getHandler(context).post(() -> sendInlinePlayModeSelect(mode, context));
  }

  private static void sendInlinePlayModeSelect(String mode, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("mode", mode);
    sendAnalyticsEvent(context, "inlinePlayModeSelect", data);
  }

  public static void logCommentReply(
      Context context,
      Show show,
      Episode episode,
      String content,
      String threadType,
      String id,
      String name) {
    if (show == null) {
      return;
    }
    getHandler(context)
        .post(() -> sendCommentReply(content, threadType, id, name, show, episode, context));
  }

  /**
   * Sends the same fields as sendCommentAdd plus the id and name of the comment being replied to,
   * under replyTo and replyToUser.
   */
  private static void sendCommentReply(
      String content,
      String threadType,
      String id,
      String name,
      Show show,
      Episode episode,
      Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("comment", content);
    data.put("commentThreadType", threadType);
    data.put("replyTo", id);
    data.put("replyToUser", name);
    putChannelFields(show, data);
    putEpisodeFields(episode, data);
    putDeviceFields(data);
    sendAnalyticsEvent(context, "commentReply", data);
  }

  public static void logCommentReport(
      Context context, String by, String threadId, String commentId, String msg) {
    getHandler(context).post(() -> sendCommentReport(by, threadId, commentId, msg, context));
  }

  /**
   * threadId and commentId go under uuid and messageId, and reason is added only when msg is
   * non-null and non-empty.
   */
  private static void sendCommentReport(
      String by, String threadId, String commentId, String msg, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("type", by);
    data.put("uuid", threadId);
    data.put("messageId", commentId);
    if (msg != null && !msg.isEmpty()) {
      data.put("reason", msg);
    }
    sendAnalyticsEvent(context, "commentReport", data);
  }

  public static void logCommentSendFail(Context context, String message) {
    getHandler(context).post(() -> sendCommentSendFail(message, context));
  }

  /**
   * Sends the failed response body text as given, under responseBody.
   */
  private static void sendCommentSendFail(String message, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("responseBody", message);
    sendAnalyticsEvent(context, "commentSendFail", data);
  }

  public static void logFavoriteAdd(Context context, Show show, String by) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendFavoriteAdd(show, by, context));
  }

  /**
   * Sends the show's channel fields together with by, which is passed through as given.
   */
  private static void sendFavoriteAdd(Show show, String by, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    data.put("by", by);
    sendAnalyticsEvent(context, "favoriteAdd", data);
  }

  public static void logFavoriteRemove(Context context, Show show) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendFavoriteRemove(show, context));
  }

  private static void sendFavoriteRemove(Show show, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    sendAnalyticsEvent(context, "favoriteRemove", data);
  }

  public static void logLiveReminderSet(Context context, Show show, String by) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendLiveReminderSet(show, by, context));
  }

  private static void sendLiveReminderSet(Show show, String by, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    data.put("by", by);
    sendAnalyticsEvent(context, "liveReminderSet", data);
  }

  public static void logLiveReminderCancel(Context context, Show show) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendLiveReminderCancel(show, context));
  }

  private static void sendLiveReminderCancel(Show show, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    sendAnalyticsEvent(context, "liveReminderCancel", data);
  }

  /**
   * A null interest, or one with no keys, is dropped before anything is posted.
   */
  public static void logInterestAdd(Context context, JSONObject interest, String by) {
    if (interest == null || interest.length() == 0) {
      return;
    }
    getHandler(context).post(() -> sendInterestAdd(interest, by, context));
  }

  /**
   * Reads _id, country and ref with optString, so a missing field is sent as optString's default
   * value rather than being left out.
   */
  private static void sendInterestAdd(JSONObject interest, String by, Context context) {

    Map<String, Object> data = new ArrayMap<>();
    data.put("interestId", interest.optString("_id"));
    data.put("country", interest.optString("country"));
    data.put("ref", interest.optString("ref"));
    data.put("by", by);
    sendAnalyticsEvent(context, "interestAdd", data);
  }

  public static void logInterestRemove(Context context, JSONObject interest) {
    if (interest == null || interest.length() == 0) {
      return;
    }
    getHandler(context).post(() -> sendInterestRemove(interest, context));
  }

  private static void sendInterestRemove(JSONObject interest, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("interestId", interest.optString("_id"));
    data.put("country", interest.optString("country"));
    data.put("ref", interest.optString("ref"));
    sendAnalyticsEvent(context, "interestRemove", data);
  }

  public static void logChannelPlay(Context context, Show show, boolean isUserClick) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendChannelPlay(show, isUserClick, context));
  }

  /**
   * Device fields and the userClick flag are added after the show's channel fields.
   */
  private static void sendChannelPlay(Show show, boolean isUserClick, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    putDeviceFields(data);
    data.put("userClick", isUserClick);
    // The instanceof check lets this run with any Context; a different context, or a MainPage with
    // no current trace, simply leaves out the page fields.
    if (context instanceof MainPage) {
      TabTrace trace = ((MainPage) context).getCurrentTabTrace();
      if (trace != null) {
        // These tab and tabPage values are put after putChannelFields, so they replace the ones
        // copied from show.trace.
        data.put("tab", trace.tab);
        data.put("tabPage", trace.tabPage);
        data.put("pageType", trace.from);
        data.put("pageInfo", trace.extraJson.toString());
      }
    }
    sendAnalyticsEvent(context, "channelPlay", data);
  }

  public static void logChannelEnd(Context context, Show show, int minutes, boolean isUserClick) {
    if (show == null) {
      return;
    }
    getHandler(context).post(() -> sendChannelEnd(show, minutes, isUserClick, context));
  }

  /**
   * minutes is sent under the key minute. Page fields follow the same MainPage trace rule as
   * channelPlay, but no device fields are added.
   */
  private static void sendChannelEnd(
      Show show, int minutes, boolean isUserClick, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    data.put("minute", minutes);
    data.put("userClick", isUserClick);
    if (context instanceof MainPage) {
      TabTrace trace = ((MainPage) context).getCurrentTabTrace();
      if (trace != null) {
        data.put("tab", trace.tab);
        data.put("tabPage", trace.tabPage);
        data.put("pageType", trace.from);
        data.put("pageInfo", trace.extraJson.toString());
      }
    }
    sendAnalyticsEvent(context, "channelEnd", data);
  }

  /**
   * A null episode returns before posting. The send method declares isStuck before startPlayingAt,
   * the reverse of this method's order, and the call follows that order.
   */
  public static void logExternalLinkEnd(
      Context context, Episode meta, int playTime, int bufferTime, int startPlayingAt, int isStuck) {
    if (meta == null) {
      return;
    }
    getHandler(context)
        .post(() -> sendExternalLinkEnd(meta, context, playTime, bufferTime, isStuck, startPlayingAt));
  }

  private static void sendExternalLinkEnd(
      Episode meta, Context context, int playTime, int bufferTime, int isStuck, int startPlayingAt) {
    Map<String, Object> data = new ArrayMap<>();
    // The episode fields go in first; the trace, device and playback values are added after them.
    putEpisodeFields(meta, data);
    if (context instanceof MainPage) {
      TabTrace trace = ((MainPage) context).getCurrentTabTrace();
      if (trace != null) {
        data.put("tab", trace.tab);
        data.put("tabPage", trace.tabPage);
        data.put("pageType", trace.from);
        data.put("pageInfo", trace.extraJson.toString());
      }
    }

    putDeviceFields(data);

    // meta.id2 is sent as link, apart from the episodeRef that putEpisodeFields takes from
    // meta.id.
    data.put("link", meta.id2);
    // playTime is sent as time, bufferTime as playingTime and isStuck as stuckTimes.
    data.put("time", playTime);
    data.put("playingTime", bufferTime);
    data.put("stuckTimes", isStuck);
    // -1 marks an unknown start position and leaves the key out; 0 or any other value is sent.
    if (startPlayingAt != -1) {
      data.put("startPlayingAt", startPlayingAt);
    }

    // Classifies the network that is active when the task runs: wifi, wwan for mobile data, and
    // unknown when no network is active or another transport is in use.
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      data.put("networkStatus", "wifi");
    } else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
      data.put("networkStatus", "wwan");
    } else {
      data.put("networkStatus", "unknown");
    }

    // Reads the runtime's default HTTP user agent from the http.agent system property.
    data.put("browserVersion", System.getProperty("http.agent"));

    sendAnalyticsEvent(context, "externalLinkEnd", data);
  }

  /**
   * Unlike logChannelPlay there is no null check here; a null show or episode simply adds no
   * channel or episode fields.
   */
  public static void logChannelHeartbeat(
      Context context, Show show, Episode episode, int minute, String type) {
    getHandler(context).post(() -> sendChannelHeartbeat(show, episode, minute, type, context));
  }

  private static void sendChannelHeartbeat(
      Show show, Episode episode, int minute, String type, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    putEpisodeFields(episode, data);
    data.put("minute", minute);
    // type is put after putChannelFields, so a non-empty type replaces the show type stored under
    // the same key, and an empty one leaves the show type in place. type has to be non-null
    // because isEmpty is called on it.
    if (!type.isEmpty()) {
      data.put("type", type);
    }
    if (context instanceof MainPage) {
      TabTrace trace = ((MainPage) context).getCurrentTabTrace();
      if (trace != null) {
        data.put("tab", trace.tab);
        data.put("tabPage", trace.tabPage);
        data.put("pageType", trace.from);
        data.put("pageInfo", trace.extraJson.toString());
      }
    }
    sendAnalyticsEvent(context, "channelHeartbeat", data);
  }

  public static void logEpisodePlay(
      Context context, Show show, Episode episode, boolean isUserClick) {
    getHandler(context).post(() -> sendEpisodePlay(show, episode, isUserClick, context));
  }

  /**
   * Builds channel and episode fields, the userClick flag and, under the MainPage trace rule, the
   * page fields.
   */
  private static void sendEpisodePlay(
      Show show, Episode episode, boolean isUserClick, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    putEpisodeFields(episode, data);
    data.put("userClick", isUserClick);
    if (context instanceof MainPage) {
      TabTrace trace = ((MainPage) context).getCurrentTabTrace();
      if (trace != null) {
        data.put("tab", trace.tab);
        data.put("tabPage", trace.tabPage);
        data.put("pageType", trace.from);
        data.put("pageInfo", trace.extraJson.toString());
      }
    }
    sendAnalyticsEvent(context, "episodePlay", data);
  }

  public static void logAppLaunch(Context context) {
    getHandler(context).post(() -> sendAppLaunch(context));
  }

  /**
   * Records whether the enterApp ad placement is enabled when the task runs.
   */
  private static void sendAppLaunch(Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("isEnterAppAdEnabled", AdConfig.isAdEnabled(context, "enterApp"));
    sendAnalyticsEvent(context, "appLaunch", data);
  }

  public static void logAppOpen(Context context, long timestamp) {
    getHandler(context).post(() -> sendAppOpen(timestamp, context));
  }

  /**
   * After the appOpen event, works out whole days since first launch and sends an extra milestone
   * event on days 1, 3 and 7. The stored first-launch time is compared in seconds: 302400 seconds
   * later gives 3, so appOpenOnDay3 is sent. Every open during that day sends the milestone again,
   * because nothing here records that it was already sent.
   */
  private static void sendAppOpen(long timestamp, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("timestamp", timestamp);
    sendAnalyticsEvent(context, "appOpen", data);
    // Math.max clamps a negative difference, such as one from a clock set before the first launch,
    // to day 0, which sends no milestone.
    int day =
        Math.max(
            0,
            (int) ((System.currentTimeMillis() / 1000L - AppPrefs.getFirstLaunchTime(context))
                / 86400L));
    if (day == 1) {
      sendAnalyticsEvent(context, "appOpenOnDay1", null);
    } else if (day == 3) {
      sendAnalyticsEvent(context, "appOpenOnDay3", null);
    } else if (day == 7) {
      sendAnalyticsEvent(context, "appOpenOnDay7", null);
    }
  }

  public static void logAppClose(
      Context context, long timestamp, long appInterval, int castFound) {
    getHandler(context).post(() -> sendAppClose(timestamp, appInterval, castFound, context));
  }

  /**
   * castFound is sent both as a count and as a flag that is true for 1 or more, so a count of 0
   * gives false.
   */
  private static void sendAppClose(
      long timestamp, long appInterval, int castFound, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("timestamp", timestamp);
    data.put("time", appInterval);
    data.put("castDeviceFoundCount", castFound);
    data.put("isCastDeviceFound", castFound > 0);
    sendAnalyticsEvent(context, "appClose", data);
  }

  public static void logScreenMirror(Context context, Show show, Episode episode) {
    getHandler(context).post(() -> sendScreenMirror(show, episode, context));
  }

  /**
   * Both show and episode are optional here. Each absent one just leaves out its fields, and the
   * event is sent even when both are null.
   */
  private static void sendScreenMirror(Show show, Episode episode, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    if (show != null) {
      putChannelFields(show, data);
    }
    if (episode != null) {
      putEpisodeFields(episode, data);
    }
    sendAnalyticsEvent(context, "screenMirror", data);
  }

  public static void logUserEvents(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendUserEvents(context, data));
  }

  private static void sendUserEvents(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "userEvents", data);
  }

  public static void logInstructionSkipButtonClick(Context context) {
    getHandler(context).post(() -> sendInstructionSkipButtonClick(context));
  }

  private static void sendInstructionSkipButtonClick(Context context) {
    sendAnalyticsEvent(context, "instructionSkipButtonClick", null);
  }

  public static void logChannelRecommend(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendChannelRecommend(context, data));
  }

  private static void sendChannelRecommend(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "channelRecommend", data);
  }

  public static void logPlayBtnClick(Context context, String from, String mainTitle) {
    getHandler(context).post(() -> sendPlayBtnClick(from, mainTitle, context));
  }

  private static void sendPlayBtnClick(String from, String mainTitle, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("from", from);
    data.put("mainTitle", mainTitle);
    sendAnalyticsEvent(context, "playBtnClick", data);
  }

  public static void logEventEarnPoints(Context context, String action) {
    getHandler(context).post(() -> sendEventEarnPoints(action, context));
  }

  private static void sendEventEarnPoints(String action, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("action", action);
    sendAnalyticsEvent(context, "eventEarnPoints", data);
  }

  public static void logRedirectInfoItemClick(
      Context context, String mainTitle, String userAction) {
    getHandler(context).post(() -> sendRedirectInfoItemClick(mainTitle, userAction, context));
  }

  private static void sendRedirectInfoItemClick(
      String mainTitle, String userAction, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("mainTitle", mainTitle);
    data.put("userAction", userAction);
    sendAnalyticsEvent(context, "redirectInfoItemClick", data);
  }

  public static void logProgramListLiveReminderSet(Context context, Show show) {
    getHandler(context).post(() -> sendProgramListLiveReminderSet(show, context));
  }

  /**
   * A null show gives inAppAvailable false and no channel fields; otherwise inAppAvailable is true
   * and the channel fields follow.
   */
  private static void sendProgramListLiveReminderSet(Show show, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    if (show == null) {
      data.put("inAppAvailable", false);
    } else {
      data.put("inAppAvailable", true);
      putChannelFields(show, data);
    }

    sendAnalyticsEvent(context, "programListLiveReminderSet", data);
  }

  public static void logProgramListLiveReminderCancel(Context context, Show show) {
    getHandler(context).post(() -> sendProgramListLiveReminderCancel(show, context));
  }

  /**
   * Builds the same fields as the set event and sends them under the cancel event name.
   */
  private static void sendProgramListLiveReminderCancel(Show show, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    if (show == null) {
      data.put("inAppAvailable", false);
    } else {
      data.put("inAppAvailable", true);
      putChannelFields(show, data);
    }
    sendAnalyticsEvent(context, "programListLiveReminderCancel", data);
  }

  public static void logMapOpen(
      Context context, String channelId, String mainTitle, String userAction) {
    getHandler(context).post(() -> sendMapOpen(channelId, mainTitle, userAction, context));
  }

  /**
   * userAction is sent under the key by, beside channelId and mainTitle.
   */
  private static void sendMapOpen(
      String channelId, String mainTitle, String userAction, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("channelId", channelId);
    data.put("mainTitle", mainTitle);
    data.put("by", userAction);
    sendAnalyticsEvent(context, "mapOpen", data);
  }

  public static void logRemotePushOpen(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendRemotePushOpen(context, data));
  }

  /**
   * The push open and receive events pass the caller's map through unchanged, so only the event
   * name tells remote, local and saved pushes apart.
   */
  private static void sendRemotePushOpen(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "remotePushOpen", data);
  }

  public static void logRemotePushReceive(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendRemotePushReceive(context, data));
  }

  private static void sendRemotePushReceive(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "remotePushReceive", data);
  }

  public static void logLocalPushOpen(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendLocalPushOpen(context, data));
  }

  private static void sendLocalPushOpen(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "localPushOpen", data);
  }

  public static void logLocalPushReceive(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendLocalPushReceive(context, data));
  }

  private static void sendLocalPushReceive(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "localPushReceive", data);
  }

  public static void logSavedPushOpen(Context context, Map<String, Object> data) {
    getHandler(context).post(() -> sendSavedPushOpen(context, data));
  }

  private static void sendSavedPushOpen(Context context, Map<String, Object> data) {
    sendAnalyticsEvent(context, "savedPushOpen", data);
  }

  public static void logStoreRatingImpression(Context context, String trigger, int star) {
    getHandler(context).post(() -> sendStoreRatingImpression(context, trigger, star));
  }

  /**
   * The trigger condition comes from the stored rating state, read when the task runs; star is
   * left out when it is -1.
   */
  private static void sendStoreRatingImpression(Context context, String trigger, int star) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("triggerCondition", RatingPrompt.loadRatingState(context).optString("condition"));
    data.put("trigger", trigger);
    if (star != -1) data.put("star", star);
    sendAnalyticsEvent(context, "storeRatingImpression", data);
  }

  public static void logStoreRatingReaction(Context context, String trigger, String reaction) {
    getHandler(context).post(() -> sendStoreRatingReaction(context, trigger, reaction));
  }

  /**
   * Sends the stored trigger condition with the caller's trigger and reaction strings.
   */
  private static void sendStoreRatingReaction(Context context, String trigger, String reaction) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("triggerCondition", RatingPrompt.loadRatingState(context).optString("condition"));
    data.put("trigger", trigger);
    data.put("reaction", reaction);
    sendAnalyticsEvent(context, "storeRatingReaction", data);
  }

  public static void logFeedback(
      Context context, String problemCode, String problemName, String email, String content) {
    getHandler(context)
        .post(() -> sendFeedback(problemCode, problemName, email, content, context));
  }

  /**
   * Sends the problem code, problem name, email and free-text comments as given.
   */
  private static void sendFeedback(
      String problemCode, String problemName, String email, String content, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("problemCode", problemCode);
    data.put("problemName", problemName);
    data.put("email", email);
    data.put("comments", content);
    sendAnalyticsEvent(context, "feedback", data);
  }

  public static void logSchemeDialogImpression(Context context) {
    getHandler(context).post(() -> sendSchemeDialogImpression(context));
  }

  private static void sendSchemeDialogImpression(Context context) {
    sendAnalyticsEvent(context, "schemeDialogImpression", null);
  }

  public static void logSchemeDialogReaction(Context context, String reaction) {
    getHandler(context).post(() -> sendSchemeDialogReaction(reaction, context));
  }

  private static void sendSchemeDialogReaction(String reaction, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("reaction", reaction);
    sendAnalyticsEvent(context, "schemeDialogReaction", data);
  }

  public static void logInAppReviewImpression(Context context) {
    getHandler(context).post(() -> sendInAppReviewImpression(context));
  }

  private static void sendInAppReviewImpression(Context context) {
    sendAnalyticsEvent(context, "inAppReviewImpression", null);
  }

  public static void logPlayerOpen(Context context) {
    getHandler(context).post(() -> sendPlayerOpen(context));
  }

  private static void sendPlayerOpen(Context context) {
    sendAnalyticsEvent(context, "playerOpen", null);
  }

  public static void logPlayerClose(Context context) {
    getHandler(context).post(() -> sendPlayerClose(context));
  }

  private static void sendPlayerClose(Context context) {
    sendAnalyticsEvent(context, "playerClose", null);
  }

  public static void logPlaybackIssueViewImpression(Context context, Show show, Episode episode) {
    getHandler(context).post(() -> sendPlaybackIssueViewImpression(show, episode, context));
  }

  private static void sendPlaybackIssueViewImpression(
      Show show, Episode episode, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    putEpisodeFields(episode, data);
    sendAnalyticsEvent(context, "playbackIssueViewImpression", data);
  }

  public static void logPlaybackIssueViewClick(Context context, Show show, Episode episode) {
    getHandler(context).post(() -> sendPlaybackIssueViewClick(show, episode, context));
  }

  private static void sendPlaybackIssueViewClick(Show show, Episode episode, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    putChannelFields(show, data);
    putEpisodeFields(episode, data);
    sendAnalyticsEvent(context, "playbackIssueViewClick", data);
  }

  public static void logGoogleHomeButtonClick(Context context, Boolean shouldShow) {
    getHandler(context).post(() -> sendGoogleHomeButtonClick(shouldShow, context));
  }

  /**
   * shouldShow is a boxed Boolean, so a null value is put into the map as null.
   */
  private static void sendGoogleHomeButtonClick(Boolean shouldShow, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("shouldShow", shouldShow);
    sendAnalyticsEvent(context, "googleHomeButtonClick", data);
  }

  public static void logEmptyFavoriteButtonClick(Context context, String tabPage) {
    getHandler(context).post(() -> sendEmptyFavoriteButtonClick(tabPage, context));
  }

  private static void sendEmptyFavoriteButtonClick(String tabPage, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("tabPage", tabPage);
    sendAnalyticsEvent(context, "emptyFavoriteButtonClick", data);
  }

  public static void logFenneTiaParticipate(Context context, int times) {
    getHandler(context).post(() -> sendFenneTiaParticipate(times, context));
  }

  /**
   * The given count is sent under participatedTimes.
   */
  private static void sendFenneTiaParticipate(int times, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("participatedTimes", times);
    sendAnalyticsEvent(context, "fenneTiaParticipate", data);
  }

  public static void logFenneTiaAdImpression(Context context) {
    getHandler(context).post(() -> sendFenneTiaAdImpression(context));
  }

  private static void sendFenneTiaAdImpression(Context context) {
    sendAnalyticsEvent(context, "fenneTiaAdImpression", null);
  }

  public static void logFenneTiaAdClick(Context context) {
    getHandler(context).post(() -> sendFenneTiaAdClick(context));
  }

  private static void sendFenneTiaAdClick(Context context) {
    sendAnalyticsEvent(context, "fenneTiaAdClick", null);
  }

  public static void logAppRequestToShowAd(
      Context context, String adTiming, Map<String, Object> data) {
    getHandler(context).post(() -> sendAppRequestToShowAd(data, adTiming, context));
  }

  /**
   * A null map is replaced by a new one, while a non-null map is the caller's own and gets
   * adTiming added in place, replacing any adTiming it already held.
   */
  private static void sendAppRequestToShowAd(
      Map<String, Object> data, String adTiming, Context context) {
    if (data == null) {
      data = new ArrayMap<>();
    }
    data.put("adTiming", adTiming);
    sendAnalyticsEvent(context, "appRequestToShowAd", data);
  }

  public static void logAdRequest(
      Context context, String adType, String adTiming, String networkType, String campaignId) {
    getHandler(context)
        .post(() -> sendAdRequest(adType, adTiming, networkType, campaignId, context));
  }

  /**
   * networkType is stored under adUnitId and campaignId under adNetwork; the other ad events below
   * use the same key mapping.
   */
  private static void sendAdRequest(
      String adType, String adTiming, String networkType, String campaignId, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("adType", adType);
    data.put("adTiming", adTiming);
    data.put("adUnitId", networkType);
    data.put("adNetwork", campaignId);
    sendAnalyticsEvent(context, "adRequest", data);
  }

  public static void logAdReady(
      Context context,
      String adType,
      String adTiming,
      String networkType,
      String campaignId,
      float adPrice) {
    getHandler(context)
        .post(() -> sendAdReady(adType, adTiming, networkType, campaignId, adPrice, context));
  }

  /**
   * adPrice is a float and is boxed into the map as a Float.
   */
  private static void sendAdReady(
      String adType,
      String adTiming,
      String networkType,
      String campaignId,
      float adPrice,
      Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("adType", adType);
    data.put("adTiming", adTiming);
    data.put("adUnitId", networkType);
    data.put("adNetwork", campaignId);
    data.put("adPrice", adPrice);
    sendAnalyticsEvent(context, "adReady", data);
  }

  public static void logAdFail(
      Context context,
      String adType,
      String adTiming,
      String networkType,
      String campaignId,
      String error) {
    getHandler(context)
        .post(() -> sendAdFail(adType, adTiming, networkType, campaignId, error, context));
  }

  /**
   * The error text is sent under adError, beside the usual ad type, timing, unit and network
   * fields.
   */
  private static void sendAdFail(
      String adType,
      String adTiming,
      String networkType,
      String campaignId,
      String error,
      Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("adType", adType);
    data.put("adTiming", adTiming);
    data.put("adUnitId", networkType);
    data.put("adNetwork", campaignId);
    data.put("adError", error);
    sendAnalyticsEvent(context, "adFail", data);
  }

  public static void logAdExpire(
      Context context, String adType, String adTiming, String networkType, String campaignId) {
    getHandler(context)
        .post(() -> sendAdExpire(adType, adTiming, networkType, campaignId, context));
  }

  private static void sendAdExpire(
      String adType, String adTiming, String networkType, String campaignId, Context context) {
    Map<String, Object> data = new ArrayMap<>();
    data.put("adType", adType);
    data.put("adTiming", adTiming);
    data.put("adUnitId", networkType);
    data.put("adNetwork", campaignId);
    sendAnalyticsEvent(context, "adExpire", data);
  }

  public static void logAdImpression(
      Context context,
      String adType,
      String adTiming,
      String networkType,
      String campaignId,
      float adPrice,
      Map<String, Object> data) {
    getHandler(context)
        .post(
            () -> sendAdImpression(data, adType, adTiming, networkType, campaignId, adPrice, context));
  }

  /**
   * As in sendAppRequestToShowAd, a null map is replaced with a new one; otherwise the caller's
   * map receives the ad fields and they replace any same-named keys.
   */
  private static void sendAdImpression(
      Map<String, Object> data,
      String adType,
      String adTiming,
      String networkType,
      String campaignId,
      float adPrice,
      Context context) {
    if (data == null) {
      data = new ArrayMap<>();
    }
    data.put("adType", adType);
    data.put("adTiming", adTiming);
    data.put("adUnitId", networkType);
    data.put("adNetwork", campaignId);
    data.put("adPrice", adPrice);
    sendAnalyticsEvent(context, "adImpression", data);
  }

  public static void logAdClick(
      Context context,
      String adType,
      String adTiming,
      String networkType,
      String campaignId,
      float adPrice,
      Map<String, Object> data) {
    getHandler(context)
        .post(
            () -> sendAdClick(data, adType, adTiming, networkType, campaignId, adPrice, context));
  }

  /**
   * Builds the same fields as sendAdImpression and sends them under the adClick event name.
   */
  private static void sendAdClick(
      Map<String, Object> data,
      String adType,
      String adTiming,
      String networkType,
      String campaignId,
      float adPrice,
      Context context) {
    if (data == null) {
      data = new ArrayMap<>();
    }
    data.put("adType", adType);
    data.put("adTiming", adTiming);
    data.put("adUnitId", networkType);
    data.put("adNetwork", campaignId);
    data.put("adPrice", adPrice);
    sendAnalyticsEvent(context, "adClick", data);
  }

  /**
   * Delivers one event to each sink in turn: an HTTP POST to the collection endpoint, then Flurry,
   * then Firebase, then the Facebook logger. Every send method reaches it from a task on the
   * handler thread, so all its preference reads happen off the caller's thread.
   */
  private static void sendAnalyticsEvent(Context context, String eventName, Map<String, Object> data) {
    // Device dimensions and geolocation are loaded again for every event rather than cached.
    JSONObject display = TabSettings.loadDeviceDimensions(context);
    JSONObject location = AppPrefs.getGeolocation(context);
    // Joins the country and region codes with an underscore, so US and CA give US_CA; a missing
    // code leaves its side blank, as in US_.
    String geolocation = location.optString("country_code") + "_" + location.optString("region_code");
    // The event name is the last path segment, and the common app, device and user values go into
    // the query string. num_appVersion and appVer both carry getMinAppVersion, and mobile is the
    // constant 2.
    String uri = ServerOrigin.apply("https://l.analytics.example/tvapp/") + eventName + "?"
        + "mobile=" + 2
        + "&num_appVersion=" + AppUtils.getMinAppVersion()
        + "&appVer=" + AppUtils.getMinAppVersion()
        + "&appId=" + "live.free.tv"
        + "&uuid=" + AppPrefs.getUniqueUuid(context)
        + "&deviceId=" + AppUtils.getDeviceId(context)
        + "&locale=" + AppPrefs.getLocale(context)
        + "&timeZone=" + TimeZone.getDefault().getID()
        + "&num_firstLaunch=" + AppPrefs.getFirstLaunchTime(context)
        + "&num_firstLaunchVersion=" + AppPrefs.getFirstLaunchVersion(context)
        + "&num_sessionCount=" + AppPrefs.getSessionCount(context)
        + "&androidSdkVersion=" + Build.VERSION.SDK_INT
        + "&num_deviceWidth=" + display.optInt("width")
        + "&num_deviceHeight=" + display.optInt("height")
        + "&num_deviceSize=" + display.optDouble("diagonalInches")
        + "&num_onDay=" + AppUtils.getDaysSinceInstall(context)
        + "&userMode=" + AppUtils.getAbTestGroup(context)
        + "&groupId=" + AppPrefs.getGroupId(context)
        + "&adGroupId=" + AppPrefs.getAdGroupId(context)
        + "&geolocation=" + geolocation
        + "&userGender=" + AppPrefs.getUserGender(context)
        + "&userBirthYear=" + AppPrefs.getUserBirthYear(context);

    // The event map becomes the JSON body, and groups is then added to it, so an event field named
    // groups would be replaced.
    JSONObject jsonData = AppUtils.mapToJson(data);
    try {
      jsonData.put("groups", AppPrefs.getGroups(context));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // No callback is passed, so the response is not looked at here.
    ApiClient.postJson(uri, jsonData, null);

    try {
      // Flurry receives only the event name with fixed appId and appVer values, not the event
      // fields, and only while a Flurry session is active.
      if (FlurryAgent.isSessionActive()) {
        Map<String, String> params = new ArrayMap<>();
        params.put("appId", "live.free.tv");
        params.put("appVer", "869");
        FlurryAgent.logEvent(eventName, params);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Bundle params;
    // With no map, Firebase gets a null bundle and the Facebook logger gets a new bundle holding
    // just onDay, groupId and adGroupId.
    if (data == null) {
      params = null;
      try {
        // Each SDK call sits in its own try block, so an exception from one sink does not stop the
        // ones after it.
        if (firebaseAnalytics != null) {
          firebaseAnalytics.logEvent(eventName, params);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (appEventsLogger != null) {
          Bundle ad = new Bundle();
          ad.putString("onDay", String.valueOf(AppUtils.getDaysSinceInstall(context)));
          ad.putString("groupId", AppPrefs.getGroupId(context));
          ad.putString("adGroupId", AppPrefs.getAdGroupId(context));
          appEventsLogger.logEvent(eventName, ad);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // One bundle converted from the map is shared by both SDKs.
      params = AppUtils.mapToBundle(data);
      try {
        if (firebaseAnalytics != null) {
          firebaseAnalytics.logEvent(eventName, params);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (appEventsLogger != null) {
          // These three keys are put into the shared bundle only after the Firebase call has been
          // made. Moving them above it would change the bundle handed to Firebase, and they
          // replace any event fields with the same names.
          params.putString("onDay", String.valueOf(AppUtils.getDaysSinceInstall(context)));
          params.putString("groupId", AppPrefs.getGroupId(context));
          params.putString("adGroupId", AppPrefs.getAdGroupId(context));
          appEventsLogger.logEvent(eventName, params);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      new StringBuilder().append(eventName).append("/").append(data.toString());
    }
  }

  /**
   * Copies a show's identifying and tracing fields into the map and does nothing for a null show.
   * Order matters: itemPlay entries are copied after the fixed keys, so one named tab or from
   * replaces them. The category, section and recommend fields from meta come last.
   */
  private static void putChannelFields(Show show, Map<String, Object> data) {
    if (show == null) {
      return;
    }
    data.put("channelId", show.id);
    data.put("type", show.getType());
    data.put("ref", show.ref);
    data.put("mainTitle", show.getTitle());
    data.put("subTitle", show.subTitle);
    ContentItem.TraceInfo trace = show.trace;
    // show.trace is read without a null check, so any non-null show passed here needs a trace.
    data.put("launch", trace.launch);
    data.put("from", trace.from);
    data.put("tab", trace.tab);
    data.put("tabPage", trace.tabPage);
    // feedSource is sent in its string form, and only when it is present.
    if (trace.feedSource != null) {
      data.put("feedSource", trace.feedSource.toString());
    }
    if (trace.itemPlay != null) {
      JSONArray keys = trace.itemPlay.names();
      // names() returns null for an empty JSONObject, so an empty itemPlay adds no keys.
      for (int i = 0; keys != null && i < keys.length(); i++) {
        String name = keys.optString(i);
        if (name != null) {
          // Every itemPlay value is sent as a string through optString, whatever its JSON type, so
          // a number 3 becomes 3 as text.
          data.put(name, trace.itemPlay.optString(name));
        }
      }
    }
    if (show.meta != null) {
      // Categories are flattened into numbered keys starting at 1: news and sports give
      // category1=news and category2=sports.
      JSONArray categories = show.meta.optJSONArray("category");
      if (categories != null) {
        for (int i = 0; i < categories.length(); i++) {
          data.put("category" + (i + 1), categories.optString(i));
        }
      }
      // section and recommend are added only when meta has them, so an absent key is left out
      // rather than sent blank.
      if (show.meta.has("section")) {
        data.put("section", show.meta.optString("section"));
      }
      if (show.meta.has("recommend")) {
        data.put("recommend", show.meta.optString("recommend"));
      }
    }
  }

  /**
   * Adds the episode's id, titles and source under episode-prefixed keys, and adds nothing for a
   * null episode.
   */
  private static void putEpisodeFields(Episode meta, Map<String, Object> data) {
    if (meta == null) {
      return;
    }
    data.put("episodeRef", meta.id);
    data.put("episodeTitle", meta.getTitle());
    data.put("episodeSubTitle", meta.subTitle);
    data.put("episodeSource", meta.source);
  }

  /**
   * Adds the OS API level and the device brand, manufacturer and model from Build constants, which
   * stay the same while the app runs.
   */
  private static void putDeviceFields(Map<String, Object> data) {
    data.put("deviceAndroidVersion", Build.VERSION.SDK_INT);
    data.put("deviceBrand", Build.BRAND);
    data.put("deviceManufacturer", Build.MANUFACTURER);
    data.put("deviceModel", Build.MODEL);
  }
}
