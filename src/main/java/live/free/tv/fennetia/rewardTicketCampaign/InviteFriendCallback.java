/*
 * Handles the reply to a submitted friend invitation code, showing the server's message whenever
 * the reply parses. On success it turns on the reward ticket campaign in FenneTia settings if that
 * flag is off, and grants the invitee reward entries from cached campaign data. It also records
 * the inviter code and posts CampaignEvents on the default EventBus. Every HTTP reply, parsed or
 * not, ends with one fboxJp2042InviteFriend event carrying the status code and the entered code.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.content.Context;
import android.util.ArrayMap;

import app.fennetia.sdk.FenneTiaSdk;

import live.free.tv.classes.ApiCallback;
import live.free.tv.fennetia.FenneTiaManager;
import live.free.tv.points.dialogs.ResponseDialog;
import live.free.tv.services.events.CampaignEvent;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

final class InviteFriendCallback extends ApiCallback {
    /**
     * The code the user entered, which is logged on both paths and saved as inviter on success.
     */
    final String invitationCode;
    final Context dialogContext;

    InviteFriendCallback(final Context context, final String invitationCode, final Context dialogContext) {
        super(context);
        this.invitationCode = invitationCode;
        this.dialogContext = dialogContext;
    }

    @Override
    public final void reportSuccess(Request call, Response response, String responseBody) {
        super.reportSuccess(call, response, responseBody);

        final ArrayMap<String, Object> parameters = new ArrayMap<>();
        parameters.put("httpStatusCode", response.code());
        parameters.put("invitationCode", invitationCode);
        try {
            final JSONObject resultObject = new JSONObject(responseBody).getJSONObject("inviteFriend").getJSONObject("invitation");
            // Shown before the success check, so failures also display the server's text, and a
            // missing message shows an empty string.
            new ResponseDialog(dialogContext, resultObject.optString("message"), null).show();
            if (resultObject.optBoolean("success")) {
                final JSONObject settingsObject = FenneTiaManager.getInstance().getSettings(dialogContext);
                // This block runs only while the flag is off, so the flag is set, saved and
                // announced once, and later successes skip all three.
                if (!settingsObject.optBoolean("rewardTicketCampaignEnable")) {
                    // A failed put only skips saving, and the enableCampaign event below is still
                    // posted.
                    try {
                        settingsObject.put("rewardTicketCampaignEnable", true);
                        FenneTiaManager.getInstance().saveSettings(dialogContext, settingsObject);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CampaignEvent("enableCampaign", 1));
                }

                final JSONObject campaignInfoObject = RewardTicketManager.getInstance().getData(dialogContext).optJSONObject("campaignInfo");
                JSONObject couponCampaignInfoObject = null;
                if (campaignInfoObject != null) {
                    couponCampaignInfoObject = campaignInfoObject.optJSONObject("fbox2042");
                }
                if (couponCampaignInfoObject != null) {
                    // optInt gives 0 when inviteeReward is absent, so then no entries are earned
                    // and no EarnEntry event is logged.
                    final int inviteeReward = couponCampaignInfoObject.optInt("inviteeReward");
                    if (inviteeReward > 0) {
                        FenneTiaSdk.earnEntry(dialogContext, inviteeReward, 0, null, null);

                        final ArrayMap<String, Object> parameters2 = new ArrayMap<>();
                        parameters2.put("task", "inviteFriend");
                        parameters2.put("status", "invitee");
                        parameters2.put("entryNum", inviteeReward);
                        TvAnalytics.logEvent(dialogContext, "fboxJp2042EarnEntry", parameters2);
                    }
                }
                // The inviter is stored and announced even when no reward was granted above.
                RewardTicketManager.getInstance().setInviter(dialogContext, invitationCode);
                org.greenrobot.eventbus.EventBus.getDefault().post(new CampaignEvent(
                    "enterReferralButton",
                    0));

                parameters.put("resultStatus", "success");
            } else {
                parameters.put("resultStatus", "failure");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            parameters.put("resultStatus", "parsingError");
        }
        TvAnalytics.logEvent(dialogContext, "fboxJp2042InviteFriend", parameters);
    }

    @Override
    public final void reportFailure(Request call, Response response, String responseBody, Throwable e) {
        super.reportFailure(call, response, responseBody, e);
        final ArrayMap<String, Object> parameters = new ArrayMap<>();
        // A missing response means no HTTP reply arrived, which is logged as status 0 with no
        // resultStatus.
        parameters.put("httpStatusCode", response == null ? 0 : response.code());
        parameters.put("invitationCode", invitationCode);
        TvAnalytics.logEvent(dialogContext, "fboxJp2042InviteFriend", parameters);
    }
}
