/*
 * Binds eleven views of the point-center screen into the fragment. These are a personal-page
 * layout, the point text view, a daily-login calendar container, and two share cards, one for the
 * invitation code and one for episodes. Each card has achievement, title, content and button text
 * views. unbind clears the same eleven fields and then target, so a repeat call throws.
 */
package live.free.tv.fragments;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link PointCenterFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class PointCenterFragmentBinder<T extends PointCenterFragment> implements Unbinder {
  protected T target;

  public PointCenterFragmentBinder(T target, Finder finder, Object source) {
    this.target = target;
    // The lookup checks for a RelativeLayout, so the view under this id must be one whatever the
    // field name suggests. The field's declared type must also accept a RelativeLayout for the
    // assignment to compile.
    target.mPersonalPageLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_point_center_personal_page_rl,
        "field 'mPersonalPageLinearLayout'", RelativeLayout.class);
    target.mPointTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_point_tv,
        "field 'mPointTextView'", TextView.class);
    target.mDailyLoginCalendarLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_point_center_daily_login_calendar_ll,
        "field 'mDailyLoginCalendarLinearLayout'", LinearLayout.class);
    // The two share cards use parallel ids that differ only in the card segment. Since all eight
    // views are TextViews, swapping an id would bind the other card's view without any error.
    target.shareInvitationCodeAchievementTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_share_invitation_code_achievement_tv,
        "field 'shareInvitationCodeAchievementTextView'", TextView.class);
    target.shareInvitationCodeTitleTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_share_invitation_code_title_tv,
        "field 'shareInvitationCodeTitleTextView'", TextView.class);
    target.shareInvitationCodeContentTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_share_invitation_code_content_tv,
        "field 'shareInvitationCodeContentTextView'", TextView.class);
    target.shareInvitationCodeButtonTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_share_invitation_code_button_tv,
        "field 'shareInvitationCodeButtonTextView'", TextView.class);
    target.shareEpisodeAchievementTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_share_episode_achievement_tv,
        "field 'shareEpisodeAchievementTextView'", TextView.class);
    target.shareEpisodeTitleTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_share_episode_title_tv,
        "field 'shareEpisodeTitleTextView'", TextView.class);
    target.shareEpisodeContentTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_share_episode_content_tv,
        "field 'shareEpisodeContentTextView'", TextView.class);
    target.shareEpisodeButtonTextView = finder.findRequiredViewAsType(source, R.id.fragment_point_center_share_episode_button_tv,
        "field 'shareEpisodeButtonTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The local copy is tested first so a second unbind throws instead of running; target is
    // nulled last below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mPersonalPageLinearLayout = null;
    target.mPointTextView = null;
    target.mDailyLoginCalendarLinearLayout = null;
    target.shareInvitationCodeAchievementTextView = null;
    target.shareInvitationCodeTitleTextView = null;
    target.shareInvitationCodeContentTextView = null;
    target.shareInvitationCodeButtonTextView = null;
    target.shareEpisodeAchievementTextView = null;
    target.shareEpisodeTitleTextView = null;
    target.shareEpisodeContentTextView = null;
    target.shareEpisodeButtonTextView = null;
    this.target = null;
  }
}
