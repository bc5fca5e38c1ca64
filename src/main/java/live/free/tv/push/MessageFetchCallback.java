/*
 * Reads push messages returned by an API call and schedules an alarm that recommends the video of
 * the first message not yet in push history, plus a later reminder. reportSuccess parses the body
 * and compares each message's "recommend:" id with PushManager.getHistory. It hands the scheduling
 * to the UI thread. A parse error and reportFailure both fall back to a reminder one day later.
 * The context stored in activity must be an Activity, because every path casts it to post work to
 * the UI thread.
 */
package live.free.tv.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import live.free.tv.classes.ApiCallback;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageFetchCallback extends ApiCallback {
    final PushManager pushManager;
    final Context activity;

    public MessageFetchCallback(PushManager pushManager, Context source, Context activity) {
        super(source);
        this.pushManager = pushManager;
        this.activity = activity;
    }

    @Override
    public final void reportSuccess(Request request, Response response, String body) {
        super.reportSuccess(request, response, body);
        try {
            JSONArray arr = PushManager.getHistory(this.activity);

            // A body without getPushMessages.messages makes getJSONObject or getJSONArray throw,
            // which takes the catch path below.
            JSONObject json = new JSONObject(body);
            JSONArray array = json.getJSONObject("getPushMessages").getJSONArray("messages");

            // Map messages to info object
            for (int i = 0; i < array.length(); i++) {
                JSONObject message = array.optJSONObject(i);
                if (message == null) { continue; }
                JSONObject play = message.optJSONObject("play");
                if (play == null) { continue; }
                // A history entry matches only when its pushId equals this exact string; for
                // example, video "v1" gives "recommend:v1".
                String pushId = "recommend:" + play.optString("video");
                // Past the last item (an empty history too) no item matched: schedule it
                for (int j = 0; j <= arr.length(); j++) {
                    JSONObject item = arr.optJSONObject(j);
                    if (item != null && item.optString("pushId").equals(pushId)) {
                        break;
                    } else if (j == arr.length()) {
                        // Schedule the recommend message one day later
                        long jitter = 86400000L + System.currentTimeMillis();
                        Context context = this.activity;
                        ((Activity)this.activity).runOnUiThread(() -> scheduleRecommend(context, message, jitter));
                        // Returning here means at most one message per response is scheduled. If
                        // every message matches history, nothing is scheduled on this path.
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Context context = this.activity;
            ((Activity)this.activity).runOnUiThread(() -> scheduleRetry(context));
            PushManager.scheduleReminder(activity, System.currentTimeMillis() + 86400000L);
        }
    }

    private void scheduleRecommend(Context context, JSONObject message, long jitter) {
        PendingIntent intent = PushManager.getRelatedVideoIntent(context, message);
        // Schedule the related video push
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The related-video PendingIntent uses one fixed request code, so this replaces any
        // earlier recommend alarm and its message extra.
        alarmManager.set(AlarmManager.RTC_WAKEUP, jitter, intent);
        // Schedule the next reminder two days later
        long retryJitter = 172800000L + System.currentTimeMillis();
        // The recommendation fires one day out and this reminder two days out, so the reminder
        // comes one day after the recommendation.
        PushManager.scheduleReminder(context, retryJitter);
    }

    private void scheduleRetry(Context context) {
        // Reschedule relate video retry 1 days later
        long retryJitter = 86400000L + System.currentTimeMillis();
        PushManager.scheduleReminder(context, retryJitter);
    }

    @Override
    public final void reportFailure(Request request, Response response, String message, Throwable error) {
        // Any reported failure ends in a single reminder one day later, set on the UI thread.
        super.reportFailure(request, response, message, error);
        Context context = this.activity;
        ((Activity)this.activity).runOnUiThread(() -> scheduleNextDay(context));
    }

    private void scheduleNextDay(Context context) {
        // Retry network error after 1 day
        long jitter = 86400000L + System.currentTimeMillis();
        PushManager.scheduleReminder(context, jitter);
    }
}
