/*
 * Connects SettingsFragment's view fields to views in the settings layout, then disconnects them.
 * The constructor uses Butter Knife's Finder to look up each view by resource id under source,
 * cast it to the expected class and assign it to the matching field of target. unbind sets the
 * same fields back to null and drops target. The two methods are paired: once unbind has run, a
 * second call throws IllegalStateException. The fields cover the scroll container, announcement
 * and push-center rows, profile and region settings, playback and theme options, help and social
 * links, and a block of developer rows.
 */
package live.free.tv.fragments;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;
import live.free.tv.classes.TvScrollView;

/**
 * Generic over T so any SettingsFragment subtype can be bound with this same field set.
 */
public final class SettingsFragmentBinding<T extends SettingsFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as its already-cleared
   * marker.
   */
  protected T target;

  /**
   * source is whatever the Finder searches under. Every lookup here is required, so a layout
   * lacking any of these ids, or holding a view of the wrong class, makes Butter Knife throw
   * during construction. The quoted field name appears in that error message, so no half-bound
   * fragment is left behind.
   */
  public SettingsFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Typed as the app's own TvScrollView, so the view at this id must be that class for the cast
    // check to pass.
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.fragment_settings_sv, "field 'mScrollView'", TvScrollView.class);
    target.mAnnounceLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_announcement_ll, "field 'mAnnounceLinearLayout'", LinearLayout.class);
    target.mAnnounceTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_announcement_tv, "field 'mAnnounceTextView'", TextView.class);
    target.mPushCenterLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_push_center_ll, "field 'mPushCenterLinearLayout'", LinearLayout.class);
    // Most settings rows are bound as a pair that shares an id stem: a LinearLayout ending in _ll
    // and a TextView ending in _tv, such as fragment_settings_edit_nickname_ll and
    // fragment_settings_edit_nickname_tv.
    target.mPushCenterBadgeTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_push_center_badge_tv, "field 'mPushCenterBadgeTextView'", TextView.class);
    target.mEditNicknameLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_edit_nickname_ll, "field 'mEditNicknameLinearLayout'", LinearLayout.class);
    target.mEditNicknameTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_edit_nickname_tv, "field 'mEditNicknameTextView'", TextView.class);
    target.mEditZipCodeLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_edit_zip_code_ll, "field 'mEditZipCodeLinearLayout'", LinearLayout.class);
    target.mEditZipCodeTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_edit_zip_code_tv, "field 'mEditZipCodeTextView'", TextView.class);
    target.mSelectCountryLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_select_country_ll, "field 'mSelectCountryLinearLayout'", LinearLayout.class);
    target.mSelectCountryTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_select_country_tv, "field 'mSelectCountryTextView'", TextView.class);
    target.mSelectPrefectureLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_select_prefecture_ll, "field 'mSelectPrefectureLinearLayout'", LinearLayout.class);
    target.mSelectPrefectureTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_select_prefecture_tv, "field 'mSelectPrefectureTextView'", TextView.class);
    target.mSleepLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_sleep_ll, "field 'mSleepLinearLayout'", LinearLayout.class);
    target.mSleepTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_sleep_tv, "field 'mSleepTextView'", TextView.class);
    target.mSelectAutoplayModeLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_select_autoplay_mode_ll, "field 'mSelectAutoplayModeLinearLayout'", LinearLayout.class);
    target.mSelectAutoplayModeTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_select_autoplay_mode_tv, "field 'mSelectAutoplayModeTextView'", TextView.class);
    target.mPushSettingsLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_notification_settings_ll, "field 'mPushSettingsLinearLayout'", LinearLayout.class);
    target.mSelectThemeLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_theme_ll, "field 'mSelectThemeLinearLayout'", LinearLayout.class);
    target.mSelectThemeTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_theme_tv, "field 'mSelectThemeTextView'", TextView.class);
    target.mFaqLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_faq_ll, "field 'mFaqLinearLayout'", LinearLayout.class);
    target.mCopyrightLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_copyright_ll, "field 'mCopyrightLinearLayout'", LinearLayout.class);
    // The three social page entries are typed as plain ViewGroup, so the layout may use any
    // container class for them, unlike the LinearLayout-typed rows.
    target.mFacebookPageButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_facebook_page_ll, "field 'mFacebookPageButton'", ViewGroup.class);
    target.mTwitterPageButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_twitter_page_ll, "field 'mTwitterPageButton'", ViewGroup.class);
    target.mInstagramPageButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_instagram_page_ll, "field 'mInstagramPageButton'", ViewGroup.class);
    target.mRateLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_rate_ll, "field 'mRateLinearLayout'", LinearLayout.class);
    target.mFeedbackLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_feedback_ll, "field 'mFeedbackLinearLayout'", LinearLayout.class);
    target.mShareLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_share_ll, "field 'mShareLinearLayout'", LinearLayout.class);
    // The developer section has a container plus five button and text pairs, each button typed as
    // ViewGroup. They are required like the rest, so the layout must include all of them.
    target.mDevelopLinearLayout = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_ll, "field 'mDevelopLinearLayout'", LinearLayout.class);
    target.mDevelopApiVersionButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_api_version_ll, "field 'mDevelopApiVersionButton'", ViewGroup.class);
    target.mDevelopApiVersionTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_api_version_tv, "field 'mDevelopApiVersionTextView'", TextView.class);
    target.mDevelopUserModeButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_user_mode_ll, "field 'mDevelopUserModeButton'", ViewGroup.class);
    target.mDevelopUserModeTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_user_mode_tv, "field 'mDevelopUserModeTextView'", TextView.class);
    target.mDevelopGroupIdButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_group_ll, "field 'mDevelopGroupIdButton'", ViewGroup.class);
    target.mDevelopGroupIdTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_group_tv, "field 'mDevelopGroupIdTextView'", TextView.class);
    target.mDevelopOnDayButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_on_day_ll, "field 'mDevelopOnDayButton'", ViewGroup.class);
    target.mDevelopOnDayTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_on_day_tv, "field 'mDevelopOnDayTextView'", TextView.class);
    target.mDevelopAppVersionButton = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_app_version_ll, "field 'mDevelopAppVersionButton'", ViewGroup.class);
    target.mDevelopAppVersionTextView = finder.findRequiredViewAsType(source, R.id.fragment_settings_develop_app_version_tv, "field 'mDevelopAppVersionTextView'", TextView.class);
  }

  /**
   * Clears every field the constructor set, in the same order, so the fragment stops holding these
   * views. Any field added to the constructor must be cleared here too, or it keeps its view after
   * unbinding.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind. target is nulled at the end, so a repeat call fails fast
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mScrollView = null;
    target.mAnnounceLinearLayout = null;
    target.mAnnounceTextView = null;
    target.mPushCenterLinearLayout = null;
    target.mPushCenterBadgeTextView = null;
    target.mEditNicknameLinearLayout = null;
    target.mEditNicknameTextView = null;
    target.mEditZipCodeLinearLayout = null;
    target.mEditZipCodeTextView = null;
    target.mSelectCountryLinearLayout = null;
    target.mSelectCountryTextView = null;
    target.mSelectPrefectureLinearLayout = null;
    target.mSelectPrefectureTextView = null;
    target.mSleepLinearLayout = null;
    target.mSleepTextView = null;
    target.mSelectAutoplayModeLinearLayout = null;
    target.mSelectAutoplayModeTextView = null;
    target.mPushSettingsLinearLayout = null;
    target.mSelectThemeLinearLayout = null;
    target.mSelectThemeTextView = null;
    target.mFaqLinearLayout = null;
    target.mCopyrightLinearLayout = null;
    target.mFacebookPageButton = null;
    target.mTwitterPageButton = null;
    target.mInstagramPageButton = null;
    target.mRateLinearLayout = null;
    target.mFeedbackLinearLayout = null;
    target.mShareLinearLayout = null;
    target.mDevelopLinearLayout = null;
    target.mDevelopApiVersionButton = null;
    target.mDevelopApiVersionTextView = null;
    target.mDevelopUserModeButton = null;
    target.mDevelopUserModeTextView = null;
    target.mDevelopGroupIdButton = null;
    target.mDevelopGroupIdTextView = null;
    target.mDevelopOnDayButton = null;
    target.mDevelopOnDayTextView = null;
    target.mDevelopAppVersionButton = null;
    target.mDevelopAppVersionTextView = null;
    // Cleared last, so the guard above trips on any later call.
    this.target = null;
  }
}
