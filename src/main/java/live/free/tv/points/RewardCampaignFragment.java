/*
 * Builds the points campaign screen from the JSON that PointsStore holds, and keeps it current
 * through EventBus events. onCreateView takes one of two paths. Outside the US timezone it blurs
 * and blocks the screen. Otherwise it wires the click handlers, fills the views through
 * refreshContent, requests the points history, and runs either the onboarding dialog or the daily
 * check-in. refreshContent rereads the stored JSON on each call and sets the balance, invite
 * progress, mission progress, redeem values, texts and the limited reward image. The points field
 * it fills is what the redeem handlers compare against, and the subscribers, registered between
 * onStart and onStop, refresh the screen on the main thread.
 */
package live.free.tv.points;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.skydoves.balloon.Balloon;
import com.squareup.picasso.Transformation;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.balloon.BalloonManager;
import live.free.tv.classes.ActionFragment;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.dialogs.FeedbackDialog;
import live.free.tv.points.dialogs.CheckYourFriendDialog;
import live.free.tv.points.dialogs.EnterReferralCodeDialog;
import live.free.tv.points.dialogs.PointInsufficientDialog;
import live.free.tv.points.dialogs.RewardCampaignOnboardingDialog;
import live.free.tv.services.events.CampaignInfoEvent;
import live.free.tv.services.events.HistoryEvent;
import live.free.tv.services.events.InviterChangedEvent;
import live.free.tv.services.events.MissionCompleteEvent;
import live.free.tv.services.events.PointsUpdateEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Shows the points reward campaign: balance, invites, daily missions and redeem options.
 */
public class RewardCampaignFragment extends ActionFragment {

    /**
     * Views injected by ButterKnife.bind in onCreateView; they are null until then, so the
     * handlers and subscribers below depend on that bind having run first.
     */
    @BindView(R.id.point_center_user_points_cl)
    View mPointsView;
    @BindView(R.id.point_center_invite_invitation_icons_ll)
    LinearLayout mInvitationIconsLinearLayout;
    @BindView(R.id.point_center_limited_reward_iv)
    ImageView mLimitedRewardImageView;
    @BindView(R.id.point_center_limited_reward_background_iv)
    ImageView mLimitedRewardBackgroundImageView;
    @BindView(R.id.point_center_invite_referral_code_tv)
    TextView mReferralCodeTextView;
    @BindView(R.id.point_center_invite_action_tv)
    TextView mInviteActionTextView;
    @BindView(R.id.point_center_points_value_tv)
    TextView mPointsTextView;
    @BindView(R.id.point_center_daily_login_header_tv)
    TextView mDailyCheckInHeaderTextView;
    @BindView(R.id.point_center_daily_login_description_tv)
    TextView mDailyCheckInDescriptionTextView;
    @BindView(R.id.point_center_daily_watch_header_tv)
    TextView mDailyWatchHeaderTextView;
    @BindView(R.id.point_center_daily_watch_description_tv)
    TextView mDailyWatchDescriptionTextView;
    @BindView(R.id.point_center_daily_login_points_ll)
    ViewGroup mDailyCheckInRewards;
    @BindView(R.id.point_center_daily_watch_points_ll)
    ViewGroup mDailyWatchRewards;
    @BindView(R.id.point_center_redeem_option1_cl)
    View mRedeemOption1;
    @BindView(R.id.point_center_redeem_option1_value_tv)
    TextView mRedeemOption1TitleTextView;
    @BindView(R.id.point_center_redeem_option2_cl)
    View mRedeemOption2;
    @BindView(R.id.point_center_redeem_option2_value_tv)
    TextView mRedeemOption2TitleTextView;
    @BindView(R.id.point_center_redeem_option3_cl)
    View mRedeemOption3;
    @BindView(R.id.point_center_redeem_option3_value_tv)
    TextView mRedeemOption3TitleTextView;
    @BindView(R.id.point_center_points_estimated_value_tv)
    TextView mPointsEstimatedValueTextView;
    @BindView(R.id.point_center_terms_tv)
    View mTermsView;
    @BindView(R.id.point_center_report_ll)
    View mReportView;
    @BindView(R.id.point_center_enter_code_cl)
    View mEnterReferralCodeView;
    @BindView(R.id.point_center_enter_tv)
    TextView mEnterReferralCodeTextView;
    @BindView(R.id.point_center_invite_section_cl)
    ConstraintLayout mInviteSectionConstraintLayout;
    @BindView(R.id.point_center_invite_header1_tv)
    TextView mInviteHeader1TextView;
    @BindView(R.id.point_center_invite_invitee_info_count_tv)
    TextView mInviteeCountTextView;
    @BindView(R.id.point_center_invite_invitee_info_points_tv)
    TextView mInviteePointsTextView;
    @BindView(R.id.point_center_invite_header2_tv)
    TextView mInviteHeader2TextView;
    @BindView(R.id.point_center_invite_description_tv)
    TextView mInviteDescriptionTextView;
    @BindView(R.id.point_center_invite_header_cl)
    View mInviteView;
    @BindView(R.id.point_center_invite_invitee_info_cl)
    View mInviteeInfoView;

    /**
     * Overlay above the content whose background is made nearly opaque when the screen is blocked.
     */
    @BindView(R.id.point_center_block_view)
    View mBlockView;

    /**
     * Last known balance of the gcc2025 campaign, set by refreshContent and by PointsUpdateEvent;
     * hasEnoughPoints compares redeem costs against it.
     */
    private long points;
    /**
     * Host activity captured in onCreate and passed as the Context to the stores, dialogs and
     * analytics; the navigation and redeem handlers cast it to MainPage.
     */
    private Context activity;
    /**
     * True once the pulse animation has been scheduled for the current display window, so repeated
     * refreshes inside that window do not start it again; cleared when the window ends or the
     * reward is redeemed.
     */
    private boolean limitedRewardShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; later code uses this field rather than calling getActivity again.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_reward_campaign, container, false);
        // Binding must come before any use of the annotated fields.
        ButterKnife.bind(this, view);

        // Points center unavailable: blur the content and block it.
        if(!AppUtils.isUsTimezone(activity)){
            // No listener is attached and refreshContent is not run on this path, so the blurred
            // views keep their layout defaults.
            BlurView blurView =  view.findViewById(R.id.point_center_blur);
            blurView.setVisibility(View.VISIBLE);
            // The blur samples the container the fragment sits in, and the fixed transformation
            // matrix tells BlurView the view will not be moved or scaled.
            blurView.setupWith(container)
                    .setBlurAlgorithm(new eightbitlab.com.blurview.RenderScriptBlur(activity))
                    .setBlurRadius(20f)
                    .setHasFixedTransformationMatrix(true);
            // An alpha of 240 out of 255 leaves the blocking overlay almost opaque over the
            // blurred content.
            mBlockView.getBackground().setAlpha(240);
        }else{
            // Listeners are attached only on this path, so a blocked screen cannot open the
            // history, invite or redeem flows.
            mPointsView.setOnClickListener(this::openPointHistory);

            mInviteView.setOnClickListener(this::openPointInvite);

            mRedeemOption1.setOnClickListener(this::onRedeemOption1Click);
            mRedeemOption2.setOnClickListener(this::onRedeemOption2Click);
            mRedeemOption3.setOnClickListener(this::onRedeemOption3Click);

            mEnterReferralCodeTextView.setOnClickListener(this::onEnterReferralCodeClick);

            mTermsView.setOnClickListener(this::onTermsClick);
            mReportView.setOnClickListener(this::onReportClick);
            // The first fill uses the JSON already stored; refreshContent runs again when a
            // HistoryEvent or a gcc2025 CampaignInfoEvent arrives.
            refreshContent();
            RewardPointsApi.fetchPointsHistory(activity);

            PointsStore.getInstance();
            // A status of 0 for the onboarding key shows the onboarding dialog and skips the
            // check-in on this pass; any other status calls checkIn directly.
            if (PointsStore.getMissionStatus(activity, PointsStore.gcc2025OnboardingKey) == 0) {
                new RewardCampaignOnboardingDialog(activity).show();
            } else {
                RewardPointsApi.checkIn(activity);
            }
        }

        return view;
    }

    /**
     * Opens the history page only while MainPage reports canNavigate, logging the page impression
     * first; the cast requires the host to be MainPage.
     */
    private void openPointHistory(View view) {
        MainPage activity = (MainPage) this.activity;
        if (activity.canNavigate) {
            TvAnalytics.logPageTypeImpression(activity.mainContext, "pointHistory");
            activity.openFragment(new PointHistoryFragment(), true);
        }
    }

    /**
     * Same gate and logging as openPointHistory, for the invite page.
     */
    private void openPointInvite(View view) {
        MainPage activity = (MainPage) this.activity;
        if (activity.canNavigate) {
            TvAnalytics.logPageTypeImpression(activity.mainContext, "pointInvite");
            activity.openFragment(new PointInviteFragment(), true);
        }
    }

    /**
     * Each redeem handler logs the click and converts the dollar amount in the view tag into
     * points at 10,000 points per dollar. It passes its option number to MainPage only if the
     * balance covers that cost. For a tag of 10 the cost is 100,000 points.
     */
    private void onRedeemOption1Click(View view) {
        Map<String, Object> analyticsData = new ArrayMap<>();
        analyticsData.put("button", "redeemOption1");
        TvAnalytics.logEvent(activity, "gcc2025ButtonClick", analyticsData);

        // The tag is a boxed Long written by refreshContent; the 10000L factor matches the points
        // / 10000.0 dollar estimate shown under the balance.
        long requiredPoints = 10000L * (long) view.getTag(R.id.view_tag_value);
        if (hasEnoughPoints(requiredPoints)) {
            MainPage mainActivity = (MainPage) activity;
            mainActivity.selectRedeemOption(1);
        }
    }

    /**
     * With the default tag of 50, option 2 costs 500,000 points.
     */
    private void onRedeemOption2Click(View view) {
        Map<String, Object> analyticsData = new ArrayMap<>();
        analyticsData.put("button", "redeemOption2");
        TvAnalytics.logEvent(activity, "gcc2025ButtonClick", analyticsData);

        long requiredPoints = 10000L * (long) view.getTag(R.id.view_tag_value);
        if (hasEnoughPoints(requiredPoints)) {
            MainPage mainActivity = (MainPage) activity;
            mainActivity.selectRedeemOption(2);
        }
    }

    /**
     * With the default tag of 100, option 3 costs 1,000,000 points.
     */
    private void onRedeemOption3Click(View view) {
        Map<String, Object> analyticsData = new ArrayMap<>();
        analyticsData.put("button", "redeemOption3");
        TvAnalytics.logEvent(activity, "gcc2025ButtonClick", analyticsData);

        long requiredPoints = 10000L * (long) view.getTag(R.id.view_tag_value);
        if (hasEnoughPoints(requiredPoints)) {
            MainPage mainActivity = (MainPage) activity;
            mainActivity.selectRedeemOption(3);
        }
    }

    /**
     * Logs the click together with the screen it came from, then opens the referral code entry
     * dialog.
     */
    private void onEnterReferralCodeClick(View view) {
        Map<String, Object> analyticsData = new ArrayMap<>();
        analyticsData.put("button", "enterReferralCode");
        analyticsData.put("from", "rewardCampaign");
        TvAnalytics.logEvent(activity, "gcc2025ButtonClick", analyticsData);

        new EnterReferralCodeDialog(activity, true).show();
    }

    /**
     * Shows the program rules page in a web view dialog titled with the terms string.
     */
    private void onTermsClick(View view) {
        DialogFactory.createWebViewDialog(activity,
                activity.getString(R.string.dialog_activity_terms_title),
                "https://static.rewards.example/iaa/us/reward_program_rules.html",
                "rewardCampaignTerms").show();
    }

    /**
     * Opens the feedback dialog for reporting a problem.
     */
    private void onReportClick(View view) {
        FeedbackDialog.open(activity);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void refreshContent() {
        PointsStore.getInstance();
        JSONObject info = PointsStore.getPointsJson(activity);

        JSONObject limitedReward = info.optJSONObject("limitedReward");

        // Without a limitedReward entry this block is skipped and the reward views keep their
        // current state, which is why resetLimitedReward hides them itself.
        if (limitedReward != null) {
            // We'll show the image if the currentTime is after the start time and less than the specified amount of time
            long currentTime = System.currentTimeMillis();
            long startTime = limitedReward.optLong("startTime");
            // displayTime is in seconds with a default of 3600, and startTime is compared with
            // currentTimeMillis, so it is in milliseconds. For example, a startTime of 1,000,000
            // and a displayTime of 60 show the reward from 1,000,001 to 1,059,999 ms.
            long displayInterval = limitedReward.optLong("displayTime", 3600L) * 1000L;

            if(currentTime > startTime && (currentTime - startTime) < displayInterval) {
                String imageLink = limitedReward.optString("image");
                String merchandise = limitedReward.optString("merchandise");

                List<Transformation> transformations = new ArrayList<>();
                // The reward image is cropped to a circle as it loads into the view.
                transformations.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
                AppUtils.loadImage(activity, imageLink, mLimitedRewardImageView, -1, transformations, null);
                mLimitedRewardImageView.setVisibility(View.VISIBLE);

                // onLimitedRewardClick reads this flag; it is set here before the listener is
                // attached.
                mLimitedRewardImageView.setTag(R.id.view_tag_enabled, true);
                mLimitedRewardImageView.setOnClickListener(v -> onLimitedRewardClick(merchandise, v));

                if(!limitedRewardShown) {
                    limitedRewardShown = true;
                    // The pulse behind the image starts 500 ms later through a Handler on the
                    // current thread, once per display window.
                    new Handler().postDelayed(this::startLimitedRewardAnimation, 500L);
                }
            } else {
                // Outside the window the flag is cleared, so a later window animates again.
                limitedRewardShown = false;
                mLimitedRewardImageView.setVisibility(View.INVISIBLE);
                mLimitedRewardBackgroundImageView.setVisibility(View.INVISIBLE);
                mLimitedRewardBackgroundImageView.clearAnimation();
            }
        }

        String referralCode = info.optString("referralCode");
        mReferralCodeTextView.setText(referralCode);
        // The listener captures the code as read now; a later refresh replaces it with a listener
        // holding the new code.
        mReferralCodeTextView.setOnLongClickListener(v -> onReferralCodeLongClick(referralCode, v));
        mInviteActionTextView.setOnClickListener(this::onInviteClick);

        int inviteeCount = info.optInt("inviteeCount");
        int inviteeLimit = info.optInt("inviteeLimit");
        // Manually mark which invitation succeeded.
        for(int i = 0; i < Math.min(inviteeCount, inviteeLimit); ++i) {
            // Only icons up to min(inviteeCount, inviteeLimit) are raised to full opacity. For
            // example, 5 invitees with a limit of 3 light the first three icons. Nothing here dims
            // icons that are already lit.
            mInvitationIconsLinearLayout.getChildAt(i).setAlpha(1.0f);
        }

        // A missing balance acts as an empty object, so points becomes 0.
        JSONObject balance = info.optJSONObject("balance");
        if (balance == null) {
            balance = new JSONObject();
        }
        points = balance.optLong("gcc2025");

        // Locale.US grouping shows 1234567 as 1,234,567. The estimate divides by 10,000, so 25,000
        // points pass 2.5 to the format string.
        mPointsTextView.setText(String.format(Locale.US, "%,d", points));
        String estimatedValue = String.format(activity.getString(R.string.point_history_estimated_value), points / 10000.0);
        mPointsEstimatedValueTextView.setText(estimatedValue);

        JSONObject missionStatus = info.optJSONObject("missionStatus");
        if (missionStatus == null) {
            missionStatus = new JSONObject();
        }

        // The first dailyCheckInCount reward views are lit and the rest dimmed to 0.4; a count of
        // 2 with five views lights two and dims three.
        int dailyCheckInCount = missionStatus.optInt(PointsStore.gcc2025DailyCheckInKey);
        for(int i = 0; i < mDailyCheckInRewards.getChildCount(); ++i) {
            mDailyCheckInRewards.getChildAt(i).setAlpha(i < dailyCheckInCount ? 1.0f : 0.4f);
        }

        // Same rule for the watch mission row.
        int dailyWatchCount = missionStatus.optInt(PointsStore.gcc2025DailyWatchCountKey);
        for(int i = 0; i < mDailyWatchRewards.getChildCount(); ++i) {
            mDailyWatchRewards.getChildAt(i).setAlpha(i < dailyWatchCount ? 1.0f : 0.4f);
        }

        PointsStore.getInstance();
        long inviteBalloonShownTime = PointsStore.getTimestamp(activity, PointsStore.balloonInviteFriendReminderKey);
        PointsStore.getInstance();
        long lastInviteBalloonShownTime = PointsStore.getTimestamp(activity, PointsStore.balloonInviteFriendReminderKey);

        // Show balloon if existing balloon shown over 72 hours earlier and 
        // we never showed the invite balloon
        if (System.currentTimeMillis() - lastInviteBalloonShownTime > 72L * 3600L * 1000L &&
            inviteBalloonShownTime == 0L) {
            // The balloon is anchored below the invite action and dismissed after 6 s. Its time is
            // recorded under the same key the check above reads.
            Balloon inviteBalloon = BalloonManager.getInstance().getBalloon(activity, BalloonManager.TYPE_INVITE_FRIEND);
            if (!inviteBalloon.isShowing()) {
                inviteBalloon.showAlignBottom(mInviteActionTextView);
                inviteBalloon.dismissWithDelay(6000L);
                
                PointsStore.getInstance();
                PointsStore.recordTimestamp(activity, PointsStore.balloonInviteFriendReminderKey);
            }
        }

        // Each text starts from a string resource and is overridden below only when the campaign
        // JSON supplies the matching key.
        String inviteHeader1 = activity.getString(R.string.points_invite_header1);
        String inviteHeader2 = activity.getString(R.string.points_invite_header2);
        String inviteDescription = activity.getString(R.string.points_invite_description);
        String inviteAction = activity.getString(R.string.points_invite_action);
        String dailyCheckInHeader = activity.getString(R.string.points_daily_login_header);
        String dailyCheckInDescription = activity.getString(R.string.points_daily_login_description);
        String dailyWatchHeader = activity.getString(R.string.points_daily_watch_header);
        String dailyWatchDescription = activity.getString(R.string.points_daily_watch_description);

        JSONObject campaignInfo = info.optJSONObject("campaignInfo");
        if (campaignInfo != null) {
            // Only the gcc2025 entry inside campaignInfo is used; if it is missing, every text
            // keeps its resource default and the redeem tags are not set.
            campaignInfo = campaignInfo.optJSONObject("gcc2025");
        }

        if (campaignInfo != null) {
            JSONObject referral = campaignInfo.optJSONObject("referral");
            if (referral != null) {
                inviteHeader1 = referral.optString("sectionTitle1", inviteHeader1);
                inviteHeader2 = referral.optString("sectionTitle2", inviteHeader2);
                inviteAction = referral.optString("action", inviteAction);

                // Once inviteeCount reaches inviteeLimit, description2 is used instead; for
                // example, 3 of 3 invitees selects description2.
                if (inviteeCount < inviteeLimit) {
                    inviteDescription = referral.optString("description", inviteDescription);
                } else {
                    inviteDescription = referral.optString("description2", inviteDescription);
                }
            }

            // Default values, as the layout's titles and PointRedeemFragment have them, until
            // the redeem options set their own.
            mRedeemOption1.setTag(R.id.view_tag_value, 10L);
            mRedeemOption2.setTag(R.id.view_tag_value, 50L);
            mRedeemOption3.setTag(R.id.view_tag_value, 100L);
            JSONObject redeem = campaignInfo.optJSONObject("redeem");
            if (redeem != null) {
                JSONArray redeemOptions = redeem.optJSONArray("options");
                if (redeemOptions != null) {
                    // getJSONObject throws when fewer than three options exist. All three titles
                    // and tags then keep their defaults.
                    try {
                        // An option without a value key falls back to the same default as its tag.
                        long value1 = redeemOptions.getJSONObject(0).optLong("value", 10L);
                        long value2 = redeemOptions.getJSONObject(1).optLong("value", 50L);
                        long value3 = redeemOptions.getJSONObject(2).optLong("value", 100L);

                        // Titles show whole dollars, so a value of 25 becomes $25.
                        mRedeemOption1TitleTextView.setText("$" + value1);
                        mRedeemOption2TitleTextView.setText("$" + value2);
                        mRedeemOption3TitleTextView.setText("$" + value3);

                        // show amount as tag
                        mRedeemOption1.setTag(R.id.view_tag_value, value1);
                        mRedeemOption2.setTag(R.id.view_tag_value, value2);
                        mRedeemOption3.setTag(R.id.view_tag_value, value3);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            JSONObject dailyCheckIn = campaignInfo.optJSONObject("dailyCheckIn");
            if (dailyCheckIn != null) {
                dailyCheckInHeader = dailyCheckIn.optString("header", dailyCheckInHeader);
                dailyCheckInDescription = dailyCheckIn.optString("description", dailyCheckInDescription);

                // Update rewards section
                JSONArray rewardValues = dailyCheckIn.optJSONArray("rewardValue");
                if (rewardValues != null) {
                    for (int i = 0; i < mDailyCheckInRewards.getChildCount(); ++i) {
                        ViewGroup rewardLayout = (ViewGroup) mDailyCheckInRewards.getChildAt(i);
                        // Check-in reward layouts hold their value text at child index 1. When the
                        // array is shorter than the row, the later views show 200.
                        TextView valueTextView = (TextView) rewardLayout.getChildAt(1);
                        String rewardValue = rewardValues.optString(i, "200");
                        valueTextView.setText(rewardValue);
                    }
                }
            }

            JSONObject dailyWatch = campaignInfo.optJSONObject("dailyWatch");
            if (dailyWatch != null) {
                dailyWatchHeader = dailyWatch.optString("header", dailyWatchHeader);
                dailyWatchDescription = dailyWatch.optString("description", dailyWatchDescription);

                // Update rewards section
                JSONArray rewardValues = dailyWatch.optJSONArray("rewardValue");
                if (rewardValues != null) {
                    for (int i = 0; i < mDailyWatchRewards.getChildCount(); ++i) {
                        ViewGroup rewardLayout = (ViewGroup) mDailyWatchRewards.getChildAt(i);
                        // Here the value text is the first child of each layout, and views past
                        // the end of the array show 30.
                        TextView valueTextView = (TextView) rewardLayout.getChildAt(0);
                        String rewardValue = rewardValues.optString(i, "30");
                        valueTextView.setText(rewardValue);
                    }
                }
            }
        }

        // All texts, defaults included, are parsed as HTML, so tags in them render as formatting
        // rather than as text.
        mInviteHeader1TextView.setText(Html.fromHtml(inviteHeader1));
        mInviteHeader2TextView.setText(Html.fromHtml(inviteHeader2));
        mInviteActionTextView.setText(Html.fromHtml(inviteAction));
        mInviteDescriptionTextView.setText(Html.fromHtml(inviteDescription));
        mDailyCheckInHeaderTextView.setText(Html.fromHtml(dailyCheckInHeader));
        mDailyCheckInDescriptionTextView.setText(Html.fromHtml(dailyCheckInDescription));
        mDailyWatchHeaderTextView.setText(Html.fromHtml(dailyWatchHeader));
        mDailyWatchDescriptionTextView.setText(Html.fromHtml(dailyWatchDescription));

        String inviterId = info.optString("inviter");
        // Seconds, compared with firstLaunchTime in the same units; 72 hours is 259,200 seconds.
        long currentTime = System.currentTimeMillis() / 1000L;
        long firstLaunchTime = AppPrefs.getFirstLaunchTime(activity);
        // Nothing here shows the view again; once set to GONE it stays hidden for the life of this
        // view.
        if (!inviterId.isEmpty() || (currentTime - firstLaunchTime) > 72L * 3600L) {
            // Hide once an inviter is set or 72 hours after the first launch.
            mEnterReferralCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the flag before sending the redeem request, so a double tap sends one request. The
     * first callback clears the reward and the second only re-enables taps.
     */
    private void onLimitedRewardClick(String merchandise, View view) {
        boolean enabled = (boolean) mLimitedRewardImageView.getTag(R.id.view_tag_enabled);
        if (enabled) {
            mLimitedRewardImageView.setTag(R.id.view_tag_enabled, false);
            RewardPointsApi.redeemLimitedReward(activity, merchandise, this::resetLimitedReward, this::enableLimitedRewardClick);
        }
    }

    /**
     * Hides the reward and its animation directly, because refreshContent leaves these views
     * untouched once limitedReward is absent.
     */
    private void resetLimitedReward() {
        mLimitedRewardImageView.setTag(R.id.view_tag_enabled, true);
        limitedRewardShown = false;
        mLimitedRewardImageView.setVisibility(View.INVISIBLE);
        mLimitedRewardBackgroundImageView.setVisibility(View.INVISIBLE);
        mLimitedRewardBackgroundImageView.clearAnimation();

        PointsStore.getInstance();
        Context context = activity;

        // The stored JSON is edited, persisted and announced under PointsStore.LOCK. The
        // CampaignInfoEvent makes this fragment refresh, which now finds no limitedReward.
        synchronized (PointsStore.LOCK) {
            JSONObject info = PointsStore.getPointsJson(context);
            try {
                // Putting null removes the key from an org.json JSONObject, so optJSONObject
                // returns null on the next read.
                info.put("limitedReward", null);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            PointsStore.savePointsJson(context);
            EventBus.getDefault().post(new CampaignInfoEvent("gcc2025", null));
        }
    }

    /**
     * Restores taps without hiding the reward, so it stays available for another try.
     */
    private void enableLimitedRewardClick() {
        mLimitedRewardImageView.setTag(R.id.view_tag_enabled, true);
    }

    /**
     * Loads the scale animation with a linear interpolator so it runs at a constant rate, and
     * makes the background visible only once the animation has started.
     */
    private void startLimitedRewardAnimation() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        mLimitedRewardBackgroundImageView.startAnimation(animation);
        mLimitedRewardBackgroundImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the copy, puts the referral code on the clipboard as plain text and shows the dialog.
     * Returning false leaves the long press unconsumed.
     */
    private boolean onReferralCodeLongClick(String referralCode, View view) {
        Map<String, Object> analyticsData = new HashMap<>();
        analyticsData.put("button", "copyReferralCode");
        TvAnalytics.logEvent(activity, "gcc2025ButtonClick", analyticsData);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("referralCode", referralCode);
        clipboard.setPrimaryClip(clip);
        new CheckYourFriendDialog(activity, true).show();
        return false;
    }

    /**
     * Logs the tap and hands the share message to PointsStore.
     */
    private void onInviteClick(View view) {
        Map<String, Object> analyticsData = new HashMap<>();
        analyticsData.put("button", "inviteFriend");
        TvAnalytics.logEvent(activity, "gcc2025ButtonClick", analyticsData);

        PointsStore.getInstance();
        PointsStore.shareInviteMessage(activity, true);
    }

    /**
     * Returns true when the balance covers the cost. Otherwise it logs both numbers and shows the
     * insufficient points dialog with them. For example, 80,000 points against a 100,000 cost
     * fails.
     */
    private boolean hasEnoughPoints(long expectedPoints) {
        if (points < expectedPoints) {
            Map<String, Object> analyticsData = new HashMap<>();
            analyticsData.put("button", "redeem");
            analyticsData.put("status", "failure");
            analyticsData.put("reason", "pointInsufficient");
            analyticsData.put("requiredPoints", expectedPoints);
            analyticsData.put("userPoints", points);
            TvAnalytics.logEvent(activity, "gcc2025ButtonClick", analyticsData);

            // Show point insufficient dialog
            new PointInsufficientDialog(activity, expectedPoints, points).show();
            return false;
        }
        return true;
    }

    /**
     * Registered only while started, so events posted while the fragment is stopped do not reach
     * it.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, pairing with the register in onStart; EventBus throws
        // if the same subscriber registers twice.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only gcc2025 updates trigger a full refresh; resetLimitedReward posts one to redraw the
     * screen without the reward.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CampaignInfoEvent event) {
        if (event.campaignId.equals("gcc2025")) {
            refreshContent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HistoryEvent event) {
        refreshContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PointsUpdateEvent event) {
        if (event.campaignId.equals("gcc2025")) {
            points = event.points;
            mPointsTextView.setText(String.format(Locale.US, "%,d", event.points));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MissionCompleteEvent event) {
        new StringBuilder("mission complete: ").append(event.missionType).append(", onDay: ").append(event.onDay);
        if (event.missionType.equals(PointsStore.gcc2025DailyCheckInKey)) {
            for (int i = 0; i < mDailyCheckInRewards.getChildCount(); ++i) {
                mDailyCheckInRewards.getChildAt(i).setAlpha(i < event.onDay ? 1.0f : 0.4f);
            }
        } else if (event.missionType.equals(PointsStore.gcc2025DailyWatchCountKey)) {
            for (int i = 0; i < mDailyWatchRewards.getChildCount(); ++i) {
                mDailyWatchRewards.getChildAt(i).setAlpha(i < event.onDay ? 1.0f : 0.4f);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InviterChangedEvent event) {
        // An inviter is set, so the referral code can no longer be entered.
        mEnterReferralCodeView.setVisibility(View.GONE);
    }
}
