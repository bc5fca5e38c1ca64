/*
 * Looks up every view the reward campaign fragment uses in a given source and stores each one in
 * the matching field of the fragment, so the fragment can fill and wire those views after this
 * binding has run. The constructor does all the work in one pass. Each lookup goes through the
 * ButterKnife Finder, which resolves the id against the source and, for typed lookups, also casts
 * the result. Once the constructor returns, every listed field refers to a view, and unbind only
 * drops this object's hold on the fragment.
 */
package live.free.tv.points;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * The type parameter lets one binder serve the fragment class or any subclass of it, with target
 * typed to match.
 */
public final class RewardCampaignFragmentBinding<T extends RewardCampaignFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  protected T target;

  /**
   * source is whatever the Finder knows how to search, such as the fragment's root view. An id
   * missing from it makes construction throw, so fields assigned before that point are set and the
   * later ones are not.
   */
  public RewardCampaignFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredView returns a plain View and throws when the id is missing; the quoted field
    // description only feeds that error message.
    target.mBlockView = finder.findRequiredView(source, R.id.point_center_block_view, "field 'mBlockView'");
    target.mPointsView = finder.findRequiredView(source, R.id.point_center_user_points_cl, "field 'mPointsView'");
    // findRequiredViewAsType also casts, so if the layout gives this id a different widget class,
    // binding fails here rather than later in the fragment.
    target.mPointsTextView = finder.findRequiredViewAsType(source, R.id.point_center_points_value_tv, "field 'mPointsTextView'", TextView.class);
    target.mPointsEstimatedValueTextView = finder.findRequiredViewAsType(source, R.id.point_center_points_estimated_value_tv, "field 'mPointsEstimatedValueTextView'", TextView.class);
    target.mLimitedRewardImageView = finder.findRequiredViewAsType(source, R.id.point_center_limited_reward_iv, "field 'mLimitedRewardImageView'", ImageView.class);
    target.mLimitedRewardBackgroundImageView = finder.findRequiredViewAsType(source, R.id.point_center_limited_reward_background_iv, "field 'mLimitedRewardBackgroundImageView'", ImageView.class);
    target.mInviteSectionConstraintLayout = finder.findRequiredViewAsType(source, R.id.point_center_invite_section_cl, "field 'mInviteSectionConstraintLayout'", ConstraintLayout.class);
    target.mInviteView = finder.findRequiredView(source, R.id.point_center_invite_header_cl, "field 'mInviteView'");
    target.mInviteHeader1TextView = finder.findRequiredViewAsType(source, R.id.point_center_invite_header1_tv, "field 'mInviteHeader1TextView'", TextView.class);
    target.mInviteHeader2TextView = finder.findRequiredViewAsType(source, R.id.point_center_invite_header2_tv, "field 'mInviteHeader2TextView'", TextView.class);
    target.mReferralCodeTextView = finder.findRequiredViewAsType(source, R.id.point_center_invite_referral_code_tv, "field 'mReferralCodeTextView'", TextView.class);
    target.mInviteActionTextView = finder.findRequiredViewAsType(source, R.id.point_center_invite_action_tv, "field 'mInviteActionTextView'", TextView.class);
    target.mInviteDescriptionTextView = finder.findRequiredViewAsType(source, R.id.point_center_invite_description_tv, "field 'mInviteDescriptionTextView'", TextView.class);
    target.mInviteeInfoView = finder.findRequiredView(source, R.id.point_center_invite_invitee_info_cl, "field 'mInviteeInfoView'");
    target.mInviteePointsTextView = finder.findRequiredViewAsType(source, R.id.point_center_invite_invitee_info_points_tv, "field 'mInviteePointsTextView'", TextView.class);
    target.mInviteeCountTextView = finder.findRequiredViewAsType(source, R.id.point_center_invite_invitee_info_count_tv, "field 'mInviteeCountTextView'", TextView.class);
    target.mInvitationIconsLinearLayout = finder.findRequiredViewAsType(source, R.id.point_center_invite_invitation_icons_ll, "field 'mInvitationIconsLinearLayout'", LinearLayout.class);
    target.mRedeemOption1 = finder.findRequiredView(source, R.id.point_center_redeem_option1_cl, "field 'mRedeemOption1'");
    target.mRedeemOption1TitleTextView = finder.findRequiredViewAsType(source, R.id.point_center_redeem_option1_value_tv, "field 'mRedeemOption1TitleTextView'", TextView.class);
    target.mRedeemOption2 = finder.findRequiredView(source, R.id.point_center_redeem_option2_cl, "field 'mRedeemOption2'");
    target.mRedeemOption2TitleTextView = finder.findRequiredViewAsType(source, R.id.point_center_redeem_option2_value_tv, "field 'mRedeemOption2TitleTextView'", TextView.class);
    target.mRedeemOption3 = finder.findRequiredView(source, R.id.point_center_redeem_option3_cl, "field 'mRedeemOption3'");
    target.mRedeemOption3TitleTextView = finder.findRequiredViewAsType(source, R.id.point_center_redeem_option3_value_tv, "field 'mRedeemOption3TitleTextView'", TextView.class);
    target.mDailyCheckInHeaderTextView = finder.findRequiredViewAsType(source, R.id.point_center_daily_login_header_tv, "field 'mDailyCheckInHeaderTextView'", TextView.class);
    // Typed as ViewGroup rather than LinearLayout, so any container class in the layout is
    // accepted for this id.
    target.mDailyCheckInRewards = finder.findRequiredViewAsType(source, R.id.point_center_daily_login_points_ll, "field 'mDailyCheckInRewards'", ViewGroup.class);
    target.mDailyCheckInDescriptionTextView = finder.findRequiredViewAsType(source, R.id.point_center_daily_login_description_tv, "field 'mDailyCheckInDescriptionTextView'", TextView.class);
    target.mDailyWatchHeaderTextView = finder.findRequiredViewAsType(source, R.id.point_center_daily_watch_header_tv, "field 'mDailyWatchHeaderTextView'", TextView.class);
    target.mDailyWatchRewards = finder.findRequiredViewAsType(source, R.id.point_center_daily_watch_points_ll, "field 'mDailyWatchRewards'", ViewGroup.class);
    target.mDailyWatchDescriptionTextView = finder.findRequiredViewAsType(source, R.id.point_center_daily_watch_description_tv, "field 'mDailyWatchDescriptionTextView'", TextView.class);
    target.mEnterReferralCodeView = finder.findRequiredView(source, R.id.point_center_enter_code_cl, "field 'mEnterReferralCodeView'");
    target.mEnterReferralCodeTextView = finder.findRequiredViewAsType(source, R.id.point_center_enter_tv, "field 'mEnterReferralCodeTextView'", TextView.class);
    // The terms and report entries are bound as plain Views, so without a cast only generic View
    // calls such as click listeners or visibility apply.
    target.mTermsView = finder.findRequiredView(source, R.id.point_center_terms_tv, "field 'mTermsView'");
    target.mReportView = finder.findRequiredView(source, R.id.point_center_report_ll, "field 'mReportView'");
  }

  @Override
  public void unbind() {
    // A second call throws because target is already null; the fragment's fields are not reset
    // here and still point at the views bound above.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
