/*
 * Binds every view of the player container's layout to the matching field of a PlayerContainer (or
 * subclass) by resource id, using ButterKnife's Finder to look each one up in the given source and
 * cast it. The constructor does all the work in one pass, writing straight into the target's
 * fields, so those fields cannot be private and this class must stay in the same package. The
 * returned Unbinder's unbind only drops this object's reference to the container.
 */
package live.free.tv.player;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;
import live.free.tv.classes.DraggableCardView;
import live.free.tv.classes.TvShrinkableRelativeLayout;

/**
 * The bound on T lets one binder serve PlayerContainer and any subclass, while the field writes
 * below still type-check against PlayerContainer's declared field types.
 */
public final class PlayerContainerUnbinder<T extends PlayerContainer> implements Unbinder {
  /**
   * Held only so unbind has something to release; nothing here reads it after construction.
   */
  protected T target;

  /**
   * Finder decides how source is searched, for example as a View or an Activity, and source must
   * contain every id below. findRequiredViewAsType throws IllegalStateException naming the quoted
   * field when an id is absent or the view has the wrong class. Because lookups run top to bottom,
   * a failure part way leaves the earlier fields set and the later ones untouched.
   */
  public PlayerContainerUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Page and container roots for the two player states: an expanded ConstraintLayout and a
    // shrunk DraggableCardView, each with its own RelativeLayout container, then the player_rl and
    // player_wv_rl layouts; the latter must be a TvShrinkableRelativeLayout, not a plain
    // RelativeLayout, or the cast fails.
    target.mPlayerPageExpand = finder.findRequiredViewAsType(source, R.id.player_page_expand_cl, "field 'mPlayerPageExpand'", ConstraintLayout.class);
    target.mPlayerPageShrink = finder.findRequiredViewAsType(source, R.id.player_page_shrink_cv, "field 'mPlayerPageShrink'", DraggableCardView.class);
    target.mPlayerContainerShrink = finder.findRequiredViewAsType(source, R.id.player_container_shrink_rl, "field 'mPlayerContainerShrink'", RelativeLayout.class);
    target.mPlayerContainerExpand = finder.findRequiredViewAsType(source, R.id.player_container_expand_rl, "field 'mPlayerContainerExpand'", RelativeLayout.class);
    target.mPlayerRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_rl, "field 'mPlayerRelativeLayout'", RelativeLayout.class);
    target.mPlayerWebViewRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_wv_rl, "field 'mPlayerWebViewRelativeLayout'", TvShrinkableRelativeLayout.class);
    // Web loading spinner, then the top toolbar group: shrink and close icons, channel and episode
    // name texts, the icon row from refresh to external FAQ, and the external URL text. Each
    // lookup is typed, so a layout that swaps an ImageView for a TextView fails here at bind time
    // rather than later.
    target.mWebLoadingCircleProgressBar = finder.findRequiredViewAsType(source, R.id.player_web_loading_circle_pb, "field 'mWebLoadingCircleProgressBar'", ProgressBar.class);
    target.mToolbarRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_toolbar_rl, "field 'mToolbarRelativeLayout'", RelativeLayout.class);
    target.mTopToolbar = finder.findRequiredViewAsType(source, R.id.player_top_toolbar_rl, "field 'mTopToolbar'", RelativeLayout.class);
    target.mShrinkImageView = finder.findRequiredViewAsType(source, R.id.player_shrink_iv, "field 'mShrinkImageView'", ImageView.class);
    target.mToolbarInfoRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_info_rl, "field 'mToolbarInfoRelativeLayout'", RelativeLayout.class);
    target.mCloseImageView = finder.findRequiredViewAsType(source, R.id.player_close_iv, "field 'mCloseImageView'", ImageView.class);
    target.mWebLoadingProgressBar = finder.findRequiredViewAsType(source, R.id.player_web_loading_pb, "field 'mWebLoadingProgressBar'", ProgressBar.class);
    target.mChannelNameTextView = finder.findRequiredViewAsType(source, R.id.player_channel_name_tv, "field 'mChannelNameTextView'", TextView.class);
    target.mEpisodeNameTextView = finder.findRequiredViewAsType(source, R.id.player_episode_name_tv, "field 'mEpisodeNameTextView'", TextView.class);
    target.mRefreshImageView = finder.findRequiredViewAsType(source, R.id.player_refresh_iv, "field 'mRefreshImageView'", ImageView.class);
    target.mProblemReportImageView = finder.findRequiredViewAsType(source, R.id.player_problem_report_iv, "field 'mProblemReportImageView'", ImageView.class);
    target.mGoogleHomeImageView = finder.findRequiredViewAsType(source, R.id.player_google_home_iv, "field 'mGoogleHomeImageView'", ImageView.class);
    target.mExternalFaqImageView = finder.findRequiredViewAsType(source, R.id.player_external_faq_iv, "field 'mExternalFaqImageView'", ImageView.class);
    target.mExternalUrlTextView = finder.findRequiredViewAsType(source, R.id.player_external_url_tv, "field 'mExternalUrlTextView'", TextView.class);
    // Bottom toolbar: pause icon, time layout, elapsed and remaining time texts, seek bar, and
    // caption and full-screen icons.
    target.mBottomToolbar = finder.findRequiredViewAsType(source, R.id.player_bottom_toolbar_rl, "field 'mBottomToolbar'", RelativeLayout.class);
    target.mPauseImageView = finder.findRequiredViewAsType(source, R.id.player_pause_iv, "field 'mPauseImageView'", ImageView.class);
    target.mTimeRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_time_rl, "field 'mTimeRelativeLayout'", RelativeLayout.class);
    target.mTimeElapsedTextView = finder.findRequiredViewAsType(source, R.id.player_time_elapsed_tv, "field 'mTimeElapsedTextView'", TextView.class);
    target.mTimeRemainTextView = finder.findRequiredViewAsType(source, R.id.player_time_remain_tv, "field 'mTimeRemainTextView'", TextView.class);
    target.mTimeSeekBar = finder.findRequiredViewAsType(source, R.id.player_time_sb, "field 'mTimeSeekBar'", SeekBar.class);
    target.mCaptionImageView = finder.findRequiredViewAsType(source, R.id.player_caption_iv, "field 'mCaptionImageView'", ImageView.class);
    target.mFullScreenImageView = finder.findRequiredViewAsType(source, R.id.player_fullscreen_iv, "field 'mFullScreenImageView'", ImageView.class);
    // findRequiredView skips the cast and returns a plain View, so any view class may carry this
    // id and the field can only be View-typed. The loading texts, error text and black-screen
    // FrameLayout after it are typed as usual.
    target.mLoadingView = finder.findRequiredView(source, R.id.player_loading_cl, "field 'mLoadingView'");
    target.mLoadingMessageTitleTextView = finder.findRequiredViewAsType(source, R.id.player_loading_message_title_tv, "field 'mLoadingMessageTitleTextView'", TextView.class);
    target.mLoadingMessageContentTextView = finder.findRequiredViewAsType(source, R.id.player_loading_message_content_tv, "field 'mLoadingMessageContentTextView'", TextView.class);
    target.mErrorMessageTextView = finder.findRequiredViewAsType(source, R.id.player_error_tv, "field 'mErrorMessageTextView'", TextView.class);
    target.mBlackScreenFrameLayout = finder.findRequiredViewAsType(source, R.id.player_black_screen_fl, "field 'mBlackScreenFrameLayout'", FrameLayout.class);
    // Reminder views: background image, info layout, relative and absolute time texts, a button
    // LinearLayout and a live icon.
    target.mReminderRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_reminder_rl, "field 'mReminderRelativeLayout'", RelativeLayout.class);
    target.mReminderBackgroundImageView = finder.findRequiredViewAsType(source, R.id.player_reminder_background_iv, "field 'mReminderBackgroundImageView'", ImageView.class);
    target.mReminderInfoRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_reminder_info_rl, "field 'mReminderInfoRelativeLayout'", RelativeLayout.class);
    target.mReminderRelatedTimeTextView = finder.findRequiredViewAsType(source, R.id.player_reminder_related_time_tv, "field 'mReminderRelatedTimeTextView'", TextView.class);
    target.mReminderAbsoluteTimeTextView = finder.findRequiredViewAsType(source, R.id.player_reminder_absolute_time_tv, "field 'mReminderAbsoluteTimeTextView'", TextView.class);
    target.mReminderButtonLinearLayout = finder.findRequiredViewAsType(source, R.id.player_reminder_button_ll, "field 'mReminderButtonLinearLayout'", LinearLayout.class);
    target.mReminderLiveImageView = finder.findRequiredViewAsType(source, R.id.player_reminder_live_iv, "field 'mReminderLiveImageView'", ImageView.class);
    // Control layout plus its icon and text, all under the player_control ids.
    target.mControlRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_control_rl, "field 'mControlRelativeLayout'", RelativeLayout.class);
    target.mControlImageView = finder.findRequiredViewAsType(source, R.id.player_control_iv, "field 'mControlImageView'", ImageView.class);
    target.mControlTextView = finder.findRequiredViewAsType(source, R.id.player_control_tv, "field 'mControlTextView'", TextView.class);
    // InfoView resolves from this package without an import. The ids from here on start with info_
    // or a button prefix rather than player_, yet they must be found in the same source as the
    // player views.
    target.mInfoView = finder.findRequiredViewAsType(source, R.id.info_v, "field 'mInfoView'", InfoView.class);
    target.mInfoRelativeLayout = finder.findRequiredViewAsType(source, R.id.info_rl, "field 'mInfoRelativeLayout'", RelativeLayout.class);
    target.mInfoBottomActionButtonRoot = finder.findRequiredViewAsType(source, R.id.info_bottom_action_button_root_rl, "field 'mInfoBottomActionButtonRoot'", RelativeLayout.class);
    target.mInfoBottomActionButtonLinearLayout = finder.findRequiredViewAsType(source, R.id.info_bottom_action_button_ll, "field 'mInfoBottomActionButtonLinearLayout'", LinearLayout.class);
    target.mCommentButtonRelativeLayout = finder.findRequiredViewAsType(source, R.id.comment_button_rl, "field 'mCommentButtonRelativeLayout'", RelativeLayout.class);
    target.mCommentButtonImageView = finder.findRequiredViewAsType(source, R.id.comment_button_iv, "field 'mCommentButtonImageView'", ImageView.class);
    target.mCommentButtonBadgeTextView = finder.findRequiredViewAsType(source, R.id.comment_button_badge_tv, "field 'mCommentButtonBadgeTextView'", TextView.class);
    target.mEpisodeButtonRelativeLayout = finder.findRequiredViewAsType(source, R.id.episode_button_rl, "field 'mEpisodeButtonRelativeLayout'", RelativeLayout.class);
    target.mEpisodeButtonImageView = finder.findRequiredViewAsType(source, R.id.episode_button_iv, "field 'mEpisodeButtonImageView'", ImageView.class);
    target.mShareButtonRelativeLayout = finder.findRequiredViewAsType(source, R.id.share_button_rl, "field 'mShareButtonRelativeLayout'", RelativeLayout.class);
    // Like mLoadingView, the share badge is fetched untyped, so it may be any View.
    target.mShareButtonBadgeView = finder.findRequiredView(source, R.id.share_button_badge_v, "field 'mShareButtonBadgeView'");
    // Typed as ViewGroup rather than a concrete layout, so the arrow bar may be any container
    // class while the arrow icon after it must be an ImageView.
    target.mInfoFullscreenArrowBar = finder.findRequiredViewAsType(source, R.id.info_fullscreen_arrow_rl, "field 'mInfoFullscreenArrowBar'", ViewGroup.class);
    target.mInfoFullscreenArrowImageView = finder.findRequiredViewAsType(source, R.id.info_fullscreen_arrow_iv, "field 'mInfoFullscreenArrowImageView'", ImageView.class);
    // Views for the shrunk state: thumbnail, overlay layout, and separate close and closing
    // layouts. These are the last lookups, so they are set only if every earlier id resolved.
    target.mShrinkThumbnailImageView = finder.findRequiredViewAsType(source, R.id.player_shrink_thumbnail_iv, "field 'mShrinkThumbnailImageView'", ImageView.class);
    target.mShrinkOverlayRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_shrink_overlay_rl, "field 'mShrinkOverlayRelativeLayout'", RelativeLayout.class);
    target.mShrinkCloseRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_shrink_close_rl, "field 'mShrinkCloseRelativeLayout'", RelativeLayout.class);
    target.mShrinkClosingRelativeLayout = finder.findRequiredViewAsType(source, R.id.player_shrink_closing_rl, "field 'mShrinkClosingRelativeLayout'", RelativeLayout.class);
  }

  /**
   * Clears only this binder's reference; the view fields written into the container keep their
   * values, and calling it twice has no further effect.
   */
  @Override
  public void unbind() {
    this.target = null;
  }
}
