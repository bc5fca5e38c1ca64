/*
 * Binds twelve views of the notification-settings screen into the fragment: the scroll view, an
 * overall switch with its section layout, and three groups (push ref, breaking news, favorite
 * channels). Each group gets a section container, a message text and a container for its switches.
 * The constructor resolves every id from source. unbind nulls the same twelve fields and then
 * drops target, so a second unbind throws.
 */
package live.free.tv.fragments;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;
import live.free.tv.classes.TvScrollView;

/**
 * ButterKnife view binding for {@link NotificationSettingsFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class NotificationSettingsFragmentBinder<T extends NotificationSettingsFragment> implements Unbinder {
  protected T target;

  public NotificationSettingsFragmentBinder(T target, Finder finder, Object source) {
    this.target = target;
    // Every lookup is required. If any id is missing or its view is not the expected class,
    // construction throws IllegalStateException naming the field, and the fields bound before it
    // stay set.
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.notification_settings_sv,
        "field 'mScrollView'", TvScrollView.class);
    // The section and switch-container views are typed only as ViewGroup, so the layout may use
    // any ViewGroup subclass for them. The overall section below, by contrast, must be a
    // RelativeLayout.
    target.mPushRefGroupsSectionViewGroup = finder.findRequiredViewAsType(source, R.id.notification_settings_push_ref_groups_section_rl,
        "field 'mPushRefGroupsSectionViewGroup'", ViewGroup.class);
    target.mPushRefGroupsMessageTextView = finder.findRequiredViewAsType(source, R.id.notification_settings_push_ref_groups_message_tv,
        "field 'mPushRefGroupsMessageTextView'", TextView.class);
    target.mPushRefGroupsNotificationSwitchViewGroup = finder.findRequiredViewAsType(source, R.id.notification_settings_push_ref_groups_ll,
        "field 'mPushRefGroupsNotificationSwitchViewGroup'", ViewGroup.class);
    target.mBreakingNewsGroupsSectionViewGroup = finder.findRequiredViewAsType(source, R.id.notification_settings_breaking_news_groups_section_rl,
        "field 'mBreakingNewsGroupsSectionViewGroup'", ViewGroup.class);
    target.mBreakingNewsGroupsMessageTextView = finder.findRequiredViewAsType(source, R.id.notification_settings_breaking_news_groups_message_tv,
        "field 'mBreakingNewsGroupsMessageTextView'", TextView.class);
    target.mBreakingNewsGroupsNotificationSwitchViewGroup = finder.findRequiredViewAsType(source, R.id.notification_settings_breaking_news_groups_ll,
        "field 'mBreakingNewsGroupsNotificationSwitchViewGroup'", ViewGroup.class);
    target.mFavoriteChannelsGroupsSectionViewGroup = finder.findRequiredViewAsType(source, R.id.notification_settings_favorite_channels_groups_section_rl,
        "field 'mFavoriteChannelsGroupsSectionViewGroup'", ViewGroup.class);
    target.mFavoriteChannelsGroupsMessageTextView = finder.findRequiredViewAsType(source, R.id.notification_settings_favorite_channels_groups_message_tv,
        "field 'mFavoriteChannelsGroupsMessageTextView'", TextView.class);
    target.mFavoriteChannelsGroupsNotificationSwitchViewGroup = finder.findRequiredViewAsType(source, R.id.notification_settings_favorite_channels_groups_ll,
        "field 'mFavoriteChannelsGroupsNotificationSwitchViewGroup'", ViewGroup.class);
    // The lookup checks for the platform Switch class, so the layout must use
    // android.widget.Switch under this id rather than another compound button.
    target.mOverallNotificationSwitch = finder.findRequiredViewAsType(source, R.id.notification_settings_overall_switch,
        "field 'mOverallNotificationSwitch'", Switch.class);
    target.mOverallNotificationSection = finder.findRequiredViewAsType(source, R.id.notification_settings_overall_section_rl,
        "field 'mOverallNotificationSection'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: once unbind has run it is null, and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mScrollView = null;
    target.mPushRefGroupsSectionViewGroup = null;
    target.mPushRefGroupsMessageTextView = null;
    target.mPushRefGroupsNotificationSwitchViewGroup = null;
    target.mBreakingNewsGroupsSectionViewGroup = null;
    target.mBreakingNewsGroupsMessageTextView = null;
    target.mBreakingNewsGroupsNotificationSwitchViewGroup = null;
    target.mFavoriteChannelsGroupsSectionViewGroup = null;
    target.mFavoriteChannelsGroupsMessageTextView = null;
    target.mFavoriteChannelsGroupsNotificationSwitchViewGroup = null;
    target.mOverallNotificationSwitch = null;
    target.mOverallNotificationSection = null;
    // Released after the view fields, so the binder keeps no reference to the fragment once
    // unbound.
    this.target = null;
  }
}
