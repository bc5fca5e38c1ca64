package live.free.tv.fragments;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;
import live.free.tv.classes.TvScrollView;

/**
 * ButterKnife view binding for {@link NotificationSettingsFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class NotificationSettingsFragmentBinder<T extends NotificationSettingsFragment> implements Unbinder {
  protected T target;

  /**
   * Three notification groups are bound to the same section, message and switch-row pattern,
   * followed by the overall switch and its section.
   */
  public NotificationSettingsFragmentBinder(T target, butterknife.a.a_2 finder, Object source) {
    this.target = target;
    target.mScrollView = finder.b(source, R.id.notification_settings_sv,
        "field 'mScrollView'", TvScrollView.class);
    // The section is bound as a generic ViewGroup, although its id ends in "rl", so the layout can
    // change container type without changing this field.
    target.mPushRefGroupsSectionViewGroup = finder.b(source, R.id.notification_settings_push_ref_groups_section_rl,
        "field 'mPushRefGroupsSectionViewGroup'", ViewGroup.class);
    target.mPushRefGroupsMessageTextView = finder.b(source, R.id.notification_settings_push_ref_groups_message_tv,
        "field 'mPushRefGroupsMessageTextView'", TextView.class);
    // The switch row is bound as a ViewGroup, so the fragment can fill it with switches at run
    // time.
    target.mPushRefGroupsNotificationSwitchViewGroup = finder.b(source, R.id.notification_settings_push_ref_groups_ll,
        "field 'mPushRefGroupsNotificationSwitchViewGroup'", ViewGroup.class);
    target.mBreakingNewsGroupsSectionViewGroup = finder.b(source, R.id.notification_settings_breaking_news_groups_section_rl,
        "field 'mBreakingNewsGroupsSectionViewGroup'", ViewGroup.class);
    target.mBreakingNewsGroupsMessageTextView = finder.b(source, R.id.notification_settings_breaking_news_groups_message_tv,
        "field 'mBreakingNewsGroupsMessageTextView'", TextView.class);
    target.mBreakingNewsGroupsNotificationSwitchViewGroup = finder.b(source, R.id.notification_settings_breaking_news_groups_ll,
        "field 'mBreakingNewsGroupsNotificationSwitchViewGroup'", ViewGroup.class);
    target.mFavoriteChannelsGroupsSectionViewGroup = finder.b(source, R.id.notification_settings_favorite_channels_groups_section_rl,
        "field 'mFavoriteChannelsGroupsSectionViewGroup'", ViewGroup.class);
    target.mFavoriteChannelsGroupsMessageTextView = finder.b(source, R.id.notification_settings_favorite_channels_groups_message_tv,
        "field 'mFavoriteChannelsGroupsMessageTextView'", TextView.class);
    target.mFavoriteChannelsGroupsNotificationSwitchViewGroup = finder.b(source, R.id.notification_settings_favorite_channels_groups_ll,
        "field 'mFavoriteChannelsGroupsNotificationSwitchViewGroup'", ViewGroup.class);
    // The overall switch and its section are bound last and are independent of the three group
    // sections.
    target.mOverallNotificationSwitch = finder.b(source, R.id.notification_settings_overall_switch,
        "field 'mOverallNotificationSwitch'", Switch.class);
    target.mOverallNotificationSection = finder.b(source, R.id.notification_settings_overall_section_rl,
        "field 'mOverallNotificationSection'", RelativeLayout.class);
  }
}
