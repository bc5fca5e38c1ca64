/*
 * Requests the campaign information for one fixed campaign key and hands the parsed
 * getCampaignInfo object to RewardTicketManager.updateCampaignInfo. The request is asynchronous,
 * so the caller continues at once and the update happens only when a reply arrives. The daily
 * login and coffee redemption callbacks in this package call it after their replies.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignInfoLoader {
    public static void loadCampaignInfo(final Context context) {
        final String url = ApiClient.buildBaseUrl(context) + "&funcs=getCampaignInfo";
        final Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("campaign", "fboxJp2042");
        ApiClient.getWithParams(url, bodyMap, new ApiCallback(context) {
            @Override
            public final void reportSuccess(Request call, Response response, String responseBody) {
                super.reportSuccess(call, response, responseBody);
                try {
                    // A body without a getCampaignInfo object throws JSONException, which is only
                    // printed, so updateCampaignInfo is not called.
                    final JSONObject jsonObject = new JSONObject(responseBody).getJSONObject("getCampaignInfo");
                    RewardTicketManager.getInstance().updateCampaignInfo(context, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void reportFailure(Request call, Response response, String responseBody, Throwable e) {
                // Failures are left entirely to the base ApiCallback and update nothing.
                super.reportFailure(call, response, responseBody, e);
            }
        });
    }
}
