/*
 * Handles the reply to a free coffee consumePoints request. Only a result with success true and
 * type ExpenditureBuyingSuccess marks the reward redeemed and shows the success dialog. Any other
 * reply, including one that fails to parse, shows a generic failure dialog. Both paths reload
 * campaign info and log one fboxJp2042ConsumePoints event, and dialogs go through runOnUiThread,
 * so activityContext must be an Activity.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import live.free.tv.classes.ApiCallback;
import live.free.tv.points.dialogs.SomethingWrongDialog;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

final class RedeemCoffeeCallback extends ApiCallback {
    final Context activityContext;

    RedeemCoffeeCallback(final Context context, final Context activityContext) {
        super(context);
        this.activityContext = activityContext;
    }

    @Override
    public final void reportSuccess(Request call, Response response, String responseBody) {
        super.reportSuccess(call, response, responseBody);
        final ArrayMap<String, Object> parameters = new ArrayMap<>();
        parameters.put("httpStatusCode", response.code());
        parameters.put("name", "freeCoffee");
        try {
            final JSONObject resultObject = new JSONObject(responseBody).getJSONObject("consumePoints").getJSONObject("result");
            final boolean success = resultObject.optBoolean("success");
            final String type = resultObject.optString("type");
            // Recorded before the type check, so a reply with success true but another type is
            // logged as success while taking the failure path.
            parameters.put("resultStatus", success ? "success" : "failure");
            parameters.put("resultType", type);
            if (success && type.equals("ExpenditureBuyingSuccess")) {
                RewardTicketManager.getInstance().markRedeemed(activityContext);

                ((Activity) activityContext).runOnUiThread(() -> showRedeemSuccessDialog(activityContext));
                TvAnalytics.logEvent(activityContext, "fboxJp2042ConsumePoints", parameters);
                CampaignInfoLoader.loadCampaignInfo(activityContext);
                // Returns early so the failure handling below is skipped, and on this path the
                // event is logged before the reload, the reverse of the failure path.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the lookup at the top can throw, so no resultType is logged in this case.
            parameters.put("resultStatus", "parsingError");
        }

        CampaignInfoLoader.loadCampaignInfo(activityContext);
        ((Activity) activityContext).runOnUiThread(() -> showFailureDialog(activityContext));
        TvAnalytics.logEvent(activityContext, "fboxJp2042ConsumePoints", parameters);
    }

    private static void showRedeemSuccessDialog(final Context context) {
        new FenneTiaRedeemCoffeeSuccessDialog(context).show();
    }

    private static void showFailureDialog(final Context context) {
        new SomethingWrongDialog(context).show();
    }

    @Override
    public final void reportFailure(Request call, Response response, String responseBody, Throwable e) {
        super.reportFailure(call, response, responseBody, e);
        ((Activity) activityContext).runOnUiThread(() -> showErrorDialog(activityContext));
        final ArrayMap<String, Object> parameters = new ArrayMap<>();
        parameters.put("httpStatusCode", response == null ? 0 : response.code());
        parameters.put("name", "freeCoffee");
        TvAnalytics.logEvent(activityContext, "fboxJp2042ConsumePoints", parameters);
    }

    private static void showErrorDialog(final Context context) {
        new SomethingWrongDialog(context).show();
    }
}
