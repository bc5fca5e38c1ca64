/*
 * Handles the app's own scheduled broadcasts, branching on the intent action to build a local
 * PushNotification and show it through PushManager. Most branches follow one pattern: assemble
 * title, body, deep-link URI and custom data (category and push_ref), set a fixed or hash-derived
 * collapse and notification id, call showPush, then log a local receive. The recommendation branch
 * stores the push instead of logging it, and the cancel branch only cancels a notification. The
 * reminder branches consume their stored entries so each entry fires once. The reward branches
 * prefer text from PointsStore's campaign JSON over string resources. An unrecognized action does
 * nothing.
 */
package live.free.tv.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.IllegalFormatException;
import java.util.Iterator;

import live.free.tv.R;
import live.free.tv.classes.Show;
import live.free.tv.classes.ContentItem.TraceInfo;
import live.free.tv.points.PointsStore;
import live.free.tv.services.events.DataChangedEvent;
import live.free.tv.services.events.RefreshEvent2;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvLocalNotificationReceiver extends BroadcastReceiver {

    private String logTag = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Three gates apply: notifications must be enabled, the continue_watching push_ref must
        // not be disabled, and the local reminder preference must be on.
        if (intent.getAction().equals("tv.local.notification.REMINDER")) {
            if (!PushManager.getInstance().isNotificationEnabled(context) || PushManager.getInstance().isPushRefDisabled(context, "continue_watching")) {
                return;
            }

            boolean reminderEnable = AppPrefs.isLocalReminderEnable(context);
            if (!reminderEnable) {
                return;
            }

            // The preference is cleared before the last-watched lookup. So the reminder is
            // consumed even when no show is found, and it fires at most once per enable.
            AppPrefs.setLocalReminderEnable(context, false);
            Show show = LocalDataStore.getLastWatchedChannel(context);
            if (show == null) {
                return;
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "continue_watching");
                customData.put("push_ref", "continue_watching");
                customData.put("channel", show.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TraceInfo traceInfo = new TraceInfo();
            traceInfo.launch = "push";
            traceInfo.from = "history";

            String uri = "mbfreetv://play?";
            uri = AppUtils.appendQueryParam(uri, "channel", show.id);
            uri = AppUtils.appendQueryParam(uri, "mediaLogParams", traceInfo.toString());

            // The constructor gets null data; the payload is attached afterwards with setData.
            // Fixed ids (100 here, 101 to 109 in the other local branches) give each kind of local
            // push its own collapse and notification id.
            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("100");
            push.notificationId = 100;
            push.setTitle(context.getString(R.string.tv_app_name));
            // The resource text is a format string filled with the show title.
            push.setBody(String.format(context.getString(R.string.message_local_reminder), show.getTitle()));
            push.setData(customData);
            push.setUri(uri);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.CANCEL_NOTIFICATION")) {
            // Without the extra nothing is cancelled. The -1 default is never used because
            // hasExtra is checked first.
            if (intent.hasExtra("notificationId")) {
                PushManager.getInstance().cancelNotification(context, intent.getIntExtra("notificationId", -1));
            }
            return;
        }

        if (intent.getAction().equals("tv.local.notification.LIVE_REMINDER")) {
            // A missing extra yields 0, which matches only a stored reminder whose ref hashes to
            // 0.
            int channelHashCode = intent.getIntExtra("channelHashCode", 0);

            try {
                JSONArray reminders = LocalDataStore.getReminders(context);
                JSONArray remainingReminders = new JSONArray();

                // Each stored reminder is either fired (its hash matches) or copied to
                // remainingReminders. Saving that array removes the fired ones. Several entries
                // with the same ref all fire, each under the same notification id.
                for (int i = 0; i < reminders.length(); i++) {
                    // An entry that is not a JSON object throws JSONException. That exits the loop
                    // before saveReminders and before the events are posted, so the stored list
                    // stays as it was.
                    Show show = new Show(reminders.getJSONObject(i));

                    // This hash has to be built the same way as the alarm's channelHashCode: the
                    // ref alone, the key of the upcoming show the alarm was set for, though at
                    // its start the show is no longer upcoming.
                    int comingHashCode = show.ref.hashCode();

                    if (comingHashCode == channelHashCode) {
                        JSONObject customData = new JSONObject();
                        try {
                            customData.put("category", "live_reminder");
                            customData.put("push_ref", "live_reminder");
                            customData.put("channel", show.id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // from is "reminder" here, unlike "history" in the continue-watching
                        // branch, so the media log tells the two apart.
                        TraceInfo traceInfo = new TraceInfo();
                        traceInfo.launch = "push";
                        traceInfo.from = "reminder";

                        String uri = "mbfreetv://play?";
                        uri = AppUtils.appendQueryParam(uri, "channel", show.id);
                        uri = AppUtils.appendQueryParam(uri, "mediaLogParams", traceInfo.toString());

                        PushNotification push = new PushNotification(context, null);
                        push.enabled = false;
                        push.setPushId(AppUtils.generateUniqueId());
                        // Collapse and notification ids reuse the ref hash, tying the alarm, the
                        // stored reminder and the notification together. For example, a ref
                        // hashing to 12345 gives collapse id "12345" and notificationId 12345.
                        push.setCollapseId(String.valueOf(comingHashCode));
                        push.notificationId = comingHashCode;
                        push.setTitle(context.getString(R.string.live_reminder_title));
                        push.setBody(show.getTitle());
                        push.setData(customData);
                        push.setUri(uri);

                        PushManager.getInstance().showPush(context, push, false);

                        TvAnalytics.logLocalPushReceive(context, push.toMap());
                    } else {
                        remainingReminders.put(show.getJson());
                    }
                }

                // Written back even when nothing matched. Both events are posted after the save,
                // so subscribers see the trimmed list.
                LocalDataStore.saveReminders(context, remainingReminders);

                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent2());
                org.greenrobot.eventbus.EventBus.getDefault().post(new DataChangedEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }

        if (intent.getAction().equals("tv.local.notification.CLOSE_APP_RETENTION")) {
            // Keys present in the config override the built-in defaults one by one: title, content
            // and scheme.
            JSONObject config = AppPrefs.getCloseAppRetentionPushConfig(context);

            String pushTitle;
            String pushBody;
            String pushUri;

            // Only the constant string check decides which set of defaults applies.
            if ("live.free.tv".contains("_us")) {
                pushTitle = config.optString("title", "Don\u2019t leave us just yet!");
                pushBody = config.optString("content", "Constant news and fun video updates you just don\u2019t want to miss");
                pushUri = config.optString("scheme", "mbfreetv://play?channel=playlist:75472182");

                TraceInfo traceInfo = new TraceInfo();
                traceInfo.launch = "push";
                traceInfo.from = "closeAppRetention";

                // Only this branch appends a mediaLogParams trace to the URI; the other two use
                // the scheme as given.
                pushUri = AppUtils.appendQueryParam(pushUri, "mediaLogParams", traceInfo.toString());
            } else if ("live.free.tv".contains("_tw")) {
                pushTitle = config.optString("title", "");
                pushBody = config.optString("content", "\u5148\u5225\u6025\u8457\u522a\u9664\uff01\u6211\u5011\u6703\u63d0\u4f9b\u4f60\u6bcf\u65e5\u7cbe\u9078\u982d\u689d\u3001\u6642\u4e8b\u6436\u5148\u770b \ud83e\udd29");
                pushUri = config.optString("scheme", "mbfreetv://navigate?type=tab&tab=channels&tabPage=\u65b0\u805e");
            } else {
                pushTitle = config.optString("title", "Don\u2019t leave us just yet!");
                pushBody = config.optString("content", "Constant news and fun video updates you just don\u2019t want to miss");
                pushUri = config.optString("scheme", "mbfreetv://navigate?type=tab&tab=channels");
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "close_app_retention");
                customData.put("push_ref", "close_app_retention");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("101");
            push.notificationId = 101;
            push.setTitle(pushTitle);
            push.setBody(pushBody);
            push.setUri(pushUri);
            push.setData(customData);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.RECOMMEND_RELATED_VIDEO")) {
            try {
                // The message extra must be a JSON object string. Malformed JSON is caught below,
                // and then nothing is shown. Both play and appearance are required; without either
                // the broadcast is ignored.
                JSONObject message = new JSONObject(intent.getStringExtra("message"));
                JSONObject play = message.optJSONObject("play");
                JSONObject appearance = message.optJSONObject("appearance");

                if (play == null || appearance == null) {
                    return;
                }

                String schemaUrl = "mbfreetv://play?";

                // Every key of play becomes a query parameter, added in iteration order. For
                // example, {channel: c1, video: v9} appends channel=c1 and video=v9 through
                // appendQueryParam.
                Iterator<String> keys = play.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    schemaUrl = AppUtils.appendQueryParam(schemaUrl, key, play.optString(key));
                }

                // video is optional. When it is present, all four fields are added, and optString
                // supplies an empty string for any that are missing.
                JSONObject video = message.optJSONObject("video");
                if (video != null) {
                    schemaUrl = AppUtils.appendQueryParam(schemaUrl, "videoSource", video.optString("source"));
                    schemaUrl = AppUtils.appendQueryParam(schemaUrl, "videoSourceRef", video.optString("ref"));
                    schemaUrl = AppUtils.appendQueryParam(schemaUrl, "videoTitle", video.optString("title"));
                    schemaUrl = AppUtils.appendQueryParam(schemaUrl, "videoThumbnail", video.optString("thumbnail"));
                }

                JSONObject customData = new JSONObject();
                try {
                    customData.put("category", "personal_recommend");
                    customData.put("push_ref", "personal_recommend");
                    // The kibana_* entries copy the channel and video from play so they travel
                    // with the push data.
                    customData.put("kibana_channel", play.optString("channel"));
                    customData.put("kibana_video", play.optString("video"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PushNotification push = new PushNotification(context, null);
                push.enabled = false;
                // The push id comes from the video: video v9 gives "recommend:v9". A repeat
                // recommendation of the same video therefore gets the same id.
                push.setPushId("recommend:" + play.optString("video"));
                push.setCollapseId("102");
                push.notificationId = 102;
                push.setTitle(appearance.optString("title"));
                push.setBody(appearance.optString("body"));
                push.setImage(appearance.optString("image"));
                // Unlike the other local branches, this one records time and screen state, and it
                // stores the push rather than logging a local receive.
                push.time = System.currentTimeMillis();
                push.inForeground = AppUtils.isScreenOn2(context);
                push.setUri(schemaUrl);
                push.setData(customData);

                PushManager.getInstance().showPush(context, push, false);

                PushManager.getInstance().storePushAsync(context, push);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }

        if (intent.getAction().equals("tv.local.notification.REWARD_CAMPAIGN")) {
            // The returned instance is not kept; the points JSON is read through the static
            // getPointsJson.
            PointsStore.getInstance();

            String pushTitle;
            String pushBody;

            JSONObject campaignInfo = PointsStore.getPointsJson(context);

            JSONObject balance = campaignInfo.optJSONObject("balance");
            // point stays 0 when balance or its gcc2025 entry is missing. A value of 0 or less
            // selects the not-entered resource texts.
            long point = 0;
            if (balance != null) {
                point = balance.optLong("gcc2025");
            }

            if (point > 0) {
                pushTitle = String.format(context.getString(R.string.local_push_reward_campaign_entered_title), point);
                pushBody = context.getString(R.string.local_push_reward_campaign_entered_message);
            } else {
                pushTitle = context.getString(R.string.local_push_reward_campaign_no_enter_title);
                pushBody = context.getString(R.string.local_push_reward_campaign_no_enter_message);
            }

            // Text under campaignInfo.gcc2025.pushMessages overrides the resource texts only when
            // both title and message exist. A missing level of that path throws JSONException and
            // leaves the resource texts. For entered users the title is a format string given
            // point; for example, a title with %d and point 250 shows 250. A specifier that does
            // not fit a long throws IllegalFormatException before any assignment, so both resource
            // texts stay.
            try {
                if (point > 0) {
                    JSONObject pushMessages = campaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("pushMessages").getJSONObject("campaignEntered");
                    if (pushMessages.has("title") && pushMessages.has("message")) {
                        pushTitle = String.format(pushMessages.optString("title"), point);
                        pushBody = pushMessages.optString("message");
                    }
                } else {
                    JSONObject pushMessages = campaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("pushMessages").getJSONObject("campaign");
                    if (pushMessages.has("title") && pushMessages.has("message")) {
                        pushTitle = pushMessages.optString("title");
                        pushBody = pushMessages.optString("message");
                    }
                }
            } catch (JSONException | IllegalFormatException e) {
                e.printStackTrace();
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "gcc2025");
                customData.put("push_ref", "gcc2025_campaign");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // All reward branches open the same rewardCampaign page; only their ids and push_ref
            // differ.
            String pushUri = "mbfreetv://navigate?type=page&page=rewardCampaign";

            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("103");
            push.notificationId = 103;
            push.setTitle(pushTitle);
            push.setBody(pushBody);
            push.setData(customData);
            push.setUri(pushUri);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.REWARD_INVITE_FRIEND")) {
            PointsStore.getInstance();
            JSONObject campaignInfo = PointsStore.getPointsJson(context);

            // Uses the same override pattern with the inviteFriend key. Only JSONException is
            // caught because no formatting happens here.
            String pushTitle = context.getString(R.string.local_push_reward_invite_friend_title);
            String pushBody = context.getString(R.string.local_push_reward_invite_friend_message);

            try {
                JSONObject pushMessages = campaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("pushMessages").getJSONObject("inviteFriend");
                if (pushMessages.has("title") && pushMessages.has("message")) {
                    pushTitle = pushMessages.optString("title");
                    pushBody = pushMessages.optString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "gcc2025");
                customData.put("push_ref", "gcc2025_invite_friend");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String pushUri = "mbfreetv://navigate?type=page&page=rewardCampaign";

            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("104");
            push.notificationId = 104;
            push.setTitle(pushTitle);
            push.setBody(pushBody);
            push.setData(customData);
            push.setUri(pushUri);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.REWARD_CHECK_IN")) {
            PointsStore.getInstance();
            JSONObject campaignInfo = PointsStore.getPointsJson(context);

            // Uses the checkIn key. The D2 and D3 branches below reuse these resource texts but
            // read checkInD2 and checkInD3 and use ids 108 and 109.
            String pushTitle = context.getString(R.string.local_push_reward_check_in_title);
            String pushBody = context.getString(R.string.local_push_reward_check_in_message);

            try {
                JSONObject pushMessages = campaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("pushMessages").getJSONObject("checkIn");
                if (pushMessages.has("title") && pushMessages.has("message")) {
                    pushTitle = pushMessages.optString("title");
                    pushBody = pushMessages.optString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "gcc2025");
                customData.put("push_ref", "gcc2025_check_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String pushUri = "mbfreetv://navigate?type=page&page=rewardCampaign";

            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("105");
            push.notificationId = 105;
            push.setTitle(pushTitle);
            push.setBody(pushBody);
            push.setData(customData);
            push.setUri(pushUri);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.REWARD_CHECK_IN_D2")) {
            PointsStore.getInstance();
            JSONObject campaignInfo = PointsStore.getPointsJson(context);

            // The resource defaults match the first check-in push. Only the checkInD2 override,
            // the push_ref and id 108 differ.
            String pushTitle = context.getString(R.string.local_push_reward_check_in_title);
            String pushBody = context.getString(R.string.local_push_reward_check_in_message);

            try {
                JSONObject pushMessages = campaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("pushMessages").getJSONObject("checkInD2");
                if (pushMessages.has("title") && pushMessages.has("message")) {
                    pushTitle = pushMessages.optString("title");
                    pushBody = pushMessages.optString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "gcc2025");
                customData.put("push_ref", "gcc2025_check_in_d2");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String pushUri = "mbfreetv://navigate?type=page&page=rewardCampaign";

            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("108");
            push.notificationId = 108;
            push.setTitle(pushTitle);
            push.setBody(pushBody);
            push.setData(customData);
            push.setUri(pushUri);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.REWARD_CHECK_IN_D3")) {
            PointsStore.getInstance();
            JSONObject campaignInfo = PointsStore.getPointsJson(context);

            // The resource defaults match the first check-in push. Only the checkInD3 override,
            // the push_ref and id 109 differ.
            String pushTitle = context.getString(R.string.local_push_reward_check_in_title);
            String pushBody = context.getString(R.string.local_push_reward_check_in_message);

            try {
                JSONObject pushMessages = campaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("pushMessages").getJSONObject("checkInD3");
                if (pushMessages.has("title") && pushMessages.has("message")) {
                    pushTitle = pushMessages.optString("title");
                    pushBody = pushMessages.optString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "gcc2025");
                customData.put("push_ref", "gcc2025_check_in_d3");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String pushUri = "mbfreetv://navigate?type=page&page=rewardCampaign";

            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("109");
            push.notificationId = 109;
            push.setTitle(pushTitle);
            push.setBody(pushBody);
            push.setData(customData);
            push.setUri(pushUri);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.REWARD_WATCH")) {
            PointsStore.getInstance();
            JSONObject campaignInfo = PointsStore.getPointsJson(context);

            JSONObject missionStatus;

            missionStatus = campaignInfo.optJSONObject("missionStatus");

            if (missionStatus == null) {
                missionStatus = new JSONObject();
            }

            // A missing count gives 0. rest is 7 minus count and value is rest times 30: count 3
            // gives rest 4 and value 120, and both fill the message format. A count above 7 gives
            // negative numbers, which are passed through unchanged.
            int count = missionStatus.optInt(PointsStore.gcc2025DailyWatchCountKey);
            int rest = 7 - count;
            int value = rest * 30;

            String pushTitle = context.getString(R.string.local_push_reward_watch_title);
            String pushBody = String.format(context.getString(R.string.local_push_reward_watch_message), rest, value);

            // Same override path with the watch key. IllegalFormatException is caught for a server
            // message whose specifiers do not accept rest and value.
            try {
                JSONObject pushMessages = campaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("pushMessages").getJSONObject("watch");
                if (pushMessages.has("title") && pushMessages.has("message")) {
                    pushTitle = pushMessages.optString("title");
                    pushBody = String.format(pushMessages.optString("message"), rest, value);
                }
            } catch (JSONException | IllegalFormatException e) {
                e.printStackTrace();
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "gcc2025");
                customData.put("push_ref", "gcc2025_watch");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String pushUri = "mbfreetv://navigate?type=page&page=rewardCampaign";

            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("106");
            push.notificationId = 106;
            push.setTitle(pushTitle);
            push.setBody(pushBody);
            push.setData(customData);
            push.setUri(pushUri);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.REWARD_WATCH_WITH_REFERRAL_CODE")) {
            PointsStore.getInstance();
            JSONObject campaignInfo = PointsStore.getPointsJson(context);

            JSONObject missionStatus;

            missionStatus = campaignInfo.optJSONObject("missionStatus");

            if (missionStatus == null) {
                missionStatus = new JSONObject();
            }

            int count = missionStatus.optInt(PointsStore.gcc2025DailyWatchCountKey);
            // Only rest fills this message: count 5 gives rest 2.
            int rest = 7 - count;

            String pushTitle = context.getString(R.string.local_push_reward_watch_with_referral_code_title);
            String pushBody = String.format(context.getString(R.string.local_push_reward_watch_with_referral_code_message), rest);

            try {
                // Override text comes from the watchForFriend key and is formatted with rest
                // alone.
                JSONObject pushMessages = campaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025").getJSONObject("pushMessages").getJSONObject("watchForFriend");
                if (pushMessages.has("title") && pushMessages.has("message")) {
                    pushTitle = pushMessages.optString("title");
                    pushBody = String.format(pushMessages.optString("message"), rest);
                }
            } catch (JSONException | IllegalFormatException e) {
                e.printStackTrace();
            }

            JSONObject customData = new JSONObject();
            try {
                customData.put("category", "gcc2025");
                customData.put("push_ref", "gcc2025_watch_with_referral_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String pushUri = "mbfreetv://navigate?type=page&page=rewardCampaign";

            PushNotification push = new PushNotification(context, null);
            push.enabled = false;
            push.setPushId(AppUtils.generateUniqueId());
            push.setCollapseId("107");
            push.notificationId = 107;
            push.setTitle(pushTitle);
            push.setBody(pushBody);
            push.setData(customData);
            push.setUri(pushUri);

            PushManager.getInstance().showPush(context, push, false);

            TvAnalytics.logLocalPushReceive(context, push.toMap());

            return;
        }

        if (intent.getAction().equals("tv.local.notification.PROGRAM_LIST_REMINDER")) {
            // A missing hashCode extra gives 0. A missing mainTitle becomes an empty string so the
            // title format still has an argument.
            int programHashCode = intent.getIntExtra("hashCode", 0);
            String mainTitle = intent.getStringExtra("mainTitle");

            if (mainTitle == null) {
                mainTitle = "";
            }

            JSONArray reminders = LocalDataStore.getProgramListReminders(context);
            JSONArray remainingReminders = new JSONArray();

            // Program reminders are stored as plain ints. optInt returns 0 for an entry that is
            // not a number, so such an entry is saved back as 0 unless the program hash is 0.
            for (int i = 0; i < reminders.length(); i++) {
                int targetHashCode = reminders.optInt(i);

                if (targetHashCode == programHashCode) {
                    JSONObject customData = new JSONObject();
                    try {
                        customData.put("category", "jp_program_list_reminder");
                        customData.put("push_ref", "jp_program_list_reminder");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String pushTitle = String.format(context.getString(R.string.jp_program_list_reminder_title), mainTitle);
                    String pushBody = context.getString(R.string.jp_program_list_reminder_body);
                    String pushUri = "mbfreetv://navigate?type=page&page=programList";

                    PushNotification push = new PushNotification(context, null);
                    push.enabled = false;
                    push.setPushId(AppUtils.generateUniqueId());
                    // Ids come from the program hash, so one program's reminder maps to one
                    // notification id. Distinct programs get distinct ids unless their hashes
                    // collide.
                    push.setCollapseId(String.valueOf(programHashCode));
                    push.notificationId = programHashCode;
                    push.setTitle(pushTitle);
                    push.setBody(pushBody);
                    push.setData(customData);
                    push.setUri(pushUri);

                    PushManager.getInstance().showPush(context, push, false);

                    TvAnalytics.logLocalPushReceive(context, push.toMap());
                } else {
                    remainingReminders.put(targetHashCode);
                }
            }

            // Written back after every broadcast of this action. Matched hashes drop out, and all
            // others stay for later alarms.
            LocalDataStore.saveProgramListReminders(context, remainingReminders);
        }
    }
}
