/*
 * Shows the first onboarding page of the reward campaign, which the user can leave only through
 * its action view. Its title, content and action label come from the campaign's "onboarding_p1"
 * JSON, with string resources as fallbacks, and are rendered as HTML. Tapping the action cancels
 * the dialog, claims the reward points through RewardPointsApi, and shows the second onboarding
 * page. It then logs a "gcc2025ButtonClick" analytics event.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.text.Html;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Map;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardPointsApi;
import live.free.tv.util.TvAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardCampaignOnboardingDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_reward_campaign_onboarding_title_tv)
    TextView mTitleTextView;

    @BindView(R.id.dialog_reward_campaign_onboarding_content_tv)
    TextView mContentTitleView;

    @BindView(R.id.dialog_reward_campaign_onboarding_action_tv)
    TextView mActionTextView;

    public RewardCampaignOnboardingDialog(Context context) {
        super(context, "rewardCampaignOnboardingP1");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_reward_campaign_onboarding, null);
        ButterKnife.bind(this, view);
        setView(view);
        // Neither back nor an outside tap dismisses the dialog; the cancel call in the click
        // handler still closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The defaults apply only when "onboarding_p1" exists but lacks a key. If any enclosing
        // object is missing, the exception skips every setText and the layout's text shows
        // instead.
        String defaultTitle = context.getString(R.string.dialog_reward_campaign_onboarding_title);
        String defaultContent = context.getString(R.string.dialog_reward_campaign_onboarding_content);
        String defaultAction = context.getString(R.string.dialog_reward_campaign_onboarding_action);
        try {
            JSONObject rewardInfo = PointsStore.getInstance().getPointsJson(context);
            JSONObject campaignInfo = rewardInfo.getJSONObject("campaignInfo");
            JSONObject gcc2025 = campaignInfo.getJSONObject("gcc2025");
            JSONObject onboarding = gcc2025.getJSONObject("onboarding_p1");
            String title = onboarding.optString("title", defaultTitle);
            String content = onboarding.optString("content", defaultContent);
            String action = onboarding.optString("action", defaultAction);
            mTitleTextView.setText(Html.fromHtml(title));
            mContentTitleView.setText(Html.fromHtml(content));
            mActionTextView.setText(Html.fromHtml(action));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActionTextView.setOnClickListener(view1 -> openNextOnboarding(context, view1));
    }

    private void openNextOnboarding(Context context, View view) {
        // The order is cancel, claim the reward, then open page two; the event is logged last.
        cancel();
        RewardPointsApi.claimPointsReward(context);
        RewardCampaignOnboardingP2Dialog nextDialog = new RewardCampaignOnboardingP2Dialog(context);
        nextDialog.show();

        // analytics
        Map<String, Object> params = new ArrayMap<>();
        params.put("button", "next");
        params.put("from", "onboardingP1Dialog");
        // Logging uses the base class's context field, while the claim and page two use the
        // parameter.
        TvAnalytics.logEvent(this.context, "gcc2025ButtonClick", params);
    }
}
