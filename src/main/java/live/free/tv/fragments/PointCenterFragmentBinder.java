package live.free.tv.fragments;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link PointCenterFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class PointCenterFragmentBinder<T extends PointCenterFragment> implements Unbinder {
  protected T target;

  /**
   * The point-center layout is bound: the personal page link, the point total, the login calendar
   * and two share cards.
   */
  public PointCenterFragmentBinder(T target, butterknife.a.a_2 finder, Object source) {
    this.target = target;
    // The field is named LinearLayout but is bound from an "rl" id as a RelativeLayout, so the
    // declared field type must accept a RelativeLayout.
    target.mPersonalPageLinearLayout = finder.b(source, R.id.fragment_point_center_personal_page_rl,
        "field 'mPersonalPageLinearLayout'", RelativeLayout.class);
    target.mPointTextView = finder.b(source, R.id.fragment_point_center_point_tv,
        "field 'mPointTextView'", TextView.class);
    target.mDailyLoginCalendarLinearLayout = finder.b(source, R.id.fragment_point_center_daily_login_calendar_ll,
        "field 'mDailyLoginCalendarLinearLayout'", LinearLayout.class);
    // The invitation-code card and the episode card below each bind four TextViews: achievement,
    // title, content and button.
    target.shareInvitationCodeAchievementTextView = finder.b(source, R.id.fragment_point_center_share_invitation_code_achievement_tv,
        "field 'shareInvitationCodeAchievementTextView'", TextView.class);
    target.shareInvitationCodeTitleTextView = finder.b(source, R.id.fragment_point_center_share_invitation_code_title_tv,
        "field 'shareInvitationCodeTitleTextView'", TextView.class);
    target.shareInvitationCodeContentTextView = finder.b(source, R.id.fragment_point_center_share_invitation_code_content_tv,
        "field 'shareInvitationCodeContentTextView'", TextView.class);
    target.shareInvitationCodeButtonTextView = finder.b(source, R.id.fragment_point_center_share_invitation_code_button_tv,
        "field 'shareInvitationCodeButtonTextView'", TextView.class);
    target.shareEpisodeAchievementTextView = finder.b(source, R.id.fragment_point_center_share_episode_achievement_tv,
        "field 'shareEpisodeAchievementTextView'", TextView.class);
    target.shareEpisodeTitleTextView = finder.b(source, R.id.fragment_point_center_share_episode_title_tv,
        "field 'shareEpisodeTitleTextView'", TextView.class);
    target.shareEpisodeContentTextView = finder.b(source, R.id.fragment_point_center_share_episode_content_tv,
        "field 'shareEpisodeContentTextView'", TextView.class);
    target.shareEpisodeButtonTextView = finder.b(source, R.id.fragment_point_center_share_episode_button_tv,
        "field 'shareEpisodeButtonTextView'", TextView.class);
  }
}
