/*
 * Shows the second onboarding page, whose behavior depends on the "OnboardingP2NextButtonEnable"
 * setting read from AppPrefs (default true). When the setting is on, back is blocked, a Next
 * button is shown, and Invite shares without closing. When it is off, Next is hidden, back
 * cancels, and Invite shares then cancels. Every cancel goes through onCancelShowP3, which opens
 * the third page. It then logs the last chosen button, and "back" when none was chosen.
 * selectedButton carries that choice from the click handlers to the cancel listener.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.content.DialogInterface;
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
import live.free.tv.util.AppPrefs;
import live.free.tv.util.TvAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardCampaignOnboardingP2Dialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_reward_campaign_onboarding_title_tv)
    TextView mTitleTextView;

    @BindView(R.id.dialog_reward_campaign_onboarding_content_tv)
    TextView mContentTitleView;

    @BindView(R.id.dialog_reward_campaign_onboarding_action_tv)
    TextView mActionTextView;

    @BindView(R.id.dialog_reward_campaign_onboarding_next_tv)
    TextView mNextTextView;

    /**
     * Stays empty when the user leaves with back, and must be set before any cancel so the cancel
     * listener logs the right label.
     */
    private String selectedButton = "";

    public RewardCampaignOnboardingP2Dialog(Context context) {
        super(context, "rewardCampaignOnboardingP2");
        JSONObject settings = AppPrefs.getRewardCampaignSettings(this.context);
        boolean nextButtonEnable = settings.optBoolean("OnboardingP2NextButtonEnable", true);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_reward_campaign_onboarding_p2, null);
        ButterKnife.bind(this, view);
        setView(view);
        // Back is allowed only when Next is hidden, so it becomes the other way to leave.
        setCancelable(!nextButtonEnable);
        setCanceledOnTouchOutside(false);
        String defaultTitle = context.getString(R.string.dialog_reward_campaign_onboarding_p2_title);
        String defaultContent = context.getString(R.string.dialog_reward_campaign_onboarding_p2_content);
        String defaultAction = context.getString(R.string.dialog_reward_campaign_onboarding_p2_action);
        String defaultNext = context.getString(R.string.dialog_reward_campaign_onboarding_p2_next);
        try {
            JSONObject rewardInfo = PointsStore.getInstance().getPointsJson(context);
            JSONObject campaignInfo = rewardInfo.getJSONObject("campaignInfo");
            JSONObject gcc2025 = campaignInfo.getJSONObject("gcc2025");
            // Unlike the first page, these strings are set as plain text, not HTML.
            JSONObject onboarding = gcc2025.getJSONObject("onboarding_p2");
            String title = onboarding.optString("title", defaultTitle);
            String content = onboarding.optString("content", defaultContent);
            String action = onboarding.optString("action", defaultAction);
            String next = onboarding.optString("next", defaultNext);
            mTitleTextView.setText(title);
            mContentTitleView.setText(content);
            mActionTextView.setText(action);
            mNextTextView.setText(next);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mActionTextView.setOnClickListener(view1 -> onInviteClicked(nextButtonEnable, view1));
        mNextTextView.setOnClickListener(view1 -> onNextClicked(view1));
        if (!nextButtonEnable) {
            mNextTextView.setVisibility(View.GONE);
        }
        // Fires on every cancel, whether from back or from the click handlers below.
        setOnCancelListener(dialogInterface -> onCancelShowP3(dialogInterface));
    }

    private void onInviteClicked(boolean nextButtonEnable, View view) {
        selectedButton = "inviteFriend";

        PointsStore.getInstance().shareInviteMessage(context, false);

        // With Next hidden, cancel reaches onCancelShowP3, which logs "inviteFriend", so logging
        // here would count it twice. With Next shown, the dialog stays open and logs now; a later
        // Next tap then logs "next" on cancel.
        if (!nextButtonEnable) {
            cancel();
            return;
        }
        trackButtonClick();
    }

    private void onNextClicked(View view) {
        selectedButton = "next";
        cancel();
    }

    private void onCancelShowP3(DialogInterface dialogInterface) {
        RewardCampaignOnboardingP3Dialog nextDialog = new RewardCampaignOnboardingP3Dialog(context);
        nextDialog.show();
        // Logs after page three is shown, using whichever button was chosen last.
        trackButtonClick();
    }

    private void trackButtonClick() {
        // analytics
        Map<String, Object> params = new ArrayMap<>();
        params.put("button", selectedButton.isEmpty() ? "back" : selectedButton);
        params.put("from", "onboardingP2Dialog");
        TvAnalytics.logEvent(context, "gcc2025ButtonClick", params);
    }
}
