/*
 * Decides whether an incoming push may be shown, keeps a capped history and a resend cache,
 * displays notifications, schedules alarm broadcasts, and keeps Firebase Messaging topics and
 * OneSignal tags in line with user choices. Four static JSON caches (settings, user settings,
 * history and resend cache) are loaded lazily from internal files. Each cache is changed under its
 * own lock object and then written back by a task on one background HandlerThread, so saves run in
 * the order they were posted. handleIncomingPush must run before storePushAsync and showPush,
 * since it is what clears a push's display flag and sets blockReason.
 */
package live.free.tv.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.synelix.commonlib.CommonLibHelper;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import live.free.tv.InitActivity;
import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.AppChecker;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ChoiceItem;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardPointsApi;
import live.free.tv.services.events.CampaignInfoEvent;
import live.free.tv.services.events.DialogShownEvent;
import live.free.tv.services.events.HistoryChangedEvent;
import live.free.tv.services.events.RefreshEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.SettingsCache;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    /**
     * Created on first use by postToHandler; one thread runs every posted task in turn.
     */
    private static Handler handler;
    private static volatile PushManager instance;
    /**
     * Tag keys kept by subscribeCustomTags; any other key present on the device's OneSignal tags
     * is deleted.
     */
    private static List<String> reservedKeys = Arrays.asList("firstLaunch", "appId", "uuid", "groupId", "notificationEnable", "androidSdkVersion", "userPrefectureCode", "userZipCode", "developer");

    private static final Object settingsLock = new Object();
    /**
     * Null until getSettings loads it; each of the four caches below follows the same pattern of
     * lazy load, lock and asynchronous save.
     */
    private static JSONObject settings = null;

    private static final Object userSettingsLock = new Object();
    private static JSONObject userSettings = null;

    private static final Object historyLock = new Object();
    private static JSONArray history = null;

    private static final Object resendLock = new Object();
    private static JSONArray resendCache = null;

    /**
     * Tasks run one at a time in post order, so a save posted after an in-memory change writes
     * that change or a later state.
     */
    private static void postToHandler(Runnable runnable) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("PushUtilsHandlerThread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(runnable);
    }

    private PushManager() {
        // getInstance assigns instance only after this constructor returns, so the first
        // construction passes and any later one throws.
        if (instance != null) {
            //Prevent for reflection calls to create new instance
            throw new RuntimeException(
                    "Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Get singleton instance.
     *
     * @return {@link PushManager}
     */
    public static PushManager getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    //There is only one instance.
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public static boolean isNotificationEnabled(Context context) {
        return AppPrefs.getNotificationEnable(context);
    }

    /**
     * Push services are not used on Alco large-screen devices.
     *
     * @return {@link Boolean}
     */
    public static boolean isPushAllowed(Context context) {
        return !(Build.MANUFACTURER.equals("Alco") && AppUtils.isLargeScreen(context));
    }

    public static JSONArray getGroups(Context context) {
        // Reads settings.pushRefGroups.groups, an array of objects with an id and a pushRefs array
        // as read by isPushRefDisabled. Returns null when either level is missing.
        JSONObject groups = getSettings(context).optJSONObject("pushRefGroups");
        if (groups == null) { return null; }
        return groups.optJSONArray("groups");
    }

    private static JSONObject getOneSignalTags(Context context) {
        return getSettings(context).optJSONObject("onesignalTags");
    }

    public static JSONObject getUserGroups(Context context){
        // Maps a group id to an enabled flag. It returns an empty object rather than null, so
        // callers can query it directly.
        JSONObject groups = getUserSettings(context).optJSONObject("pushRefGroups");
        return groups == null ? new JSONObject() : groups;
    }

    public static JSONObject getBreakingNewsTopics(Context context){
        // Returns null when user settings lack breakingNewsTopics.
        return getUserSettings(context).optJSONObject("breakingNewsTopics");
    }

    public static boolean shouldShowUpdatePushDialog(Context context) {
        return getSettings(context).optBoolean("enableUpdatePushDialog");
    }

    public static JSONObject topicsToJson(List<ChoiceItem> topics) {
        // Maps each item id to its selected flag. A repeated id keeps the last item's value. A
        // null id makes put throw, which is logged, and that item is skipped.
        JSONObject json = new JSONObject();
        for (int i = 0; i < topics.size(); i++) {
            ChoiceItem item = topics.get(i);
            try {
                json.put(item.id, item.selected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static JSONObject topicsToJsonCopy(List<ChoiceItem> topics) {
        // Builds the same id-to-selected mapping as topicsToJson, in a new object on each call.
        JSONObject json = new JSONObject();
        for (int i = 0; i < topics.size(); i++) {
            ChoiceItem item = topics.get(i);
            try {
                json.put(item.id, item.selected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Returns a banner for the newest history entry, or null when history is empty, that entry is
     * already checked, or it is more than three hours old. markAllChecked runs before the age
     * test, so an old unchecked push is marked checked and will not produce a banner later either.
     * Example: a push stored 3 h 1 min ago passes the checked test, marks all history checked,
     * then returns null.
     */
    public View createLastPushView(final Context context, final Runnable onClose) {
        JSONArray arr = getHistory(context);
        // On an empty history the index is -1, and optJSONObject returns null for it.
        final JSONObject lastPush = arr.optJSONObject(arr.length() - 1);
        if (lastPush == null) { return null; }
        if (lastPush.optBoolean("isChecked")) { return null; }
        markAllChecked(context);
        // A missing time reads as 0, which is always more than three hours old.
        Long time = lastPush.optLong("time");
        if (System.currentTimeMillis() - time > 3 * 60 * 60 * 1000L) { return null; }
        final PushNotification notification = new PushNotification(context, lastPush);
        final View view = LayoutInflater.from(context).inflate(R.layout.last_push, null);
        TextView titleTv = view.findViewById(R.id.last_push_title_tv);
        TextView messageTv = view.findViewById(R.id.last_push_message_tv);
        ImageView closeIv = view.findViewById(R.id.last_push_close_iv);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose.run();
                TvAnalytics.logEvent(context, "lastPushViewClick", null);
                // Launch URIs with the app's own scheme are routed inside the app. Otherwise only
                // data with an iaaId triggers a fetch; other pushes do nothing beyond closing and
                // logging.
                if (notification.getLaunchUri().startsWith("mbfreetv")) {
                    SchemeRouter.handleUri(context, Uri.parse(notification.getLaunchUri()));
                } else {
                    if (notification.data != null) {
                        int iaaId = notification.data.optInt("iaaId", -1);
                        // context must be an Activity when the push carries an iaaId, or this cast
                        // throws.
                        if (iaaId != -1) { CommonLibHelper.fetchIaaById((Activity) context, iaaId, new CommonLibHelper.LinkWebViewClient() {
                            @Override
                            public void onReferrerFailed() {
                                // When the fetch by id reports a failed referrer, a cached item is
                                // loaded instead. Its client opens URLs in an external app when
                                // AppChecker can, and posts DialogShownEvent once a referrer
                                // arrives.
                                CommonLibHelper.LinkWebViewClient client = new CommonLibHelper.LinkWebViewClient() {
                                    @Override
                                    public boolean handleUrl(Activity activity, String url) {
                                        if (AppChecker.openWithApp(context, url)){
                                            CommonLibHelper.init();
                                            return true;
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onReferrerReceived(String referrer) {
                                        super.onReferrerReceived(referrer);
                                        EventBus.getDefault().post(new DialogShownEvent());
                                        TvAnalytics.logDialogShow(context, "iaa");
                                    }
                                };
                                CommonLibHelper.loadCachedIaa(context, client, true);
                            }
                        }); }
                    }
                }
                // The open is logged for every click, whichever branch above ran.
                Map<String, Object> map = notification.toMap();
                map.put("by", "lastPushView");
                TvAnalytics.logSavedPushOpen(context, map);
            }
        });
        AppUtils.setTextOrHide(notification.title, titleTv);
        AppUtils.setTextOrHide(notification.body, messageTv);
        // When one text view is hidden, the other gets up to two lines.
        if (titleTv.getVisibility() == View.GONE) {
            messageTv.setMaxLines(2);
        }
        if (messageTv.getVisibility() == View.GONE) {
            titleTv.setMaxLines(2);
        }
        closeIv.setOnClickListener(v -> onLastPushClose(onClose, context, v));
        TvAnalytics.logEvent(context, "lastPushViewImpression", null);
        return view;
    }

    private static void onLastPushClose(Runnable onClose, Context context, View v) {
        onClose.run();
        TvAnalytics.logEvent(context, "lastPushViewClose", null);
    }

    /**
     * True only when pushRef is listed in a group that the user has explicitly set to false;
     * groups absent from the user map count as enabled. Example: group {id:"news",
     * pushRefs:["a","b"]} with user groups {news:false} disables "b", but with {} it does not.
     */
    static boolean isPushRefDisabled(Context context, String pushRef) {
        if (pushRef == null || pushRef.isEmpty()) {
            return false;
        }
        JSONObject userGroups = getUserGroups(context);
        JSONArray groups = getGroups(context);
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                if (group == null) { continue; }
                String id = group.optString("id");
                if (id.isEmpty()) { continue; }
                // optBoolean defaults to true, so only an explicit false reaches the ref scan.
                if (userGroups.optBoolean(id, true)) { continue; }
                JSONArray refs = group.optJSONArray("pushRefs");
                if (refs != null) {
                    for (int j = 0; j < refs.length(); j++) {
                        if (pushRef.equals(refs.optString(j))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the checks in a fixed order; the first one that fails sets display to false and a
     * blockReason, then stops. It never sets display to true, so a push keeps its incoming value
     * when all checks pass. The VIP unlock, recent-push counting and campaign rewards happen
     * before the notification-switch, group and empty-content checks. Their effects therefore stay
     * even when one of those later checks blocks the push.
     */
    final void handleIncomingPush(Context context, PushNotification p) {
        JSONObject data = p.data;
        JSONObject settings = getSettings(context);
        if (data != null) {
            // Apply expire time if enabled
            if (settings.optBoolean("expireTimeEnable") &&
                    data.has("expireTimestamp") &&
                    System.currentTimeMillis() / 1000 > data.optLong("expireTimestamp")) {
                // expireTimestamp is in seconds. Example: now 5,000,500 ms is 5,000 s, so an
                // expireTimestamp of 4,999 blocks the push while 5,000 does not, since the test is
                // strictly greater.
                p.blockReason = "exceedExpireTime";
                p.display = false;
                return;
            }
            // Any push carrying check_retention is never shown, whatever the key's value.
            if (data.has("check_retention")) {
                p.blockReason = "checkRetention";
                p.display = false;
                return;
            }

            // Cancel existing push by cancel_tag
            if (data.has("cancel_tag") || data.has("cancel_push_id")) {
                // The cancel runs later on the handler thread, and the cancelling push itself is
                // never shown. An empty value here means cancelPushes ignores that criterion.
                final String cancel_tag = data.optString("cancel_tag");
                final String cancel_push_id = data.optString("cancel_push_id");
                PushManager manager = this;
                postToHandler(() -> manager.cancelPushes(context, cancel_tag, cancel_push_id));
                p.blockReason = "cancelPush";
                p.display = false;
                return;
            }

            // Upgrade user to VIP if set_user_is_vip is true
            if (data.has("set_user_is_vip")) {
                // The key's presence, whatever its value, unlocks VIP. An already-unlocked user
                // has the push blocked; otherwise the push goes on through the remaining checks.
                if (AppPrefs.isUnlock(context)) {
                    // already VIP
                    p.blockReason = "alreadyVip";
                    p.display = false;
                    return;
                }
                AppPrefs.setUnlock(context, true);
                // Notify UI to refresh
                EventBus.getDefault().post(new RefreshEvent());
            }
        }

        // Filter duplicate push message
        JSONArray pushes = getHistory(context);
        // Compares by pushId with every stored entry, so a push delivered again with the same id
        // is dropped.
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject j = pushes.optJSONObject(i);
            if (j == null) {continue;}
            PushNotification push = new PushNotification(context, j);
            if (push.pushId.equals(p.pushId)) {
                p.blockReason = "alreadyReceived";
                p.display = false;
                return;
            }
        }

        // Apply total and push ref connstrain if whiteLise is false
        if (data != null && !data.optBoolean("whiteList") ) {
            // The constraint maps push refs to a 24-hour limit, plus enable and an optional total.
            // The recent-push cache maps each ref to an array of millisecond timestamps.
            JSONObject constrain = settings.optJSONObject("pushRefConstraint");
            if (constrain != null && constrain.optBoolean("enable")) {
                // Filter the cache push that exceeds 24 hours
                int total = 0;
                String pushRef = data.optString("push_ref");
                long now = System.currentTimeMillis(), day_ago = now - 24 * 60 * 60 * 1000;
                Iterator<String> itr = constrain.keys();
                JSONObject recentCache = AppPrefs.getRecentPushCache(context);
                JSONObject filteredCache = new JSONObject();
                // Rebuilds the cache from only the keys named in the constraint, keeping
                // timestamps newer than 24 hours. A key with no array in the cache makes
                // getJSONArray throw, is logged and is left out. total sums the kept timestamps
                // over all keys.
                while (itr.hasNext()) {
                    final String key = itr.next();
                    if (key.equals("enable")) { continue; }
                    try {
                        JSONArray times = recentCache.getJSONArray(key);
                        JSONArray filtered = new JSONArray();
                        for (int i = 0; i < times.length(); i++) {
                            long t = times.getLong(i);
                            if (t > day_ago) {
                                filtered.put(t);
                            }
                        }
                        filteredCache.put(key, filtered);
                        total += filtered.length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The pruned cache is saved even if the push is blocked below. Example: constraint
                // {enable:true, total:5, news:2}, cache news [25 h ago, 1 h ago] and push_ref
                // news. news keeps [1 h ago] and total is 1. 5 <= 1 fails and 1 >= 2 fails, so now
                // is appended and the push passes. A second news push soon after has 2 >= 2 and is
                // blocked. Refs not named in the constraint are never counted or limited.
                AppPrefs.setRecentPushCache(context, filteredCache);

                // Apply constrain setting
                if (constrain.has(pushRef)) {
                    // Check if exceed total push constrain
                    if (constrain.has("total") && constrain.optInt("total") <= total) {
                        p.display = false;
                        p.blockReason = "exceedTotalPushConstraint";
                        // SettingsCache.flush runs on each exit from this block, whether the push
                        // is blocked or passes.
                        SettingsCache.flush(context, true);
                        return;
                    }
                    // Check if exceed push ref constrain
                    JSONArray times = filteredCache.optJSONArray(pushRef);
                    // A ref with no recent entries is recorded and allowed without comparing
                    // against its limit.
                    if (times == null) {
                        times = new JSONArray();
                        times.put(now);
                        try {
                            filteredCache.put(pushRef, times);
                            AppPrefs.setRecentPushCache(context, filteredCache);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // A non-numeric limit makes getInt throw; the exception is logged and
                            // the push is neither blocked nor recorded.
                            if (times.length() >= constrain.getInt(pushRef)) {
                                p.blockReason = "exceedPushRefConstraint";
                                p.display = false;
                                SettingsCache.flush(context, true);
                                return;
                            }
                            times.put(now);
                            filteredCache.put(pushRef, times);
                            AppPrefs.setRecentPushCache(context, filteredCache);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Commit if push passed.
                SettingsCache.flush(context, true);
            }
        }

        // Handle special referral rewards
        if (data != null) {
            String pushRef = data.optString("push_ref");

            // Refreshes points history and campaign info and records the referral mission with
            // status 1. It also cancels the pending reward alarm for request code 104, which
            // getRewardIntent maps to REWARD_INVITE_FRIEND. None of these campaign branches blocks
            // the push.
            if (pushRef.equals("gcc2025_referral_entered")) {
                RewardPointsApi.fetchPointsHistory(context);
                RewardPointsApi.fetchCampaignInfo(context, "gcc2025");
                PointsStore.getInstance();
                PointsStore.saveMissionStatus(context, PointsStore.gcc2025ReferralEnteredKey, 1);
                getInstance().cancelRewardNotification(context, 104);
            } else if (pushRef.equals("gcc2025_jackpot")) {
                RewardPointsApi.fetchPointsHistory(context);
                RewardPointsApi.fetchCampaignInfo(context, "gcc2025");
            } else if (pushRef.equals("gcc2025_limited_rewards")) {
                PointsStore.getInstance();
                // Holds PointsStore.LOCK across reading, changing and saving the points JSON.
                // startTime is stored in milliseconds, while displayTime is the raw string from
                // the push.
                synchronized (PointsStore.LOCK) {
                    JSONObject pointsInfo = PointsStore.getPointsJson(context);
                    JSONObject reward = new JSONObject();
                    try {
                        reward.put("merchandise", data.optString("merchandise"));
                        reward.put("image", data.optString("merchandise_image"));
                        reward.put("displayTime", data.optString("merchandise_display_ttl"));
                        reward.put("startTime", System.currentTimeMillis());
                        pointsInfo.put("limitedReward", reward);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PointsStore.savePointsJson(context);
                    EventBus.getDefault().post(new CampaignInfoEvent("gcc2025", null));
                }
            }
        }

        // Apply mb push if its category is mb_promotion
        if (p.category.equals("category_mb_promotion")) {
            // The push is blocked when either of two specific packages appears among installed
            // launcher apps.
            JSONObject apps = AppUtils.getInstalledLauncherApps(context);
            if (apps.has("mb32u.music.player.free.download") || apps.has("mbinc12.mb32b")) {
                p.blockReason = "mbInstalled";
                p.display = false;
                return;
            }
        }

        // Apply shouldDisplayPush
        if (!AppPrefs.getNotificationEnable(context)) {
            // The user's notification switch is checked only after the counting and reward steps
            // above.
            p.blockReason = "notificationDisabled";
            p.display = false;
            return;
        }

        // Uses the same push_ref as the constraint check; see isPushRefDisabled for the rule.
        if (data != null && isPushRefDisabled(context, data.optString("push_ref"))) {
            p.blockReason = "groupDisabled";
            p.display = false;
            return;
        }

        // Check for empty content
        String title = p.title, body = p.body;
        // Only a push with both title and body empty is blocked; as the last check, it needs no
        // return.
        if (title.isEmpty() && body.isEmpty()) {
            p.blockReason = "emptyPush";
            p.display = false;
        }
    }

    /**
     * storePush runs on the handler thread after every task posted before it.
     */
    final void storePushAsync(Context context, PushNotification p) {
        PushManager manager = this;
        postToHandler(() -> manager.storePush(p, context));
    }

    /**
     * Only pushes with display true enter history, and the resend cache too when received in the
     * background. Every push, shown or blocked, is logged as received.
     */
    private void storePush(PushNotification p, Context context) {
        if (p.display) {
            JSONArray all = getHistory(context);
            JSONArray pushes;
            synchronized (historyLock) {
                all.put(p.toJson());
                pushes = new JSONArray();
                // With collapse set, older entries whose collapseId equals the new push's are
                // dropped, and only the new push, appended last, keeps that id. Example: [A(c1),
                // B(c2)] plus a collapsing C(c1) gives [B, C].
                boolean collapse = p.data != null && p.data.optBoolean("collapse");
                // Keeps at most the newest 100 entries. For 105 entries i runs from 5 to 104. For
                // fewer than 100 entries, the negative starting indexes give null from
                // optJSONObject and are skipped.
                for (int i = all.length() - 100; i < all.length(); i++) {
                    JSONObject j = all.optJSONObject(i);
                    if (j == null) {continue;}
                    PushNotification push = new PushNotification(context, j);
                    if (collapse && i != all.length() - 1 && push.collapseId.equals(p.collapseId)) {
                        // Drop pushes sharing the collapse id
                        continue;
                    }
                    pushes.put(j);
                }
                // A new array replaces the cache, so a reference a caller got earlier from
                // getHistory still points at the old array.
                history = pushes;
            }
            PushManager manager = this;
            postToHandler(() -> manager.saveHistoryAfterStore(context));

            // Store to resending cache when the mode set to background
            if (!p.inForeground) {
                // resendPendingPush later shows only the newest entry of this cache.
                JSONArray resendCache = getResendCache(context);
                synchronized (resendLock) {
                    resendCache.put(p.toJson());
                }
                postToHandler(() -> manager.saveResendCacheAfterCancel(context));
            }
        }

        // enabled selects the remote or local receive event, and the event is logged for blocked
        // pushes too.
        if (p.enabled) {
            TvAnalytics.logRemotePushReceive(context, p.toMap());
        } else {
            TvAnalytics.logLocalPushReceive(context, p.toMap());
        }
    }

    /**
     * Returns the data's scheme when present, adding title, pushId and body to app open links.
     * Otherwise it builds a play link from the channel and video fields, with fallbacks. Returns
     * an empty string when data is null or neither channel nor default channel is given.
     */
    static String buildSchemeUrl(JSONObject data, PushNotification p) {
        if (data == null) { return ""; }
        String schemeRef = data.optString("scheme");
        if (!schemeRef.equals("")) {
            // Only links starting with this exact prefix get the extra parameters; other schemes
            // are returned unchanged.
            if (schemeRef.startsWith("mbfreetv://open?")) {
                schemeRef = AppUtils.appendQueryParam(schemeRef, "title", p.title);
                schemeRef = AppUtils.appendQueryParam(schemeRef, "pushId", p.pushId);
                schemeRef = AppUtils.appendQueryParam(schemeRef, "body", p.body);
            }
            return schemeRef;
        }
        // Example: data {default_channel_ref:"ch1", video:"v9"} gives channel ch1, video v9 and
        // videoSourceRef v9. videoTitle is the body, or the title when the body is empty.
        String channel = data.optString("channel");
        String video = data.optString("video");
        String country = data.optString("default_country"), vector  = data.optString("default_vector");
        String videoSource = data.optString("video_source"), videoSourceRef = data.optString("video_source_ref");
        String videoThumbnail = data.optString("video_thumbnail"), playingOrder = data.optString("playingOrder");

        // Fall back to default values
        if (channel.isEmpty()) {
            channel = data.optString("default_channel_ref");
            if (channel.isEmpty()) {
                return "";
            }
        }
        if (video.isEmpty()) {
            video = data.optString("default_video_id");
        }
        // Falls back to video after video's own fallback, so it may end up as default_video_id.
        if (videoSourceRef.isEmpty()) {
            videoSourceRef = video;
        }
        String videoTitle = p.body.isEmpty() ? p.title : p.body;
        if (videoThumbnail.isEmpty()) {
            videoThumbnail = p.image;
        }

        // Each call below is made even when its value is empty; AppUtils.appendQueryParam decides
        // how such values appear.
        String schemeUrl = "mbfreetv://play?";
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "channel", channel);
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "video", video);
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "country", country);
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "vector", vector);
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "playingOrder", playingOrder);
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "videoSource", videoSource);
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "videoSourceRef", videoSourceRef);
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "videoTitle", videoTitle);
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "videoThumbnail", videoThumbnail);
        if (data.optBoolean("commentsOn")) {
            schemeUrl = AppUtils.appendQueryParam(schemeUrl, "commentsOn", "true");
        }
        if (data.optBoolean("episodesOn")) {
            schemeUrl = AppUtils.appendQueryParam(schemeUrl, "episodesOn", "true");
        }
        // Marks playback as started from a push; the TraceInfo's toString form is passed as
        // mediaLogParams.
        ContentItem.TraceInfo playSegement = new ContentItem.TraceInfo();
        playSegement.launch = "push";
        schemeUrl = AppUtils.appendQueryParam(schemeUrl, "mediaLogParams", playSegement.toString());

        return schemeUrl;
    }

    /**
     * Runs on the handler thread. An entry whose tag or collapseId equals a non-empty tag has its
     * notification cancelled and leaves history. An entry matching a non-empty pushId leaves
     * history, but its notification stays shown. With both criteria empty, history is rebuilt
     * unchanged. The resend cache is then filtered by the same criteria.
     */
    private void cancelPushes(Context context, String tag, String pushId) {
        JSONArray all = getHistory(context);
        JSONArray pushes;
        synchronized (historyLock) {
            pushes = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject j = all.optJSONObject(i);
                if (j == null) {continue;}
                PushNotification push = new PushNotification(context, j);
                boolean equalTag = !tag.isEmpty() && (push.tag.equals(tag) || push.collapseId.equals(tag));
                if (equalTag) {
                    cancelNotification(context, push.getNotificationId());
                    // OneSignal's copy is cancelled only on devices where push services are
                    // allowed.
                    if (PushManager.isPushAllowed(context)) {
                        OneSignal.cancelNotification(push.getNotificationId());
                    }
                } else if (pushId.isEmpty() || !push.pushId.equals(pushId)){
                    pushes.put(push.toJson());
                }
            }
            history = pushes;
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveHistoryAfterCancel(context));

        // Cancel resend push if tag equal
        cancelResendPushes(context, tag, pushId);
    }

    /**
     * The notification is built and posted later on the handler thread; a null intent means the
     * default launch intent is used.
     */
    public final void showPushAsync(Context context, PushNotification p, boolean forceHeadsUp, Intent i) {
        PushManager manager = this;
        postToHandler(() -> { manager.showNotification(forceHeadsUp, context, i, p); });
    }

    /**
     * Heads-up defaults to on when the shouldHeadsUp setting is absent, and forceHeadsUp overrides
     * a false setting.
     */
    private void showNotification(boolean forceHeadsUp, Context context, Intent i, PushNotification p) {
        // Check shouldHeadsUp
        boolean shouldHeadsUp = forceHeadsUp || getSettings(context).optBoolean("shouldHeadsUp", true);

        // Prepare intent and pending
        PendingIntent pi;
        if (i == null) {
            // Use default intent
            Intent intent;
            // Targets MainPage when InitActivity.a() returns true, otherwise InitActivity.
            if (InitActivity.a()) {
                intent = new Intent(context, MainPage.class);
            } else {
                intent = new Intent(context, InitActivity.class);
            }
            intent.setAction("pushOpen");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(p.getLaunchUri()));
            // The extra's name tells the opened activity whether the push was remote or local; the
            // value is the push map as a JSON string.
            if (p.enabled) {
                intent.putExtra("remotePushData", AppUtils.mapToJson(p.toMap()).toString());
            } else {
                intent.putExtra("localPushData", AppUtils.mapToJson(p.toMap()).toString());
            }
            // The notification id is the request code, so each notification has its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes extras when an id is reused.
            pi = PendingIntent.getActivity(context, p.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Use given intent
            i.setAction("pushOpen");
            // A caller-supplied intent only gets its action set; its target, data and flags come
            // from the caller.
            pi = PendingIntent.getActivity(context, p.getNotificationId(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Falls back to the app name string when the title is empty.
        String tickerText = p.title.isEmpty() ? context.getString(R.string.tv_app_name) : p.title;
        live.free.tv.classes.PushNotification wrapper = new live.free.tv.classes.PushNotification(context, tickerText, p.body, p.data, true, shouldHeadsUp, pi);
        wrapper.bindContent(tickerText, p.body, p.image, p.data, p.getNotificationId());
        Notification notification = wrapper.notification;
        int id = p.getNotificationId();

        // Notification.getSmallIcon exists only from API 23, so older versions skip that check.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notify if the notification small icon was set
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || notification.getSmallIcon() != null) && notificationManager != null) {
            try {
                notificationManager.notify(id, notification);
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
            // The wake lock turns the screen on and is released automatically after 10 seconds.
            PowerManager.WakeLock wakelock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "freetv:wakelock_tag_auto_release");
            wakelock.acquire(10000);
        }

        // Apply expire time if enabled
        JSONObject settings = getSettings(context);
        // expireTimestamp is in seconds and AlarmManager expects milliseconds. The broadcast
        // carries the notification id both as request code and as an extra, so each notification
        // has its own expiry alarm. A time already in the past fires right away.
        if (settings.optBoolean("expireTimeEnable") &&
                p.data != null && p.data.has("expireTimestamp")) {
            long time = p.data.optLong("expireTimestamp") * 1000;
            int notificationId = p.getNotificationId();
            Intent intent = new Intent("tv.local.notification.CANCEL_NOTIFICATION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("notificationId", notificationId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * Same as showPushAsync with the default launch intent.
     */
    public final void showPush(Context context, PushNotification p, boolean forceHeadsUp) {
        showPushAsync(context, p, forceHeadsUp, null);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    /**
     * Request code 100 is fixed, so every reminder uses one PendingIntent, and scheduling a new
     * one replaces the pending alarm.
     */
    public static PendingIntent getReminderIntent(Context context) {
        Intent i = new Intent("tv.local.notification.REMINDER");
        i.setPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getBroadcast(context, 100, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return intent;
    }

    /**
     * jitter is an absolute wall-clock time in milliseconds, not a delay, so callers pass now plus
     * an offset. AlarmManager.set replaces any earlier alarm for the same PendingIntent.
     */
    public static void scheduleReminder(Context context, long jitter) {
        PendingIntent intent = getReminderIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, jitter, intent);
    }

    /**
     * The channel hash is both the extra and the request code, giving one alarm per channel that
     * cancelLiveReminder can rebuild and cancel.
     */
    private static PendingIntent getLiveReminderIntent(Context context, int channelHashCode) {
        Intent i = new Intent("tv.local.notification.LIVE_REMINDER");
        // Hash myself as request code
        i.putExtra("channelHashCode", channelHashCode);
        i.setPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getBroadcast(context, channelHashCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return intent;
    }

    /**
     * A null jitter throws on unboxing.
     */
    public static void scheduleLiveReminder(Context context, int channelHashCode, Long jitter) {
        PendingIntent intent = getLiveReminderIntent(context, channelHashCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, jitter, intent);
    }

    public static void cancelLiveReminder(Context context, int channelHashCode) {
        PendingIntent intent = getLiveReminderIntent(context, channelHashCode);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(intent);
    }

    /**
     * The fixed request code 101 gives a single retention PendingIntent.
     */
    public static PendingIntent getRetentionIntent(Context context) {
        Intent i = new Intent("tv.local.notification.CLOSE_APP_RETENTION");
        i.setPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getBroadcast(context, 101, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return intent;
    }

    /**
     * Fixed request code 102: a later call replaces the message extra through FLAG_UPDATE_CURRENT
     * and, once scheduled, the earlier alarm. A null message leaves the extra out.
     */
    public static PendingIntent getRelatedVideoIntent(Context context, JSONObject message) {
        Intent i = new Intent("tv.local.notification.RECOMMEND_RELATED_VIDEO");
        i.setPackage(context.getPackageName());
        if (message != null) {
            i.putExtra("message", message.toString());
        }
        PendingIntent intent = PendingIntent.getBroadcast(context, 102, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return intent;
    }

    /**
     * Maps request codes 103 to 109 to their reward actions. Any other code yields null, and
     * scheduleRewardNotification and cancelRewardNotification then do nothing. The code is also
     * the PendingIntent request code, so each reward kind has its own alarm.
     */
    private static PendingIntent getRewardIntent(Context context, int requestCode) {
        Intent i = null;
        if (requestCode == 103) {
            i = new Intent("tv.local.notification.REWARD_CAMPAIGN");
        } else if (requestCode == 104) {
            i = new Intent("tv.local.notification.REWARD_INVITE_FRIEND");
        } else if (requestCode == 105) {
            i = new Intent("tv.local.notification.REWARD_CHECK_IN");
        } else if (requestCode == 108) {
            i = new Intent("tv.local.notification.REWARD_CHECK_IN_D2");
        } else if (requestCode == 109) {
            i = new Intent("tv.local.notification.REWARD_CHECK_IN_D3");
        } else if (requestCode == 106) {
            i = new Intent("tv.local.notification.REWARD_WATCH");
        } else if (requestCode == 107) {
            i = new Intent("tv.local.notification.REWARD_WATCH_WITH_REFERRAL_CODE");
        }
        if (i != null) {
            i.setPackage(context.getPackageName());
            PendingIntent intent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return intent;
        }

        return null;
    }

    public static void scheduleRewardNotification(Context context, int requestCode, long jitter) {
        PendingIntent intent = getRewardIntent(context, requestCode);
        if (intent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, jitter, intent);
        }
    }

    /**
     * Cancelling works because the rebuilt PendingIntent has the same action, package and request
     * code as the scheduled one.
     */
    public static void cancelRewardNotification(Context context, int requestCode) {
        PendingIntent intent = getRewardIntent(context, requestCode);
        if (intent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(intent);
        }
    }

    /**
     * The hash code is both the extra and the request code, so each hash has its own
     * PendingIntent, and a repeat call updates mainTitle.
     */
    public static PendingIntent getProgramListReminderIntent(Context context, int hashCode, String mainTitle) {
        Intent i = new Intent("tv.local.notification.PROGRAM_LIST_REMINDER");
        // Hash myself as request code
        i.putExtra("hashCode", hashCode);
        i.putExtra("mainTitle", mainTitle);
        i.setPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getBroadcast(context, hashCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return intent;
    }

    /**
     * Runs on the handler thread. groups maps a group id to an enabled flag: an enabled group
     * unsubscribes from id_disabled and a disabled one subscribes to it. Example: {news:false,
     * sports:true} subscribes news_disabled and unsubscribes sports_disabled.
     */
    public final void subscribeTopics(Context context, JSONObject groups) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Tag device info on OneSignal once its ids are available
                OneSignal.idsAvailable((key, value) -> updateTags(context, key, value));

                // Set device info as analytics user properties
                String uuid = AppPrefs.getUniqueUuid(context);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.setUserProperty("firstLaunch", String.valueOf(AppPrefs.getFirstLaunchTime(context)));
                firebaseAnalytics.setUserProperty("appId", "live.free.tv");
                firebaseAnalytics.setUserProperty("groupId", AppPrefs.getGroupId(context));
                firebaseAnalytics.setUserProperty("uuid", uuid);
                firebaseAnalytics.setUserProperty("notificationEnabled", String.valueOf(AppPrefs.getNotificationEnable(context)));
                firebaseAnalytics.setUserProperty("userPrefectureCode", AppPrefs.getUserPrefectureCode(context));
                firebaseAnalytics.setUserProperty("userZipCode", AppPrefs.getUserZipCode(context));
                firebaseAnalytics.setUserId(uuid);
                List<String> prefectureCodes = AppPrefs.getUserPrefectureCodes(context);
                if (prefectureCodes == null || prefectureCodes.size() == 0) {
                    firebaseAnalytics.setUserProperty("userPrefectureCodesSize", "0");
                } else {
                    firebaseAnalytics.setUserProperty("userPrefectureCodesSize", String.valueOf(prefectureCodes.size()));
                }

                // Subscribe platform
                String platform;
                // The tests look at a constant string that contains neither substring, so the
                // platform is always android_row.
                if ("live.free.tv".contains("tw")) {
                    platform = "android_tw";
                } else if ("live.free.tv".contains("jp")) {
                    platform = "android_jp";
                } else {
                    platform = "android_row";
                }
                FirebaseMessaging.getInstance().subscribeToTopic(platform);

                // Subscribe group
                String group = "group_" + AppPrefs.getGroupId(context).toLowerCase();
                // Example: group id A1 on android_row gives the topics group_a1 and
                // android_row_group_a1.
                FirebaseMessaging.getInstance().subscribeToTopic(group);
                FirebaseMessaging.getInstance().subscribeToTopic(platform + "_" + group);
                new StringBuilder("subscribe: ").append(platform).append("_").append(group);

                // Subscribe non-VIP users to coming
                if (!AppPrefs.isUnlock(context)) {
                    FirebaseMessaging.getInstance().subscribeToTopic("coming");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("coming");
                }

                // Subscribe user has zipcode
                if (!AppPrefs.getUserZipCode(context).isEmpty()) {
                    FirebaseMessaging.getInstance().subscribeToTopic("has_zip_code");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("has_zip_code");
                }

                // Subscribe user has prefecture code
                String gpsPrefectureCode = AppUtils.getJpPrefectureCode(context);
                // Subscribes when the user set a location or the GPS prefecture code starts with
                // JP-, and unsubscribes otherwise, so the topic follows the current state.
                if (AppUtils.hasUserLocation(context) || gpsPrefectureCode.startsWith("JP-")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("has_prefecture_code");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("has_prefecture_code");
                }

                // Subscribe disabled tags
                if (groups != null) {
                    for (Iterator<String> keys = groups.keys(); keys.hasNext();) {
                        String key = keys.next();
                        String disabledKey = key + "_disabled";
                        if (groups.optBoolean(key)) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(disabledKey);
                        } else {
                            FirebaseMessaging.getInstance().subscribeToTopic(disabledKey);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called once OneSignal ids are available. Removes non-reserved tags through the getTags
     * callback, sends device info tags, and sets the external user id to the app's uuid.
     */
    private static void updateTags(Context context, String key, String value) {
        // Delete custom tags left on OneSignal
        OneSignal.getTags(PushManager::subscribeCustomTags);

        // Tag device info
        String firstLaunch = String.valueOf(AppPrefs.getFirstLaunchTime(context));
        String groupId = AppPrefs.getGroupId(context);
        String uuid = AppPrefs.getUniqueUuid(context);
        String notificationEnable = String.valueOf(AppPrefs.getNotificationEnable(context));
        List<String> prefectureCodes = AppPrefs.getUserPrefectureCodes(context);
        String gpsPrefectureCode = AppUtils.getJpPrefectureCode(context);
        String zipCode = AppPrefs.getUserZipCode(context);

        JSONObject tags = new JSONObject();
        try {
            tags.put("firstLaunch", firstLaunch);
            tags.put("appId", "live.free.tv");
            tags.put("groupId", groupId);
            tags.put("uuid", uuid);
            tags.put("notificationEnable", notificationEnable);
            tags.put("androidSdkVersion", Build.VERSION.SDK_INT);
            // The GPS code wins when it starts with JP-. Otherwise one saved code is picked at
            // random, so repeated calls may send different codes. With neither, no
            // userPrefectureCode tag is sent.
            if (gpsPrefectureCode.startsWith("JP-")) {
                tags.put("userPrefectureCode", gpsPrefectureCode);
            } else if (prefectureCodes != null && prefectureCodes.size() != 0){
                // Randomly get prefecture code from list
                int index = new Random().nextInt(prefectureCodes.size());
                String userPrefectureCode = prefectureCodes.get(index);
                tags.put("userPrefectureCode", userPrefectureCode);
            }
            // An empty zip code sends no userZipCode tag.
            if (!zipCode.isEmpty()) {
                tags.put("userZipCode", zipCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OneSignal.sendTags(tags);
        OneSignal.setExternalUserId(AppPrefs.getUniqueUuid(context));
    }

    /**
     * Deletes every returned tag whose key is not in reservedKeys; a null result deletes nothing.
     */
    private static void subscribeCustomTags(JSONObject customTagsJSONObject) {
        List<String> tags = new ArrayList<>();
        if (customTagsJSONObject != null) {
            Iterator<String> itr = customTagsJSONObject.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                if (!reservedKeys.contains(key)) {
                    tags.add(key);
                }
            }
            OneSignal.deleteTags(tags);
        }
    }

    /**
     * list1 drives the id_disabled topics the same way subscribeTopics does. list2 sets each
     * matching favorite's updatePushDisabled to the inverse of selected. Favorites are saved and
     * the user library updated on every call, even when both lists are null.
     */
    public static void updateTopicSubscriptions(Context context, List<ChoiceItem> list1, List<ChoiceItem> list2) {
        // Push user groups disabled setting as tags to subscribe or unsubscribe
        if (list1 != null) {
            for (int i = 0; i < list1.size(); i++) {
                ChoiceItem item = list1.get(i);
                String disabledKey = item.id + "_disabled";
                if (item.selected) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(disabledKey);
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic(disabledKey);
                }
            }
        }

        // Push updated data
        JSONArray favorites = LocalDataStore.getFavorites(context);
        if (list2 != null) {
            for (int i = 0; i < list2.size(); i++) {
                ChoiceItem item = list2.get(i);
                try {
                    for (int j = 0; j < favorites.length(); j++) {
                        JSONObject fav = favorites.getJSONObject(j);
                        if (item.id.equals(fav.optString("id"))) {
                            // If updatePushDisabled changes, push analysis data.
                            if (fav.optBoolean("updatePushDisabled") == item.selected) {
                                // Equal values mean the flag is about to flip; for example, stored
                                // false with selected false becomes true and is logged.
                                TvAnalytics.logUpdatePushSettings(context, item.selected, new Show(fav));
                            }
                            fav.put("updatePushDisabled", !item.selected);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the scan for this item only; later items are still
                    // processed.
                    e.printStackTrace();
                }
            }
        }
        LocalDataStore.saveFavorites(context, favorites);
        ApiClient.updateUserLibrary(context);
    }

    /**
     * Does nothing on devices where push services are not allowed.
     */
    public final void refreshGroupSubscriptions(Context context) {
        if (!PushManager.isPushAllowed(context)) { return; }
        PushManager manager = this;
        postToHandler(() -> manager.syncFavoriteTopics(context));
    }

    /**
     * Each onesignalTags entry names a topic with a favorite list of show refs. The device
     * subscribes when any favorite's ref is listed and unsubscribes otherwise. Example:
     * {t1:{favorite:["r1"]}} with a favorite whose ref is r1 subscribes to t1.
     */
    private void syncFavoriteTopics(Context context) {
        // Subscribe the group topics of user favorites
        JSONArray favorites = LocalDataStore.getFavorites(context);
        JSONObject groups = PushManager.getOneSignalTags(context);
        if (groups == null) { return; }

        for (Iterator<String> keys = groups.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject tag = groups.optJSONObject(key);
            if (tag == null) { continue; }
            JSONArray list = tag.optJSONArray("favorite");
            if (list == null) { continue; }

            // isIn stays true once set, and the scan stops at that favorite.
            boolean isIn = false;
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject object = favorites.optJSONObject(i);
                if (object == null) { continue; }
                String id = new Show(favorites.optJSONObject(i)).ref;
                for (int j = 0; j < list.length(); j++) {
                    if (id.equals(list.optString(j))) {
                        isIn = true;
                    }
                }
                if (!isIn) {
                    continue;
                }
                break;
            }

            if (isIn) {
                FirebaseMessaging.getInstance().subscribeToTopic(key);
                continue;
            }
            FirebaseMessaging.getInstance().unsubscribeFromTopic(key);
        }
    }

    /**
     * Unlike refreshGroupSubscriptions, this runs without the isPushAllowed check.
     */
    public final void refreshInterestSubscriptions(Context context) {
        PushManager manager = this;
        postToHandler(() -> manager.syncInterestTopics(context));
    }

    /**
     * Same matching as syncFavoriteTopics, using each entry's interest list and the ref field of
     * saved interests.
     */
    private void syncInterestTopics(Context context) {
        // Subscribe the interest topics of user interests
        JSONArray favorites = LocalDataStore.getInterests(context);
        JSONObject groups = getOneSignalTags(context);
        if (groups == null) { return; }

        for (Iterator<String> keys = groups.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject tag = groups.optJSONObject(key);
            if (tag == null) { continue; }
            JSONArray list = tag.optJSONArray("interest");
            if (list == null) { continue; }

            boolean isIn = false;
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject object = favorites.optJSONObject(i);
                if (object == null) { continue; }
                String id = favorites.optJSONObject(i).optString("ref");
                for (int j = 0; j < list.length(); j++) {
                    if (id.equals(list.optString(j))) {
                        isIn = true;
                    }
                }
                if (!isIn) {
                    continue;
                }
                break;
            }

            if (isIn) {
                FirebaseMessaging.getInstance().subscribeToTopic(key);
                continue;
            }
            FirebaseMessaging.getInstance().unsubscribeFromTopic(key);
        }
    }

    /**
     * Counts entries whose isRead is missing or false; non-object entries are skipped.
     */
    public static int getUnreadCount(Context context) {
        JSONArray array = getHistory(context);
        int count = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) { continue; }
            if (!obj.optBoolean("isRead")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks entries in place under historyLock, then queues a save, which also posts
     * HistoryChangedEvent.
     */
    public final void markAllRead(Context context) {
        JSONArray array = getHistory(context);
        synchronized (historyLock) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) { continue; }
                try {
                    obj.put("isRead", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveHistoryAfterRead(context));
    }

    private void saveHistoryAfterRead(Context context) {
        saveHistory(context);
    }

    /**
     * createLastPushView relies on isChecked; this marks every entry, not only the newest.
     */
    public final void markAllChecked(Context context) {
        JSONArray array = getHistory(context);
        synchronized (historyLock) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) { continue; }
                try {
                    obj.put("isChecked", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveHistoryAfterChecked(context));
    }

    private void saveHistoryAfterChecked(Context context) {
        saveHistory(context);
    }

    /**
     * Content that is not valid JSON yields an empty object.
     */
    private static JSONObject loadSettingsFile(Context context) {
        JSONObject json;
        try {
            json = new JSONObject(AppUtils.readInternalFile(context, "freetv_push_settings.json"));
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Loads once; later calls return the same object until setSettings replaces it.
     */
    public static JSONObject getSettings(Context context) {
        if (settings == null) {
            synchronized (settingsLock) {
                settings = loadSettingsFile(context);
            }
        }
        return settings;
    }

    /**
     * A null argument becomes an empty object. The save task also refreshes favorite and interest
     * topics, since both read onesignalTags from settings.
     */
    public final void setSettings(Context context, JSONObject _settings) {
        if (_settings == null) { _settings = new JSONObject(); }
        synchronized (settingsLock) {
            settings = _settings;
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveSettingsAsync(context));
    }

    private static JSONObject loadUserSettingsFile(Context context) {
        JSONObject json;
        try {
            json = new JSONObject(AppUtils.readInternalFile(context, "freetv_push_settings_user.json"));
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

    private static JSONObject getUserSettings(Context context) {
        if (userSettings == null) {
            synchronized (userSettingsLock) {
                userSettings = loadUserSettingsFile(context);
            }
        }
        return userSettings;
    }

    /**
     * Unlike setSettings, null is stored as is; the save then skips writing, and the next
     * getUserSettings reloads the existing file.
     */
    public final void setUserSettings(Context context, JSONObject _settings) {
        synchronized (userSettingsLock) {
            userSettings = _settings;
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveUserSettingsAsync(context));
    }

    private static JSONArray loadHistoryFile(Context context) {
        JSONArray json;
        try {
            json = new JSONArray(AppUtils.readInternalFile(context, "freetv_push_history.json"));
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONArray();
        }
        return json;
    }

    /**
     * Writes only when history is loaded, but always removes the old sticky HistoryChangedEvent
     * and posts a new one, so a late subscriber gets one current event.
     */
    private static void saveHistory(Context context) {
        if (history != null) {
            String data;
            synchronized (historyLock) {
                data = history.toString();
            }
            AppUtils.writeInternalFile(context, "freetv_push_history.json", data);
        }
        EventBus.getDefault().removeStickyEvent(HistoryChangedEvent.class);
        EventBus.getDefault().postSticky(new HistoryChangedEvent());
    }

    /**
     * Returns the live cached array. Callers that change entries hold historyLock and queue a
     * save, and code that replaces the array sets history under that lock.
     */
    public static JSONArray getHistory(Context context) {
        if (history == null) {
            synchronized (historyLock) {
                history = loadHistoryFile(context);
            }
        }
        return history;
    }

    /**
     * Each saveHistoryAfter wrapper runs saveHistory and is posted after a different kind of
     * change.
     */
    private void saveHistoryAfterStore(Context context) {
        saveHistory(context);
    }

    private void saveHistoryAfterCancel(Context context) {
        saveHistory(context);
    }

    /**
     * Replaces history at once; the file write and HistoryChangedEvent follow on the handler
     * thread.
     */
    public final void setHistory(Context context, JSONArray _history) {
        synchronized (historyLock) {
            history = _history;
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveHistoryAfterSet(context));
    }

    private void saveHistoryAfterSet(Context context) {
        saveHistory(context);
    }

    private static JSONArray loadResendCacheFile(Context context) {
        JSONArray json;
        try {
            json = new JSONArray(AppUtils.readInternalFile(context, "freetv_push_resend_cache.json"));
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONArray();
        }
        return json;
    }

    /**
     * Unlike saveHistory, this posts no event.
     */
    private static void saveResendCache(Context context) {
        if (resendCache != null) {
            String data;
            synchronized (resendLock) {
                data = resendCache.toString();
            }
            AppUtils.writeInternalFile(context, "freetv_push_resend_cache.json", data);
        }
    }

    private static JSONArray getResendCache(Context context) {
        if (resendCache == null) {
            synchronized (resendLock) {
                resendCache = loadResendCacheFile(context);
            }
        }
        return resendCache;
    }

    private void saveResendCacheAfterCancel(Context context) {
        saveResendCache(context);
    }

    /**
     * Keeps an entry only when it matches neither criterion, and an empty tag or pushId matches
     * nothing. Example: tag t with an empty pushId drops entries whose tag or collapseId is t.
     */
    private void cancelResendPushes(Context context, String tag, String pushId) {
        JSONArray all = getResendCache(context);
        JSONArray pushes;
        synchronized (resendLock) {
            pushes = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject j = all.optJSONObject(i);
                if (j == null) {continue;}
                PushNotification push = new PushNotification(context, j);
                boolean notEqualTag = tag.isEmpty() || !(push.tag.equals(tag) || push.collapseId.equals(tag));
                boolean notEqualId = pushId.isEmpty() || (!push.pushId.equals(pushId));

                // Keep push only if both not equal
                if (notEqualTag && notEqualId) {
                    pushes.put(push.toJson());
                }
            }
            resendCache = pushes;
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveResendCacheAfterSet(context));
    }

    private void saveResendCacheAfterSet(Context context) {
        saveResendCache(context);
    }

    public final void setResendCache(Context context, JSONArray _resendCache) {
        synchronized (resendLock) {
            resendCache = _resendCache;
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveResendCacheAfterResend(context));
    }

    private void saveResendCacheAfterResend(Context context) { saveResendCache(context); }

    /**
     * Does nothing for an empty cache. With the resend preference on, it shows only the newest
     * entry, with heads-up forced. The cache is then cleared whether or not the preference is on.
     * If the newest entry is not an object, it returns without clearing.
     */
    public final void resendPendingPush(Context context) {
        JSONArray array = getResendCache(context);
        if (array.length() == 0) {
            return;
        }
        synchronized (resendLock) {
            // Resend last latest push only
            if (AppPrefs.isPushResendCacheEnable(context)) {
                // Skip if no push object found
                JSONObject obj = array.optJSONObject(array.length() - 1);
                if (obj == null) { return; }
                PushNotification p = new PushNotification(context, obj);
                p.display = true;
                // showPush only queues the display, so the notification appears after this method
                // returns.
                showPush(context, p, true);
            }
            resendCache = new JSONArray();
        }
        PushManager manager = this;
        postToHandler(() -> manager.saveResendCacheAfterPush(context));
    }

    private void saveResendCacheAfterPush(Context context) {
        saveResendCache(context);
    }


    /**
     * Runs on the handler thread; a null cache writes nothing.
     */
    private void saveUserSettingsAsync(Context context) {
        if (userSettings != null) {
            String data;
            synchronized (userSettingsLock) {
                data = userSettings.toString();
            }
            AppUtils.writeInternalFile(context, "freetv_push_settings_user.json", data);
        }
    }

    private void saveSettingsAsync(Context context) {
        if (settings != null) {
            String data;
            synchronized (settingsLock) {
                data = settings.toString();
            }
            AppUtils.writeInternalFile(context, "freetv_push_settings.json", data);
        }

        // These queue further tasks, so the topic syncs run after the write and read the new
        // settings.
        this.refreshGroupSubscriptions(context);
        this.refreshInterestSubscriptions(context);
    }
}
