/*
 * Shows the third onboarding page of the reward campaign as a dialog that back press and outside
 * taps do not close. Its title, content and action text come from the points config, and its
 * action button starts a check-in. The constructor inflates the layout, binds the three views,
 * then replaces the string-resource defaults with config values. Clicking the action closes the
 * dialog, calls the check-in API, may open a progress-bar check-in dialog, and logs an analytics
 * event.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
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
import live.free.tv.util.AppPrefs;
import live.free.tv.util.TvAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardCampaignOnboardingP3Dialog extends AppCompatBaseDialog {

    @BindView(R.id.dialog_reward_campaign_onboarding_title_tv)
    TextView mTitleTextView;

    @BindView(R.id.dialog_reward_campaign_onboarding_content_tv)
    TextView mContentTitleView;

    @BindView(R.id.dialog_reward_campaign_onboarding_action_tv)
    TextView mActionTextView;


    public RewardCampaignOnboardingP3Dialog(final Context context) {
        super(context, "rewardCampaignOnboardingP3");

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_reward_campaign_onboarding_p3, null);
        // Binding must follow inflation and come before any use of the view fields, which stay
        // null until then.
        ButterKnife.bind(this, contentView);
        setView(contentView);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        String title = context.getString(R.string.dialog_reward_campaign_onboarding_p3_title);
        String content = context.getString(R.string.dialog_reward_campaign_onboarding_p3_content);
        String action = context.getString(R.string.dialog_reward_campaign_onboarding_p3_action);

        try {
            PointsStore.getInstance();
            JSONObject configObject = PointsStore.getPointsJson(context);
            // getJSONObject throws if any level is absent. If campaignInfo, gcc2025 or
            // onboarding_p3 is missing, none of the setText calls below runs and the views keep
            // their layout text.
            JSONObject page = configObject
                    .getJSONObject("campaignInfo")
                    .getJSONObject("gcc2025")
                    .getJSONObject("onboarding_p3");
            // optString falls back per key, so a page holding only a title keeps the resource
            // strings for content and action.
            title = page.optString("title", title);
            content = page.optString("content", content);
            action = page.optString("action", action);

            mTitleTextView.setText(title);
            mContentTitleView.setText(content);
            mActionTextView.setText(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mActionTextView.setOnClickListener(view -> onNextClicked(context, view));
    }

    private void onNextClicked(Context context, View v) {
        cancel();
        // This is read before checkIn runs, so it reflects the preference as it stood before this
        // click.
        boolean isFirstTimeCheckIn = AppPrefs.isFirstTimeCheckIn(context);
        RewardPointsApi.checkIn(context);

        JSONObject settings = AppPrefs.getRewardCampaignSettings(context);
        // A missing key gives an empty string from optString, which never equals withProgressBar,
        // so no progress dialog opens. First-time check-ins also skip it.
        if (!isFirstTimeCheckIn && settings.optString("checkInDialogStyle").equals("withProgressBar")) {
            PointsStore.getInstance();
            // With a current balance of 12500, the progress dialog receives 2500 as its start and
            // 12500 as its end.
            long newValue = PointsStore.getBalance(context, "gcc2025", "currentBalance");
            // Progress runs from the balance before the welcome gift up to the current balance
            new CheckInWithProgressBarDialog(context, newValue - 10000, newValue, "welcomeGift").show();
        }


        Map<String, Object> args = new ArrayMap<>();
        args.put("button", "next");
        args.put("from", "onboardingP3Dialog");

        // The event is logged on every click, whether or not the progress dialog appeared.
        TvAnalytics.logEvent(context, "gcc2025ButtonClick", args);
    }
}
