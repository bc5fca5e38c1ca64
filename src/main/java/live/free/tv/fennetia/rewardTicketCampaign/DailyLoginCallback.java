/*
 * Handles the server reply to a daily-login reward request. On success it shows the daily login
 * dialog for the reported day, grants FenneTia entries from the cached dailyLoginReward table, and
 * records the outcome. Whether or not parsing succeeds, a received reply then reloads campaign
 * info and logs one fboxJp2042DailyLogin event, while transport failures log only the status code.
 * activityContext is cast to Activity to reach the UI thread, so it must be an Activity.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import app.fennetia.sdk.FenneTiaSdk;

import live.free.tv.classes.ApiCallback;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DailyLoginCallback extends ApiCallback {
    /**
     * Used for the UI thread, the entry grant and analytics, while the constructor's first context
     * goes only to the base ApiCallback.
     */
    final Context activityContext;

    DailyLoginCallback(final Context context, final Context activityContext) {
        super(context);
        this.activityContext = activityContext;
    }

    @Override
    public final void reportSuccess(Request call, final Response response, final String responseBody) {
        super.reportSuccess(call, response, responseBody);
        final ArrayMap<String, Object> parameters = new ArrayMap<>();
        parameters.put("httpStatusCode", response.code());
        parameters.put("action", "fboxJp2042DailyLogin");
        try {
            // Expects rewardPoints.result in the body, and either level missing throws
            // JSONException, so the event is logged with resultStatus parsingError.
            final JSONObject resultObject = new JSONObject(responseBody).getJSONObject("rewardPoints").getJSONObject("result");
            if (resultObject.optBoolean("success")) {
                // getInt throws when onDay is absent, which also ends in parsingError before any
                // dialog is shown.
                final int onDay = resultObject.getInt("onDay");
                ((Activity) activityContext).runOnUiThread(() -> showDailyLoginDialog(activityContext, onDay));
                parameters.put("resultStatus", "success");
                parameters.put("onDay", onDay);

                final JSONObject campaignInfoObject = RewardTicketManager.getInstance().getData(activityContext).optJSONObject("campaignInfo");
                JSONObject couponCampaignInfoObject = null;
                if (campaignInfoObject != null) {
                    couponCampaignInfoObject = campaignInfoObject.optJSONObject("fbox2042");
                }
                if (couponCampaignInfoObject != null) {
                    final JSONArray dailyLoginRewardArray = couponCampaignInfoObject.optJSONArray("dailyLoginReward");
                    if (dailyLoginRewardArray != null) {
                        // onDay is 1-based, so day 3 reads index 2. An index outside the array,
                        // including day 0, gives optInt's default of 0, so no entry is earned.
                        final int entryNum = dailyLoginRewardArray.optInt(onDay - 1);
                        if (entryNum > 0) {
                            FenneTiaSdk.earnEntry(activityContext, entryNum, 0, null, null);

                            final ArrayMap<String, Object> parameters2 = new ArrayMap<>();
                            parameters2.put("task", "dailyLogin");
                            parameters2.put("entryNum", entryNum);
                            TvAnalytics.logEvent(activityContext, "fboxJp2042EarnEntry", parameters2);
                        }
                    }
                }
            } else {
                parameters.put("resultStatus", "failure");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            parameters.put("resultStatus", "parsingError");
        }
        // Runs after every received reply, parsed or not, and before the event is logged.
        CampaignInfoLoader.loadCampaignInfo(activityContext);
        TvAnalytics.logEvent(activityContext, "fboxJp2042DailyLogin", parameters);
    }

    private static void showDailyLoginDialog(final Context context, final int onDay) {
        new FenneTiaDailyLoginDialog(context, onDay).show();
    }

    @Override
    public final void reportFailure(Request call, Response response, String responseBody, Throwable e) {
        super.reportFailure(call, response, responseBody, e);
        final ArrayMap<String, Object> parameters = new ArrayMap<>();
        // response is null when no HTTP reply arrived and is logged as status 0, and no
        // resultStatus is added on this path.
        parameters.put("httpStatusCode", response == null ? 0 : response.code());
        parameters.put("action", "fboxJp2042DailyLogin");
        TvAnalytics.logEvent(activityContext, "fboxJp2042DailyLogin", parameters);
    }
}
