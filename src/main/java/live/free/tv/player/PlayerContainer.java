/*
 * Hosts the video player page: it switches among four player views by a numeric player type,
 * fetches channel data through ApiClient to choose which episode to play, and runs the toolbars,
 * loading, error and reminder panels around the player. A channel starts through openChannel or
 * playChannel. Their callback chooses an episode and calls playEpisode, which picks the player
 * type from the episode source and sends a playVideo command. The players report back through
 * onPlayerReady, onVideoStarted, onVideoPaused and onVideoError. Several main-thread Handler loops
 * share its fields: a one-minute heartbeat, a one-second audio counter, a 100 ms progress updater,
 * a 250 ms autoplay visibility poll and a retry countdown. One player subtree moves between the
 * expanded page, a shrunk card and an autoplay slot on the MainPage that owns it, and reset and
 * close stop the loops and clear state in a fixed order.
 */
package live.free.tv.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.skydoves.balloon.Balloon;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.balloon.BalloonManager;
import live.free.tv.balloon.SnackbarHelper;
import live.free.tv.balloon.UserPrefs;
import live.free.tv.cast.CastController;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.AppChecker;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.DraggableCardView;
import live.free.tv.classes.Episode;
import live.free.tv.classes.PermissionUtils;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.classes.TextMatcher;
import live.free.tv.classes.TvShrinkableRelativeLayout;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.dialogs.ProblemReportDialog;
import live.free.tv.points.RewardPointsApi;
import live.free.tv.services.NowPlayingService;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.Tolerance;
import live.free.tv.util.TvAnalytics;
import live.free.tv.util.RatingPrompt;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields are public or package-private, so other classes can change state such as playing,
 * currentTime or autoplayState directly. Read every flag with that in mind, not only the
 * assignments in this class.
 */
public class PlayerContainer extends RelativeLayout {
    /**
     * Autoplay states kept in autoplayState: 0 while an inline item plays, 1 while it is paused
     * because it is partly scrolled out, 2 for no autoplay, and 3 after the inline item was taken
     * to fullscreen. isAutoplayInactive treats only 2 as inactive, so 0, 1 and 3 all count as
     * autoplay.
     */
    public static int STATE_AUTOPLAYING = 0;
    public static int STATE_AUTOPLAY_PAUSED = 1;
    public static int STATE_NONE = 2;
    public static int STATE_FULLSCREEN_FROM_AUTOPLAY = 3;

    /**
     * Return values of getAutoplayVisibility. 0 means the autoplay slot lies fully inside its
     * parent. visibilityPartial (1) means it crosses an edge. visibilityHidden (2) means it lies
     * outside, its list row is out of range, a view is null, or the device is in landscape.
     */
    public static int VISIBILITY_FULL = 0;
    private int visibilityPartial = 1;
    private int visibilityHidden = 2;

    public Context context;
    public boolean opened = false;
    public boolean shrunk = false;
    /**
     * The heartbeat, the audio counter and onPlayerReady do nothing while this is false, and
     * onVideoStarted pauses at once. A video that starts late while the page is in the background
     * therefore does not keep playing.
     */
    public boolean inForeground = true;
    /**
     * playEpisode sets these when the needed player is not ready yet, and onPlayerReady replays
     * the episode only while the matching flag is set. onVideoStarted and reset clear both, so a
     * late ready callback cannot restart an old episode.
     */
    private boolean youTubePending = false;
    private boolean livestreamPending = false;
    /**
     * True after every video start and false after a user seek made with the seek bar or a
     * horizontal swipe.
     */
    boolean autoResumeEnabled = true;
    /**
     * reset clears this and the first onVideoStarted after it sets it. shrinkPlayer offers the
     * expand tip only once this is set, and onVideoStarted offers the tip once if the player was
     * already shrunk when playback began.
     */
    private boolean firstPlayStarted = false;
    public boolean videoShowing = true;
    public boolean playing = true;
    private boolean serviceBound = false;
    /**
     * Records whether the user had captions on. setCaptions for the next video then either turns
     * captions off or picks a language again. Only setCaption changes it.
     */
    private boolean captionEnabled = false;
    /**
     * True while the shrink slide and fade runs. The transition listener sets and clears it; a tap
     * on the shrunk card and reset also clear it.
     */
    boolean shrinkTransitionRunning = false;
    /**
     * True from openChannel's fetch until its callback or failure handler finishes. While it is
     * set, shrinkPlayer shrinks at once without the transition.
     */
    public boolean channelLoading = false;
    /**
     * Allows the external-link FAQ dialog to show at most once between resets. playEpisode clears
     * it when the dialog shows, so the replay from the dialog's button skips the FAQ check.
     */
    private boolean faqPending = true;
    int playerOpenTime = 0;
    /**
     * Start offset in seconds from the latest playEpisode call. onPlayerReady uses it to replay a
     * pending episode from the same point.
     */
    private int startTime = 0;
    /**
     * Playback position in seconds. playEpisode sets it to the start offset and seeks set it to
     * the chosen time. pausePlayback saves it, and progressRunnable draws it every 100 ms.
     */
    public int currentTime = 0;
    /**
     * Length in seconds of the current video. progressRunnable, the swipe-seek range and
     * saveLastPlayed use it. A value of 0 makes updateProgress show the live layout.
     */
    int duration = 0;
    /**
     * The active player view. playEpisode maps source youtube to 0, htmlVideo to 3, embeddedWeb to
     * 4 and fullscreenWeb to 5; -1 means none. setPlayerType is the only method here that assigns
     * it.
     */
    public int playerType = -1;
    private int errorCount = 0;
    /**
     * The caption dialog receives captionIndex + 1, so the value -1 arrives there as 0.
     */
    private int captionIndex = -1; // -1 for no caption
    /**
     * The orientation the player lays itself out for, set only by setLandscape and setPortrait. It
     * can differ from the device configuration, which getAutoplayVisibility reads instead.
     */
    private int playerOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Fake progress on the page-loading bar for player type 5. onPageStarted resets it to 0 and
     * webLoadingRunnable advances it.
     */
    int webLoadingProgress = 0;
    /**
     * Heartbeat minutes since the current episode started. playEpisode resets it, and the
     * 10-minute web-browse count reads it.
     */
    private int episodeMinutes = 0;
    int episodeStatus = 0;
    /**
     * Keeps the web-browse count from being added more than once per episode; playEpisode clears
     * it.
     */
    boolean webBrowseCounted = false;
    /**
     * Players for types 0 and 3 are created on first use and kept across switches. The web players
     * for types 4 and 5 are rebuilt each time their type is set, then destroyed and nulled when
     * another type takes over.
     */
    public YouTubePlayer youTubePlayer;
    public LivestreamPlayer livestreamPlayer;
    public WebEmbeddedPlayer webEmbeddedPlayer;
    public WebFullscreenPlayer webFullscreenPlayer;
    /**
     * The channel and episode on screen. playEpisode, the openChannel callbacks and
     * getFakeLiveEpisodeStartTime replace them, and close sets both to null last.
     */
    public Show playingChannel;
    public Episode playingEpisode;
    /**
     * openChannel binds this intent and reset unbinds it, so each channel opening holds one
     * binding to NowPlayingService.
     */
    public Intent nowPlayingServiceIntent;
    /**
     * The fullscreen view handed over by the chrome client. It sits under webOverlayView inside
     * the player area, and onHideCustomView and reset remove it.
     */
    public View webCustomView;
    View webOverlayView;
    /**
     * The slot that hosts the player during autoplay, together with its row view, row position and
     * volume icon. close clears the slot and the row reference.
     */
    public RelativeLayout autoplayLayout;
    public View autoplayItemView;
    public ImageView autoplayVolumeImageView;
    /**
     * Episodes in play order after openChannel's reverse and rotate steps. playNext, the fake-live
     * walk and the retry logic all index into this list.
     */
    List<Episode> episodes = new ArrayList<>();
    /**
     * Caption languages of the current video, each a display name with its language code.
     * setCaptions rebuilds the list, and captionIndex points into it.
     */
    private List<TextMatcher> captions = new ArrayList<>();
    public CastController castController = null;
    PlayerListener playerListener = null;
    /**
     * Holds one of the STATE_ values. The fullscreen button, setPortrait, openChannel, close,
     * playNext and the autoplay poll move it between them.
     */
    public int autoplayState = PlayerContainer.STATE_NONE;
    public String autoplayChannelId = "";
    public String autoplayEpisodeId = "";
    /**
     * playNext runs this after an autoplaying item ends and the player has closed, so the owner
     * can move on to its next inline item.
     */
    public Runnable onAutoplayEnd = null;
    /**
     * Adapter position of the autoplaying row. getAutoplayVisibility checks it against a
     * ListView's visible range.
     */
    public int autoplayPosition = -1;
    public boolean refreshShowing = false;
    /**
     * Mute state of the inline autoplay player. SoundClickListener flips it after each click.
     */
    public boolean soundOn = true;
    /**
     * Counters for the YouTube player: seconds played of the current episode, seconds played in
     * total, and whether the current episode was already counted as watched.
     */
    public int mWatchedSeconds = 0;
    public int mTotalWatchedSeconds = 0;
    public boolean mWatchLogged = false;
    /**
     * Cache for getFakeLiveEpisodeStartTime: the episode index and the second at which that
     * episode starts within the looping playlist. Each call walks on from where the last one
     * stopped, and reset clears both.
     */
    private int fakeLiveIndex = 0;
    private long fakeLiveOffset = 0;
    /**
     * Channel and episode of the last onVideoStarted. pausePlayback saves progress against these
     * rather than playingEpisode, which may already point at an episode that has not started.
     */
    private Show startedChannel;
    private Episode startedEpisode;
    /**
     * serviceConnection sets this on bind; it is used only while serviceBound is true.
     */
    private NowPlayingService nowPlayingService;
    private MediaRouteButton mediaRouteButton;
    private AudioManager audioManager;
    /**
     * createPlayer hands this one listener to every player view, so gesture state lives here and
     * not in a player.
     */
    public PlayerView.PlayerGestureListener gestureListener;
    public PlayerView.DragListener dragListener;
    public WebViewClient webViewClient;
    public WebChromeClient webChromeClient;

    /**
     * Pixel sizes fixed once in init from the display metrics, with toolbar heights and icon sizes
     * for each orientation.
     */
    public int portraitPlayerHeight;
    public int portraitScreenHeight;
    public int portraitScreenWidth;
    public int landscapeScreenHeight;
    public int landscapeScreenWidth;
    public int portraitToolbarHeight;
    public int landscapeToolbarHeight;
    public int portraitIconSize;
    public int landscapeIconSize;
    /**
     * The fraction of the landscape height left for video while both toolbars show; init sets it.
     */
    public float landscapeShrinkRatio;

    @BindView(R.id.player_container_expand_rl)
    public RelativeLayout mPlayerContainerExpand;
    @BindView(R.id.player_container_expand_cl)
    ConstraintLayout mPlayerPageExpand;
    @BindView(R.id.player_container_expand_top_toolbar_rl)
    RelativeLayout mTopToolbar;
    @BindView(R.id.player_container_expand_bottom_toolbar_rl)
    RelativeLayout mBottomToolbar;
    @BindView(R.id.player_container_toolbar_rl)
    public RelativeLayout mToolbarRelativeLayout;
    @BindView(R.id.player_container_expand_toolbar_info_rl)
    RelativeLayout mToolbarInfoRelativeLayout;
    @BindView(R.id.player_container_reminder_rl)
    RelativeLayout mReminderRelativeLayout;
    @BindView(R.id.player_container_reminder_background_iv)
    ImageView mReminderBackgroundImageView;
    @BindView(R.id.player_container_reminder_live_iv)
    ImageView mReminderLiveImageView;
    @BindView(R.id.player_container_reminder_info_rl)
    RelativeLayout mReminderInfoRelativeLayout;
    @BindView(R.id.player_container_expand_loading_rl)
    View mLoadingView;
    @BindView(R.id.player_container_error_tv)
    TextView mErrorMessageTextView;
    @BindView(R.id.player_container_loading_message_title_tv)
    TextView mLoadingMessageTitleTextView;
    @BindView(R.id.player_container_loading_message_content_tv)
    TextView mLoadingMessageContentTextView;
    @BindView(R.id.player_container_expand_webview_overlay_rl)
    RelativeLayout mShrinkOverlayRelativeLayout;
    @BindView(R.id.time_seek_bar)
    SeekBar mTimeSeekBar;
    @BindView(R.id.time_rl)
    RelativeLayout mTimeRelativeLayout;
    @BindView(R.id.bottom_full_screen_iv)
    ImageView mFullScreenImageView;
    @BindView(R.id.bottom_pause_iv)
    public ImageView mPauseImageView;
    @BindView(R.id.info_content_iv)
    ImageView mCaptionImageView;
    @BindView(R.id.top_shrink_iv)
    public ImageView mShrinkImageView;
    @BindView(R.id.top_close_iv)
    ImageView mCloseImageView;
    @BindView(R.id.top_problem_report_iv)
    ImageView mProblemReportImageView;
    @BindView(R.id.top_refresh_iv)
    ImageView mRefreshImageView;
    @BindView(R.id.time_tv_elapsed)
    TextView mTimeElapsedTextView;
    @BindView(R.id.time_tv_remain)
    TextView mTimeRemainTextView;
    /**
     * The one subtree that moves. reset, shrink, expand, the autoplay paths and setPortrait detach
     * it from its current parent and add it to mPlayerContainerExpand, mPlayerContainerShrink or
     * autoplayLayout. Android allows a view only one parent, so every move removes it first.
     */
    @BindView(R.id.player_mainpage_rl)
    public RelativeLayout mPlayerRelativeLayout;
    /**
     * Holds the player views, the web custom view and the touch overlay. Its shrink ratio scales
     * the video down while toolbars show in landscape.
     */
    @BindView(R.id.player_container_expand_027_rl)
    public TvShrinkableRelativeLayout mPlayerWebViewRelativeLayout;
    @BindView(R.id.top_mbair_iv)
    ImageView mControlImageView;
    @BindView(R.id.top_mbair_rl)
    RelativeLayout mControlRelativeLayout;
    @BindView(R.id.top_mbair_tv)
    TextView mControlTextView;
    @BindView(R.id.player_container_expand_toolbar_cast_iv)
    ImageView mGoogleHomeImageView;
    @BindView(R.id.player_container_expand_loading_circle_pb)
    ProgressBar mWebLoadingCircleProgressBar;
    @BindView(R.id.player_container_expand_loading_pb)
    ProgressBar mWebLoadingProgressBar;
    @BindView(R.id.info_external_faq_tv)
    ImageView mExternalFaqImageView;
    @BindView(R.id.info_channel_name_tv)
    public TextView mChannelNameTextView;
    @BindView(R.id.info_episode_name_tv)
    public TextView mEpisodeNameTextView;
    @BindView(R.id.info_expand_rl)
    RelativeLayout mInfoRelativeLayout;
    @BindView(R.id.info_content_external_url_tv)
    TextView mExternalUrlTextView;
    @BindView(R.id.info_relative_related_article_rl)
    RelativeLayout mInfoBottomActionButtonRoot;
    @BindView(R.id.info_relative_related_article_ll)
    LinearLayout mInfoBottomActionButtonLinearLayout;
    @BindView(R.id.info_view)
    public InfoView mInfoView;
    @BindView(R.id.player_comment_button_rl)
    RelativeLayout mCommentButtonRelativeLayout;
    @BindView(R.id.player_comment_button_badge_tv)
    TextView mCommentButtonBadgeTextView;
    @BindView(R.id.player_comment_button_iv)
    ImageView mCommentButtonImageView;
    @BindView(R.id.player_episode_button_rl)
    RelativeLayout mEpisodeButtonRelativeLayout;
    @BindView(R.id.player_episode_button_iv)
    ImageView mEpisodeButtonImageView;
    @BindView(R.id.player_share_button_badge)
    View mShareButtonBadgeView;
    @BindView(R.id.player_share_button_rl)
    RelativeLayout mShareButtonRelativeLayout;
    @BindView(R.id.player_container_expand_reminder_buttons_ll)
    LinearLayout mReminderButtonLinearLayout;
    @BindView(R.id.player_container_shrink_rl)
    RelativeLayout mPlayerContainerShrink;
    @BindView(R.id.player_container_shrink_cl)
    DraggableCardView mPlayerPageShrink;
    @BindView(R.id.player_container_shrink_img)
    ImageView mShrinkThumbnailImageView;
    @BindView(R.id.player_container_shrink_close_rl)
    RelativeLayout mShrinkCloseRelativeLayout;
    @BindView(R.id.player_container_shrink_closing_rl)
    RelativeLayout mShrinkClosingRelativeLayout;
    @BindView(R.id.info_relative_fullscreen_ll)
    ViewGroup mInfoFullscreenArrowBar;
    @BindView(R.id.info_fullscreen_arrow_iv)
    ImageView mInfoFullscreenArrowImageView;
    @BindView(R.id.mask_fl)
    public FrameLayout mBlackScreenFrameLayout;
    @BindView(R.id.reminder_reminder_tv)
    TextView mReminderRelatedTimeTextView;
    @BindView(R.id.reminder_reminder_detail_tv)
    TextView mReminderAbsoluteTimeTextView;

    /**
     * Takes the service from the local binder and sets serviceBound, so onVideoStarted can push
     * the now-playing title and thumbnail. reset unbinds and clears the flag.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            nowPlayingService = ((NowPlayingService.LocalBinder) iBinder).getService();
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * Every reminder post goes through this handler, so hideReminder and showReminder can drop all
     * pending updates with removeCallbacksAndMessages(null).
     */
    private Handler reminderHandler = new Handler();
    /**
     * Runs once a minute while the reminder panel shows. It stops when the panel is hidden or no
     * channel is set.
     */
    private Runnable reminderRunnable = new Runnable() {
        public void run() {
            if (mReminderRelativeLayout.getVisibility() != VISIBLE) {
                return;
            }
            if (playingChannel == null) {
                return;
            }
            long t_time = playingChannel.getExpiryTime(context);
            long t_current_time = System.currentTimeMillis();
            // 10 * 60 * 1000 is ten minutes in milliseconds. Once the start is nearer than that,
            // the reminder gives way to playback through playChannel, and this runnable does not
            // repost.
            if ((t_time - t_current_time) < 10 * 60 * 1000) {
                // directly start playing
                playChannel(playingChannel);
                return;
            }
            // update waiting text
            if (playingChannel.getDuration() != null) {
                // Channels with a duration show relative time text; the others show a coarse
                // countdown.
                String t = AppUtils.formatRelativeTime(context, t_time);
                mReminderRelatedTimeTextView.setText(t);
                mReminderAbsoluteTimeTextView.setVisibility(VISIBLE);
            } else {
                String starting = context.getString(R.string.live_starting);
                // Whole minutes left, then hours and days by integer division. 3,000 minutes gives
                // 50 hours and 2 days, so the days text shows 2. The strict > 1 tests mean 44
                // hours (1 day) shows hours and 90 minutes (1 hour) shows minutes. 1 minute keeps
                // the live-starting text.
                long t_diff = (t_time - t_current_time) / 1000 / 60;
                long t_diff_hour = t_diff / 60;
                long t_diff_day = t_diff_hour / 24;
                if (t_diff_day > 1) starting = String.format(context.getString(R.string.available_in_days), t_diff_day);
                else if (t_diff_hour > 1) starting = String.format(context.getString(R.string.available_in_hours), t_diff_hour);
                else if (t_diff > 1) starting = String.format(context.getString(R.string.available_in_minutes), t_diff);
                mReminderRelatedTimeTextView.setText(starting);
                mReminderAbsoluteTimeTextView.setVisibility(GONE);
            }
            // Reposts a minute later, so the texts refresh until the panel hides or playback
            // starts.
            reminderHandler.postDelayed(this, 60 * 1000);
        }
    };
    /**
     * Number of heartbeat ticks for the current channel. startHeartbeat resets it, and each
     * heartbeat log and channel-end log receives it.
     */
    public int heartbeatCount = 0;
    private Handler heartbeatHandler = new Handler();
    /**
     * Ticks once a minute while the player is open. It counts watch minutes for the rating prompt
     * and logs a heartbeat tagged by view mode. It also records interests, does one-time channel
     * work on the first tick, and handles the share badge and its balloon.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        public void run() {
            // When the page is in the background or the player is closed, the tick does not
            // repost. The loop then ends and must be started again through startHeartbeat.
            if (inForeground && opened) {
                if (playingChannel != null) {
                    if (playingChannel.hasPrograms()) {
                        // Channels with programs refresh the info view adapter, with argument 1,
                        // every minute.
                        mInfoView.refreshAdapter(1);
                    }

                    RatingPrompt.incrementPlayedMinute(context);
                    if (playingChannel.getSource().equals("history")) {
                        RatingPrompt.incrementHistoryPlayedMinute(context);
                    }

                    episodeMinutes++;
                    // Counts a web browse once per episode, after 10 heartbeat minutes on a web
                    // source. The tenth tick of an episode counts it; later ticks skip it because
                    // webBrowseCounted is set.
                    if (!webBrowseCounted && episodeMinutes >= 10) {
                        if (AppUtils.isWebSource(playingChannel.source)) {
                            webBrowseCounted = true;
                            RatingPrompt.incrementWebBrowseCount(context);
                        }
                    }

                    heartbeatCount++;
                    // The mode tag is chosen in this order: screen mirroring, any active autoplay
                    // state, then shrunk, landscape or portrait.
                    if (((MainPage) context).isScreenMirroring()) {
                        TvAnalytics.logChannelHeartbeat(context, playingChannel, playingEpisode, heartbeatCount, "mirrorScreenPlay");
                    } else if (!isAutoplayInactive()) {
                        TvAnalytics.logChannelHeartbeat(context, playingChannel, playingEpisode, heartbeatCount, "autoPlay");
                    } else {
                        if (shrunk) {
                            TvAnalytics.logChannelHeartbeat(context, playingChannel, playingEpisode, heartbeatCount, "mini");
                        } else if (playerOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            TvAnalytics.logChannelHeartbeat(context, playingChannel, playingEpisode, heartbeatCount, "landscape");
                        } else {
                            TvAnalytics.logChannelHeartbeat(context, playingChannel, playingEpisode, heartbeatCount, "portrait");
                        }
                    }

                    // update interests every 1 min
                    JSONObject j_meta = playingChannel.meta;
                    if (j_meta != null && j_meta.has("interests")) {
                        JSONArray ja_set = j_meta.optJSONArray("interests");
                        if (ja_set != null && ja_set.length() > 0) {
                            UserPrefs.recordInterestEvents(context, ja_set, "heartbeat");
                        }
                    }

                    // repeat every 1 min
                    heartbeatHandler.postDelayed(this, 60 * 1000);

                    // Runs only on the first tick of a channel. Category refs from meta become
                    // score items tagged with the channel's vectorId, the channel is saved, and
                    // the daily watch reward is claimed when points are on.
                    if (heartbeatCount == 1) {
                        if (j_meta != null) {
                            // update category
                            try {
                                // getJSONArray throws when meta has no category array. The catch
                                // skips only the scores; the channel save and reward claim below
                                // still run.
                                JSONArray j_category = j_meta.getJSONArray("category");
                                JSONArray ja_items = new JSONArray();
                                for (int i = 0; i < j_category.length(); i++) {
                                    JSONObject j_item = new JSONObject();
                                    j_item.put("vectorId", playingChannel.vectorId);
                                    j_item.put("ref", j_category.optString(i));
                                    ja_items.put(j_item);
                                }
                                UserPrefs.updateCategoryScores(context, ja_items, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        UserPrefs.saveChannelAsync(context, playingChannel);
                        // add points
                        if (AppUtils.isPointsEnabled(context)) {
                            RewardPointsApi.claimDailyWatchReward(context);
                        }
                    }

                    // show the share badge when the last share is more than 3 days ago
                    long t_current_time = System.currentTimeMillis();
                    // The stored share time is in seconds, so it is multiplied by 1000 to compare
                    // with the millisecond clock. 1000 * 60 * 60 * 72 is 259,200,000 ms, which is
                    // three days.
                    long t_last_refresh = AppPrefs.getLastShareTime(context) * 1000;
                    // Standalone channels, whose ids playEpisode builds with the standalone
                    // prefix, never get the badge.
                    if (heartbeatCount > 0 &&
                            ((t_current_time - t_last_refresh) > 1000 * 60 * 60 * 72) &&
                            playingChannel.id.startsWith("standalone") == false) {
                        // show share icon badge
                        mShareButtonBadgeView.setVisibility(VISIBLE);
                        AppPrefs.setShareBadgeShowing(context, true);

                        // show balloon
                        JSONObject j_promotion = AppPrefs.getShareSettings(context);
                        // heartbeatCount is at least 1 here, so < 2 limits the balloon to the
                        // first tick. The balloon also needs the instruction flag or the
                        // showBalloonEverytime setting, a user check state of 1, an expanded
                        // player, a visible share button and no share balloon already showing.
                        if (heartbeatCount < 2
                                && (AppPreferences.getShareInstruction(context) || j_promotion.optBoolean("showBalloonEverytime"))
                                && (AppUtils.getUserCheckState(context) == 1)
                                && shrunk == false
                                && mShareButtonRelativeLayout.isShown()
                                && !BalloonManager.getInstance().isBalloonShowing(BalloonManager.TYPE_SHARE_INSTRUCTION)) {
                            // The instruction flag is cleared before showing, so the balloon
                            // appears once unless the promotion sets showBalloonEverytime.
                            AppPreferences.setShareInstruction(context, false);
                            TvAnalytics.logHintShow(context, "shareInstruction");
                            Balloon balloon = BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SHARE_INSTRUCTION);
                            View anchor = mShareButtonRelativeLayout;
                            // Shows the balloon if it is hidden, otherwise dismisses it. Both
                            // paths return, which is safe because the tick already reposted itself
                            // before this branch.
                            if (!balloon.isShowing()) {
                                balloon.showAlignTop(anchor, 0, 0);
                                return;
                            }
                            balloon.dismiss();
                            return;
                        } else if (heartbeatCount >= 2 && BalloonManager.getInstance().isBalloonShowing(BalloonManager.TYPE_SHARE_INSTRUCTION)) {
                            BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SHARE_INSTRUCTION).dismiss();
                        }
                    }
                }
            }
        }
    };

    /**
     * Counters from the one-second audio loop for web sources: seconds tracked, seconds with music
     * audio active, the first active second (-1 until then), and how many times audio went from
     * active to silent. logExternalLinkEnd reports them.
     */
    public int listenSeconds = 0;
    public int activeSeconds = 0;
    public int firstActiveSecond = -1;
    public int breakCount = 0;
    private boolean wasMusicActive = false;
    private Handler audioHandler = new Handler();
    /**
     * Samples isMusicActive once a second. Active in seconds 1 to 3, silent in 4 and active in 5
     * gives listenSeconds 5, activeSeconds 4, firstActiveSecond 1 and breakCount 1. The loop stops
     * reposting when the page goes to the background or the player closes.
     */
    private Runnable audioRunnable = new Runnable() {
        public void run() {
            if (inForeground && opened && playingChannel != null) {
                listenSeconds++;
                // Only startAudioTracking sets audioManager, so this loop must be started through
                // that method.
                if (audioManager.isMusicActive()) {
                    activeSeconds++;
                    wasMusicActive = true;
                    if (firstActiveSecond == -1) firstActiveSecond = listenSeconds;
                } else {
                    if (wasMusicActive == true) breakCount++;
                    wasMusicActive = false;
                }

                audioHandler.postDelayed(this, 1000);
            }
        }
    };
    public Handler progressHandler = new Handler();
    /**
     * Redraws the time labels and seek bar from currentTime and duration every 100 ms. Seeks
     * remove it so it does not move the thumb back, then post it again.
     */
    public Runnable progressRunnable = new Runnable() {
        public void run() {
            updateProgress(currentTime, duration);
            progressHandler.postDelayed(this, 100);
        }
    };
    /**
     * Seconds left before the retry countdown moves on to the next episode.
     */
    private int retryCountdown = 0;
    private Handler retryHandler = new Handler();
    /**
     * startRetryCountdown sets the count to 3, so the error text shows 3, 2 and 1 one second
     * apart. The fourth run, about three seconds after the start, calls playNext. removeCallbacks
     * before each post keeps a single pending run.
     */
    private Runnable retryRunnable = new Runnable() {
        public void run() {
            if (retryCountdown == 0) {
                playNext();
            } else {
                String s_message = String.format(context.getString(R.string.error_cant_play_video_try_next), retryCountdown);
                showError(s_message);
                retryCountdown--;
                retryHandler.removeCallbacks(retryRunnable);
                retryHandler.postDelayed(retryRunnable, 1000);
            }
        }
    };
    private Handler hideToolbarHandler = new Handler();
    /**
     * scheduleHideToolbar posts this and clears the handler first, so only the latest schedule
     * takes effect.
     */
    private Runnable hideToolbarRunnable = new Runnable() {
        public void run() {
            hideToolbarAnimated();
        }
    };
    private Handler loadingHandler = new Handler();
    /**
     * scheduleHideLoading posts this three seconds after a type 0 video is cued.
     */
    private Runnable loadingRunnable = new Runnable() {
        public void run() {
            hideLoading();
        }
    };
    Handler webLoadingHandler = new Handler();
    /**
     * Fake progress for a type 5 page load. Every 100 ms it adds 1 to 3 while the sum stays at or
     * below 85. After that it posts every second, adds 1 only when the draw is 2 (a one-in-three
     * chance), and stops reposting once the value passes 90. At 84, a draw of 3 would give 87, so
     * the slow branch takes over.
     */
    Runnable webLoadingRunnable = new Runnable() {
        public void run() {
            mWebLoadingProgressBar.setProgress(webLoadingProgress);
            int i_random = new Random().nextInt(3) + 1;
            if (webLoadingProgress + i_random <= 85) {
                webLoadingProgress += i_random;
                webLoadingHandler.postDelayed(webLoadingRunnable, 100);
            } else if (webLoadingProgress <= 90) {
                if (i_random % 2 == 0) webLoadingProgress++;
                webLoadingHandler.postDelayed(webLoadingRunnable, 1000);
            }
        }
    };
    /**
     * onPageFinished posts this one second after the page loads; it fills the bar and fades it out
     * over 500 ms.
     */
    Runnable webLoadingDoneRunnable = new Runnable() {
        public void run() {
            mWebLoadingProgressBar.setProgress(100);
            AppUtils.fadeAlpha(mWebLoadingProgressBar, 500, 1, 0);
        }
    };
    private Handler autoplayHandler = new Handler();
    /**
     * Polls every 250 ms while autoplay is active. A hidden slot ends autoplay, a paused slot back
     * in full view resumes, and a partly visible slot pauses. A fully visible slot that is already
     * playing is left alone.
     */
    private Runnable autoplayRunnable = new Runnable() {
        public void run() {
            if (isAutoplayInactive()) return;

            int state = getAutoplayVisibility(autoplayItemView, autoplayLayout, autoplayPosition);
            if (state == visibilityHidden) {
                // stopAutoplay clears this handler, but the repost below still runs once more.
                // That run sees STATE_NONE and returns without posting again.
                stopAutoplay();
            } else if (state == VISIBILITY_FULL && autoplayState == STATE_AUTOPLAY_PAUSED) {
                autoplayState = STATE_AUTOPLAYING;
                resumePlayback();
            } else if (state == visibilityPartial) {
                autoplayState = STATE_AUTOPLAY_PAUSED;
                pausePlayback();
            }

            autoplayHandler.postDelayed(this, 250);
        }
    };

    /**
     * Both constructors only call super. All setup waits for onFinishInflate, when the child views
     * exist and can be bound.
     */
    public PlayerContainer(Context context) {
        super(context);
    }

    public PlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The player layout is included as this view's children, so the views can be bound once
     * inflation is done.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init(getContext());
    }

    /**
     * Binds the views and derives the sizes. It builds the shared touch, gesture, drag and web
     * clients before wiring the buttons and the cast button. createPlayer later hands these
     * clients to every player view, so they must exist first.
     */
    private void init(Context context) {
        this.context = context;
        ButterKnife.bind(this);

        // sizes
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taking the min and max of the metrics gives portrait sizes whatever the current
        // orientation; the landscape sizes are the same two numbers swapped.
        portraitScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        portraitScreenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        landscapeScreenWidth = portraitScreenHeight;
        landscapeScreenHeight = portraitScreenWidth;
        // 16:9 player height. A 1080 px width gives 1080 * 9 / 16 = 607 in integer division.
        portraitPlayerHeight = portraitScreenWidth * 9 / 16;
        portraitToolbarHeight = AppUtils.dpToPx(context, 40);
        landscapeToolbarHeight = AppUtils.dpToPx(context, 50);
        portraitIconSize = AppUtils.dpToPx(context, 35);
        landscapeIconSize = AppUtils.dpToPx(context, 40);
        // Share of the landscape height left after both toolbars. At a 1080 px height with 150 px
        // toolbars (50 dp at density 3), this is (1080 - 300) / 1080, about 0.72.
        landscapeShrinkRatio = (float) (landscapeScreenHeight - landscapeToolbarHeight * 2) / landscapeScreenHeight;

        // Built once and reused by every bindService call in openChannel.
        nowPlayingServiceIntent = new Intent(context, NowPlayingService.class);

        // Shows the controls on each touch down without consuming the event, so the touch still
        // reaches the web page's own fullscreen view below.
        webOverlayView = new View(context);
        webOverlayView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showToolbar();
                    scheduleHideToolbar(3);
                }

                return false;
            }
        });

        // Consumes every touch so events never reach the player underneath while casting.
        mBlackScreenFrameLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        // One listener for all player views. Its fields keep the values from the start of a
        // gesture, so each scroll step applies relative to them; onTouchRelease resets them to -1.
        gestureListener = new PlayerView.PlayerGestureListener() {
            // -1 none, 0 seeking, 1 brightness, 2 volume
            private int gestureMode = -1;
            private int maxVolume = 15;
            private int maxBrightness = 255;
            private int originProgress = -1;
            private int originalVolume = -1;
            private int originalBrightness = -1;
            private int updatedProgress;
            private AppCompatBaseDialog permissionDialog;

            // A tap first re-seeks a fake-live channel to its computed position. In landscape with
            // hidden toolbars it only shows them for three seconds. Otherwise it toggles pause,
            // but only for player types other than 0, 4 and 5.
            @Override
            public final void onSingleTap() {
                gestureMode = -1;
                int startTime = getFakeLiveEpisodeStartTime();
                if (startTime >= 0) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("time", startTime);
                        sendCommand("seekTo", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (isLandscape() && !isToolbarShown()) {
                    showToolbar();
                    scheduleHideToolbar(3);
                    return;
                }

                if (playerType != 0 && playerType != 4 && playerType != 5) {
                    if (playing) {
                        pausePlayback();
                    } else {
                        resumePlayback();
                    }
                }
            }

            // A left-side scroll sets screen brightness. Without permission to write system
            // settings, it shows the permission dialog if the preference allows, never while one
            // is already open, and changes nothing.
            @Override
            public final void onLeftSideScroll(float delta) {
                gestureMode = 1;
                AppCompatBaseDialog dialog = permissionDialog;
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                if (!PermissionUtils.canWriteSettings(context)) {
                    if (AppPreferences.getBrightnessPermissionDialog(context)) {
                        permissionDialog = DialogFactory.createBrightnessPermissionDialog(context);
                        permissionDialog.show();
                    }
                    return;
                }

                try {
                    ContentResolver resolver = context.getContentResolver();
                    if (originalBrightness == -1) {
                        originalBrightness = Settings.System.getInt(resolver, "screen_brightness");
                    }

                    // Start brightness as a fraction of 255, minus the scroll delta, clamped to
                    // 0..1. Start 128 with delta 0.2 gives 0.502 - 0.2 = 0.302, written as 77 and
                    // shown as 30%.
                    float ratio = Math.min(Math.max((float) originalBrightness / (float) maxBrightness - delta, 0.0F), 1.0F);
                    int brightness = Math.round((float) maxBrightness * ratio);
                    // Mode 0 is the manual brightness mode, so automatic brightness does not
                    // override the new value.
                    Settings.System.putInt(resolver, "screen_brightness_mode", 0);
                    Settings.System.putInt(resolver, "screen_brightness", brightness);
                    (new StringBuilder()).append("originalBrightness: ").append(originalBrightness).append(", updatedBrightness: ").append(brightness);
                    String percentText = Math.round(ratio * 100.0F) + "%";
                    AppUtils.applyIconState(mControlImageView, GoogleMaterial.Icon.gmd_wb_sunny);
                    mControlImageView.setPadding(0, 0, 0, AppUtils.dpToPx(context, 3));
                    mControlTextView.setText(percentText);
                    mControlRelativeLayout.setVisibility(View.VISIBLE);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // A right-side scroll sets music volume the same way. Max 15, start 6 and delta -0.2
            // give 0.4 + 0.2 = 0.6, so volume 9 and 60%. The maximum is read again on every call.
            @Override
            public final void onRightSideScroll(float delta) {
                gestureMode = 2;
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (originalVolume == -1) {
                    originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }

                float ratio = Math.min(Math.max((float) originalVolume / (float) maxVolume - delta, 0.0F), 1.0F);
                int volume = Math.round((float) maxVolume * ratio);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                (new StringBuilder()).append("originalVolume: ").append(originalVolume).append(", updatedVolume: ").append(volume);
                String percentText = Math.round(ratio * 100.0F) + "%";
                AppUtils.applyIconState(mControlImageView, GoogleMaterial.Icon.gmd_volume_up);
                mControlImageView.setPadding(AppUtils.dpToPx(context, 3), 0, AppUtils.dpToPx(context, 3), 0);
                mControlTextView.setText(percentText);
                mControlRelativeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onHorizontalScroll(float delta) {
                if (playingChannel != null && playingEpisode != null) {
                    // Live status prefers the episode's cachedId from setVideoEventType and falls
                    // back to the channel's isLiveNow when cachedId is null.
                    boolean isLive = playingEpisode.cachedId == null
                            ? playingChannel.isLiveNow()
                            : playingEpisode.cachedId.equals("live");
                    // No swipe seek for live content or for channels with bit 2 of playingOrder
                    // set.
                    if (AppUtils.isBit2Set(playingChannel.playingOrder) || isLive) {
                        return;
                    }

                    gestureMode = 0;
                    if (playing) {
                        pausePlayback();
                    }

                    // Stops the progress loop so it does not redraw the seek bar from the old
                    // currentTime during the swipe.
                    progressHandler.removeCallbacks(progressRunnable);
                    if (originProgress == -1) {
                        originProgress = currentTime;
                    }

                    // The delta is a fraction of the duration added to the start position, then
                    // clamped to 0..duration. Start 100 s, delta 0.1 and duration 600 give 160 s.
                    updatedProgress = Math.round((float) originProgress + delta * (float) duration);
                    updatedProgress = Math.max(updatedProgress, 0);
                    updatedProgress = Math.min(updatedProgress, duration);
                    mTimeSeekBar.setProgress(updatedProgress);
                    (new StringBuilder()).append("originProgress: ").append(originProgress).append(", updatedProgress: ").append(updatedProgress);
                    String timeText = AppUtils.formatDuration(updatedProgress);
                    if (updatedProgress > originProgress) {
                        AppUtils.applyIconState(mControlImageView, GoogleMaterial.Icon.gmd_fast_forward);
                        mControlImageView.setPadding(AppUtils.dpToPx(context, 3), 0, 0, 0);
                    } else {
                        AppUtils.applyIconState(mControlImageView, GoogleMaterial.Icon.gmd_fast_rewind);
                        mControlImageView.setPadding(0, 0, AppUtils.dpToPx(context, 3), 0);
                    }

                    mControlTextView.setText(timeText);
                    mControlRelativeLayout.setVisibility(View.VISIBLE);
                }
            }

            // After a swipe seek, release seeks to the chosen time, resumes, updates currentTime
            // and restarts the progress loop. Every release hides the control overlay and clears
            // the stored start values.
            @Override
            public final void onTouchRelease() {
                if (gestureMode == 0) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("time", updatedProgress);
                        sendCommand("seekTo", params);
                        resumePlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    currentTime = updatedProgress;
                    autoResumeEnabled = false;
                    progressHandler.post(progressRunnable);
                }

                originProgress = -1;
                originalVolume = -1;
                originalBrightness = -1;
                gestureMode = -1;
                mControlRelativeLayout.setVisibility(View.GONE);
            }
        };

        // After a drag, a fake-live channel is re-seeked to its computed live position.
        dragListener = new PlayerView.DragListener() {
            @Override
            public final void onDragEnd() {
                int startTime = getFakeLiveEpisodeStartTime();
                if (startTime >= 0) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("time", startTime);
                        sendCommand("seekTo", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Routes navigation: player URLs reload in the player, others open in an in-app dialog.
        webViewClient = new AppChecker(context) {
            @Override
            public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Checks run in this order. The AppChecker base handles the URL first. A WebPlayer
                // with an episode that has urlParameters loads the URL as a video. In any view but
                // the fullscreen web player, a URL matching no configured keyword opens in the
                // in-app browser dialog. Everything else loads in the same view. Every path
                // returns true, so the WebView never loads the URL on its own.
                if (super.shouldOverrideUrlLoading(view, url)) {
                    return true;
                } else if (view instanceof WebPlayer && playingEpisode != null && playingEpisode.urlParameters != null) {
                    ((WebPlayer) view).loadVideo(url, playingEpisode.urlParameters);
                    return true;
                } else if (!(view instanceof WebFullscreenPlayer) && !AppUtils.matchesConfiguredKeyword(PlayerContainer.this.context, url)) {
                    showToolbar();
                    DialogFactory.createWebViewDialog(PlayerContainer.this.context, null, url, "inAppBrowser").show();
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The page-load bar runs only for type 5; other types hide it.
                if (playerType == 5) {
                    mWebLoadingProgressBar.setAlpha(1.0F);
                    mWebLoadingProgressBar.setVisibility(View.VISIBLE);
                    webLoadingProgress = 0;
                    webLoadingHandler.post(webLoadingRunnable);
                } else {
                    mWebLoadingProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (playerType == 5) {
                    // Stops the fake climb and completes the bar one second later.
                    webLoadingHandler.removeCallbacks(webLoadingRunnable);
                    webLoadingHandler.postDelayed(webLoadingDoneRunnable, 1000L);
                } else {
                    mWebLoadingProgressBar.setVisibility(View.GONE);
                }
            }
        };

        // Handles fullscreen custom views, console-driven loading indicators, auto-scroll and
        // media permission.
        webChromeClient = new WebChromeClient() {
            // The custom view fills the player area on a black background, and webOverlayView on
            // top brings up the toolbars on touch.
            @Override
            public final void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Both views are removed first so re-adding keeps the overlay above the custom view
                // without duplicates.
                mPlayerWebViewRelativeLayout.removeView(webCustomView);
                mPlayerWebViewRelativeLayout.removeView(webOverlayView);
                webCustomView = view;
                webCustomView.setBackgroundResource(R.color.black);
                mPlayerWebViewRelativeLayout.addView(webCustomView);
                mPlayerWebViewRelativeLayout.addView(webOverlayView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                webCustomView.setLayoutParams(params);
            }

            // Removes both views; webCustomView keeps its reference until the next custom view
            // replaces it.
            @Override
            public final void onHideCustomView() {
                super.onHideCustomView();
                mPlayerWebViewRelativeLayout.removeView(webCustomView);
                mPlayerWebViewRelativeLayout.removeView(webOverlayView);
            }

            // Applies the episode's customLoading.basedOnLog rules. A console line containing the
            // show keyword brings up the spinner and schedules its hide after timeOut seconds; a
            // line containing the hide keyword hides it at once. Empty keywords are ignored. A
            // missing timeOut reads as 0, so the spinner hides on the next handler run.
            @Override
            public final boolean onConsoleMessage(ConsoleMessage message) {
                (new StringBuilder()).append("onConsoleMessage - (").append(message.messageLevel()).append(") ").append(message.message());
                if (playingEpisode != null) {
                    JSONObject customLoading = playingEpisode.customLoading;
                    if (customLoading != null) {
                        JSONObject logRules = customLoading.optJSONObject("basedOnLog");
                        if (logRules != null) {
                            String text = message.message();
                            String showKeyword = logRules.optString("show");
                            String hideKeyword = logRules.optString("hide");
                            int timeOut = logRules.optInt("timeOut");
                            if (!showKeyword.equals("") && text.contains(showKeyword)) {
                                mWebLoadingCircleProgressBar.bringToFront();
                                mWebLoadingCircleProgressBar.setVisibility(View.VISIBLE);
                                mWebLoadingCircleProgressBar.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        mWebLoadingCircleProgressBar.setVisibility(View.GONE);
                                    }
                                }, (long) (timeOut * 1000));
                            }

                            if (!hideKeyword.equals("") && text.contains(hideKeyword)) {
                                mWebLoadingCircleProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                return super.onConsoleMessage(message);
            }

            // Once a page is fully loaded, after 400 ms, scrolls it down by the offset configured
            // for its host under autoScrollHost. An offset of 50 dp scrolls 150 px at density 3.
            // Hosts without an entry do not scroll.
            @Override
            public final void onProgressChanged(final WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress == 100) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            String url = view.getUrl();
                            JSONObject scrollHosts = TabSettings.loadExternalInfoSettings(PlayerContainer.this.context).optJSONObject("autoScrollHost");
                            if (scrollHosts != null) {
                                String host = "";

                                try {
                                    host = Uri.parse(url).getHost();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                int scrollOffset = scrollHosts.optInt(host, 0);
                                if (scrollOffset != 0) {
                                    view.scrollTo(0, AppUtils.dpToPx(PlayerContainer.this.context, scrollOffset));
                                }
                            }
                        }
                    }, 400L);
                }
            }

            // Grants only the protected-media resource, which pages need for DRM playback; any
            // other resource the request asks for is left ungranted.
            @Override
            public final void onPermissionRequest(PermissionRequest request) {
                request.grant(new String[]{"android.webkit.resource.PROTECTED_MEDIA_ID"});
            }
        };

        setupViews();
        setupCastButton();
    }

    /**
     * Destroys any existing player of the requested type, removes it from the player area, and
     * adds a fresh one wired with the shared clients and listeners. Types other than 0, 3, 4 and 5
     * do nothing. The new view is added last, so it draws above the area's other children.
     */
    public final void createPlayer(int i) {
        if (i == 0) {
            if (youTubePlayer != null) {
                for (int i_child = 0; i_child < mPlayerWebViewRelativeLayout.getChildCount(); i_child++) {
                    if (mPlayerWebViewRelativeLayout.getChildAt(i_child) instanceof YouTubePlayer) {
                        mPlayerWebViewRelativeLayout.removeViewAt(i_child);
                    }
                }
                youTubePlayer.destroy();
            }
            youTubePlayer = new YouTubePlayer(context, this);
            youTubePlayer.setWebViewClient(webViewClient);
            youTubePlayer.setWebChromeClient(webChromeClient);
            youTubePlayer.setPlayerGestureListener(gestureListener);
            youTubePlayer.setPlayerOnDragListener(dragListener);
            mPlayerWebViewRelativeLayout.addView(youTubePlayer);
        } else if (i == 3) {
            if (livestreamPlayer != null) {
                for (int i_child = 0; i_child < mPlayerWebViewRelativeLayout.getChildCount(); i_child++) {
                    if (mPlayerWebViewRelativeLayout.getChildAt(i_child) instanceof LivestreamPlayer) {
                        mPlayerWebViewRelativeLayout.removeViewAt(i_child);
                    }
                }
                livestreamPlayer.destroy();
            }
            livestreamPlayer = new LivestreamPlayer(context, this);
            livestreamPlayer.setWebViewClient(webViewClient);
            livestreamPlayer.setWebChromeClient(webChromeClient);
            livestreamPlayer.setPlayerGestureListener(gestureListener);
            livestreamPlayer.setPlayerOnDragListener(dragListener);
            mPlayerWebViewRelativeLayout.addView(livestreamPlayer);
        } else if (i == 4) {
            if (webEmbeddedPlayer != null) {
                for (int i_child = 0; i_child < mPlayerWebViewRelativeLayout.getChildCount(); i_child++) {
                    if (mPlayerWebViewRelativeLayout.getChildAt(i_child) instanceof WebEmbeddedPlayer) {
                        mPlayerWebViewRelativeLayout.removeViewAt(i_child);
                    }
                }
                webEmbeddedPlayer.destroy();
            }
            webEmbeddedPlayer = new WebEmbeddedPlayer(context, this);
            webEmbeddedPlayer.setWebViewClient(webViewClient);
            webEmbeddedPlayer.setWebChromeClient(webChromeClient);
            webEmbeddedPlayer.setPlayerGestureListener(gestureListener);
            webEmbeddedPlayer.setPlayerOnDragListener(dragListener);
            mPlayerWebViewRelativeLayout.addView(webEmbeddedPlayer);
        } else if (i == 5) {
            if (webFullscreenPlayer != null) {
                for (int i_child = 0; i_child < mPlayerWebViewRelativeLayout.getChildCount(); i_child++) {
                    if (mPlayerWebViewRelativeLayout.getChildAt(i_child) instanceof WebFullscreenPlayer) {
                        mPlayerWebViewRelativeLayout.removeViewAt(i_child);
                    }
                }
                webFullscreenPlayer.destroy();
            }
            webFullscreenPlayer = new WebFullscreenPlayer(context, this);
            webFullscreenPlayer.setWebViewClient(webViewClient);
            webFullscreenPlayer.setWebChromeClient(webChromeClient);
            webFullscreenPlayer.setPlayerGestureListener(gestureListener);
            webFullscreenPlayer.setPlayerOnDragListener(dragListener);
            mPlayerWebViewRelativeLayout.addView(webFullscreenPlayer);
        }
    }

    /**
     * Wires every toolbar control. Each button press is logged as playerButtonPressed with the
     * button name before it acts.
     */
    public final void setupViews() {
        mPauseImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("button", "pause");
                TvAnalytics.logEvent(context, "playerButtonPressed", params);

                // pause
                if (playing) {
                    pausePlayback();
                }
                // playing
                else {
                    resumePlayback();
                }
            }
        });

        mCloseImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("button", "close");
                TvAnalytics.logEvent(context, "playerButtonPressed", params);

                // Does nothing unless the player is open.
                if (!opened) return;
                autoplayState = STATE_NONE;
                close();
            }
        });

        mProblemReportImageView.setOnClickListener(PlayerContainer.this::onProblemReportClick);

        mFullScreenImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("button", "fullscreen");
                TvAnalytics.logEvent(context, "playerButtonPressed", params);

                // top toolbar do not exist
                if (autoplayState == STATE_AUTOPLAYING) {
                    mToolbarRelativeLayout.setVisibility(VISIBLE);

                    // move the autoplaying player to landscape on main page
                    autoplayLayout.setTag(R.id.player_autoplaying_open, false);
                    // The ids and trace are captured before the state changes so the channel fetch
                    // below can use them.
                    String s_channel_id = autoplayChannelId;
                    String s_episode_id = autoplayEpisodeId;
                    ContentItem.TraceInfo traceInfo = playingChannel.trace;
                    if (mPlayerRelativeLayout.getParent() != null) {
                        ((ViewGroup) mPlayerRelativeLayout.getParent()).removeView(mPlayerRelativeLayout);
                    }
                    mPlayerContainerExpand.addView(mPlayerRelativeLayout);

                    ((MainPage) context).autoplayFullscreenCover.setVisibility(View.VISIBLE);

                    // unmute player
                    sendCommand("unMutePlayer", null);
                    // update icon
                    AppUtils.applyIconState(autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_up);

                    // set placeholder
                    setTitles("", "");
                    // The state changes before setLandscape, because setLandscape would click this
                    // button again while in STATE_AUTOPLAYING.
                    autoplayState = STATE_FULLSCREEN_FROM_AUTOPLAY;
                    setLandscape();

                    // update current channel info
                    ApiClient.fetchChannel(context, s_channel_id, new ApiCallback(context) {
                        // Reloads the channel to fill the info panel. If the autoplaying episode
                        // is not in the fetched list, the titles stay blank.
                        public void reportSuccess(Request call, Response response, String s) {
                            super.reportSuccess(call, response, s);
                            try {
                                JSONObject j = AppUtils.normalizeItem(new JSONObject(s).optJSONObject("getChannel"));
                                if (j == null) {
                                    return;
                                }
                                Show channel = new Show(j);
                                if (traceInfo != null) {
                                    channel.mergeTrace(traceInfo);
                                }
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        setPlayingChannel(channel);
                                        episodes = channel.getEpisodes();
                                        // The merged channel's episode list is searched for the
                                        // autoplaying episode; only a hit updates playingEpisode
                                        // and the titles.
                                        int index = AppUtils.indexOfItemId(episodes, s_episode_id);
                                        if (index >= 0) {
                                            mInfoView.showInfo(playingChannel);
                                            playingEpisode = episodes.get(index);
                                            setTitles(playingChannel.getTitle(), playingEpisode.getTitle());
                                            mInfoView.setInfoButtons(playingChannel, playingEpisode);
                                            mInfoView.refreshAdapter(0);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }

                if (playerOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setPortrait();
                } else {
                    setLandscape();
                }
            }
        });

        mRefreshImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("button", "refresh");
                TvAnalytics.logEvent(context, "playerButtonPressed", params);

                // Refresh acts only for the two web player types.
                if (playerType == 4) {
                    webEmbeddedPlayer.reload();
                } else if (playerType == 5) {
                    webFullscreenPlayer.reload();
                }
            }
        });

        mTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The labels follow the thumb while dragging. Progress 90 of a 600 s video shows 90 s
            // elapsed and 510 s remaining.
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (playingChannel == null) return;

                String s_elapsed = AppUtils.formatDuration(i);
                String s_remain = AppUtils.formatDuration(duration - i);
                mTimeElapsedTextView.setText(s_elapsed);
                mTimeRemainTextView.setText("-" + s_remain);
            }

            // Pausing and stopping the progress loop keeps the 100 ms updater from moving the
            // thumb back while the user drags.
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (playingChannel == null) return;
                if (playing) pausePlayback();
                // pause tracking
                progressHandler.removeCallbacks(progressRunnable);
            }

            // Seeks to the released position, resumes and restarts the loop. currentTime is set
            // here because the loop draws from it.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playingChannel == null) return;
                int seekToTime = seekBar.getProgress();
                try {
                    JSONObject j = new JSONObject();
                    j.put("time", seekToTime);
                    sendCommand("seekTo", j);
                    resumePlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentTime = seekToTime;
                autoResumeEnabled = false;
                // resume tracking
                progressHandler.post(progressRunnable);
            }
        });

        mCaptionImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("button", "caption");
                TvAnalytics.logEvent(context, "playerButtonPressed", params);

                // Passes the current choice with captionIndex + 1, so -1 (off) arrives as 0.
                DialogFactory.createCaptionSelectionDialog(context, captions, captionIndex + 1).show();
            }
        });

        mShrinkImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("button", "shrink");
                TvAnalytics.logEvent(context, "playerButtonPressed", params);

                // In landscape the player returns to portrait first and shrinks without the
                // transition; in portrait it shrinks with the animation.
                if (playerOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setPortrait();
                    shrinkPlayer(false);
                } else {
                    shrinkPlayer(true);
                }

                // hide balloon
                Balloon tooltip = BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SPOTLIGHT);
                if (tooltip.isShowing()) tooltip.dismiss();
            }
        });

        mPlayerPageShrink.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clears the transition flag and expands with the slide and fade transition.
                shrinkTransitionRunning = false;
                expandFromShrink(true);
            }
        });

        // While the shrunk card is dragged with its bottom edge past the close strip, the closing
        // area shows; releasing there closes the player. Parent 2000 px, strip 200 px, and a card
        // at y 1700 with height 400 give 2100 > 1800, so it closes. The listener returns false so
        // the view's own touch handling still runs.
        mPlayerPageShrink.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_MOVE) && mPlayerPageShrink.dragging) {
                    if (mPlayerPageShrink.getY() + mPlayerPageShrink.getHeight()
                            > ((View) mPlayerPageShrink.getParent()).getHeight() - mShrinkCloseRelativeLayout.getHeight()) {
                        mShrinkClosingRelativeLayout.setVisibility(VISIBLE);
                        mShrinkClosingRelativeLayout.bringToFront();
                        mShrinkCloseRelativeLayout.setVisibility(GONE);
                    } else {
                        mShrinkClosingRelativeLayout.setVisibility(GONE);
                        mShrinkCloseRelativeLayout.setVisibility(VISIBLE);
                        mShrinkCloseRelativeLayout.bringToFront();
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP) && mPlayerPageShrink.dragging) {
                    mShrinkClosingRelativeLayout.setVisibility(GONE);
                    mShrinkCloseRelativeLayout.setVisibility(GONE);
                    if (mPlayerPageShrink.getY() + mPlayerPageShrink.getHeight()
                            > ((View) mPlayerPageShrink.getParent()).getHeight() - mShrinkCloseRelativeLayout.getHeight()) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("button", "close-shrink");
                        TvAnalytics.logEvent(context, "playerButtonPressed", params);

                        close();
                    }
                }
                return false;
            }
        });

        // The info view takes the action buttons and the arrow. The arrow starts in state 0, which
        // onInfoFullscreenArrowClick reads.
        mInfoView.bindActionButtons(mInfoBottomActionButtonLinearLayout, mEpisodeButtonRelativeLayout,
                mShareButtonRelativeLayout, mCommentButtonRelativeLayout, mInfoFullscreenArrowImageView);
        mInfoFullscreenArrowImageView.setTag(R.id.view_tag_info_fullscreen_state, 0);
        mInfoFullscreenArrowImageView.setOnClickListener(PlayerContainer.this::onInfoFullscreenArrowClick);

        // While the instruction preference is set, a press shows the instruction dialog. Later
        // presses launch the named package, or open its store page through a market URI when it is
        // not installed.
        mGoogleHomeImageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TvAnalytics.logGoogleHomeButtonClick(context, AppPreferences.getGoogleHomeInstruction(context));
                if (AppPreferences.getGoogleHomeInstruction(context)) {
                    DialogFactory.createGoogleHomeDialog(context).show();
                } else {
                    Intent googleHome = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.chromecast.app");
                    if (googleHome != null) {
                        context.startActivity(googleHome);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("market://details?id=com.google.android.apps.chromecast.app"));
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Needs a playing channel; the episode may be null.
     */
    private void onProblemReportClick(View view) {
        Map<String, Object> params = new HashMap<>();
        params.put("button", "report");
        TvAnalytics.logEvent(context, "playerButtonPressed", params);

        if (playingChannel == null) return;
        new ProblemReportDialog(context, playingChannel, playingEpisode).show();
    }

    /**
     * Toggles the info panel between collapsed (tag 0) and half-screen (tag 50). It re-anchors the
     * top of info_rl under a 300 ms bounds-and-fade transition. Upcoming channels keep the panel
     * fixed.
     */
    private void onInfoFullscreenArrowClick(View view) {
        // disable scroll
        if (playingChannel != null) {
            if (playingChannel.isComing(context)) return;
        }

        // 0/50 = collapsed/half
        int state = (Integer) view.getTag(R.id.view_tag_info_fullscreen_state);
        TransitionSet set = new TransitionSet().addTransition(new ChangeBounds()).addTransition(new Fade());
        set.setDuration(300L);
        TransitionManager.beginDelayedTransition(mPlayerPageExpand, set);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mPlayerPageExpand);
        // Sides 3 and 4 are ConstraintSet.TOP and BOTTOM. Collapsing puts the panel's top under
        // the info view guideline; the other branch puts it on the 50% guideline.
        if (state == 50) {
            // to collapsed
            constraintSet.connect(R.id.info_rl, 3, R.id.info_fullscreen_infoview_gl, 4);
            view.setTag(R.id.view_tag_info_fullscreen_state, 0);
            mInfoFullscreenArrowImageView.setRotation(0);

            // When the panel collapses while the action bar is hidden, the keyboard closes and the
            // bar shows again.
            if (mInfoBottomActionButtonLinearLayout.getVisibility() == GONE) {
                AppUtils.hideKeyboard(context, getWindowToken());
                mInfoBottomActionButtonLinearLayout.setVisibility(VISIBLE);
            }

            mInfoView.setInfoButtonAppearance(Boolean.FALSE, Boolean.FALSE);
        } else {
            // to half-screen
            constraintSet.connect(R.id.info_rl, 3, R.id.info_fullscreen_50_gl, 3);
            view.setTag(R.id.view_tag_info_fullscreen_state, 50);
            mInfoFullscreenArrowImageView.setRotation(180);
            // The selected-page tags on the episode and comment icons must already hold Booleans,
            // or the unboxing throws.
            mInfoView.setInfoButtonAppearance(
                    ((Boolean) mEpisodeButtonImageView.getTag(R.id.view_tag_selected_page)).booleanValue(),
                    ((Boolean) mCommentButtonImageView.getTag(R.id.view_tag_selected_page)).booleanValue());
        }
        constraintSet.applyTo(mPlayerPageExpand);
    }


    /**
     * Casting needs Google Play services. Without them castController stays null, and every cast
     * call in this class is skipped by its null check.
     */
    public final void setupCastButton() {
        int i_result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (i_result != ConnectionResult.SUCCESS) {
            castController = null;
            return;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            int i_version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            // The button joins the top toolbar, left of the problem-report icon, at 35 dp. Any
            // failure here logs the services version and error message and turns casting off.
            mediaRouteButton = new MediaRouteButton(new ContextThemeWrapper(context, R.style.Theme_AppCompat));
            mediaRouteButton.setId(R.id.player_container_media_route_button);
            mediaRouteButton.setPadding(AppUtils.dpToPx(context, 7), AppUtils.dpToPx(context, 7), AppUtils.dpToPx(context, 7), AppUtils.dpToPx(context, 7));
            mTopToolbar.addView(mediaRouteButton);
            mediaRouteButton.setScaleX(0.95f);
            mediaRouteButton.setScaleY(0.95f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaRouteButton.getLayoutParams();
            params.width = AppUtils.dpToPx(context, 35);
            params.height = AppUtils.dpToPx(context, 35);
            params.addRule(RelativeLayout.LEFT_OF, mProblemReportImageView.getId());
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton);
            castController = new CastController(context, mediaRouteButton, mGoogleHomeImageView);
        } catch (Exception exp) {
            int i_version = -1; // cant detect
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                i_version = packageInfo.versionCode;
            } catch (Exception nf_exp) {
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("playServiceVersion", String.valueOf(i_version));
            params.put("errorMessage", exp.getMessage());
            TvAnalytics.logEvent(context, "initChromeCastFailed", params);
            castController = null;
        }
    }

    /**
     * Only the first call after a close acts. It notifies the listener and resets the open time.
     * For non-autoplay opens it may show the shrink spotlight for 6 seconds. It also keeps the
     * screen on.
     */
    public final void open() {
        if (opened) return;
        opened = true;
        if (playerListener != null) playerListener.onPlayerOpened();
        playerOpenTime = 0;
        if (AppPrefs.getShrinkTipMode(context) == 1 && "live.free.tv".contains("us")) {
            if (autoplayState == STATE_NONE) {
                Balloon tooltip = BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SPOTLIGHT);
                tooltip.showAlignBottom(mShrinkImageView, 0, 0);
                tooltip.dismissWithDelay(6000L);
            }
        }
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Steps run in order. It notifies, dismisses the spotlight, clears the autoplay state and
     * slot, drops keep-screen-on and stops casting. Then reset saves progress while the episode is
     * still set, and the video is hidden. The channel end and external-link totals are logged
     * before the timers stop, because stopAudioTracking zeroes the counters the log reads. The
     * channel and episode are nulled last.
     */
    public final void close() {
        if (!opened) return;
        opened = false;
        if (playerListener != null) playerListener.onPlayerClosed();

        // dismiss balloon
        Balloon tooltip = BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SPOTLIGHT);
        if (tooltip.isShowing()) tooltip.dismiss();

        autoplayState = STATE_NONE;
        autoplayChannelId = "";
        autoplayEpisodeId = "";
        autoplayItemView = null;

        // autoplaying is on
        if (autoplayLayout != null) {
            // The autoplay slot gives up the player view and its volume control.
            if (mPlayerRelativeLayout.getParent() != null) {
                ((ViewGroup) mPlayerRelativeLayout.getParent()).removeView(mPlayerRelativeLayout);
            }

            autoplayLayout.setTag(R.id.player_autoplaying_open, false);

            autoplayVolumeImageView.setOnClickListener(null);
            autoplayVolumeImageView.setVisibility(GONE);
        }
        autoplayLayout = null;

        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (castController != null) {
            castController.stopCasting();
        }

        reset();

        setVideoShowing(false);
        TvAnalytics.logChannelEnd(context, playingChannel, heartbeatCount, true);

        if (playingEpisode != null) {
            if (AppUtils.isWebSource(playingEpisode.source)) {
                if (listenSeconds > 0) {
                    TvAnalytics.logExternalLinkEnd(context, playingEpisode, listenSeconds, activeSeconds, firstActiveSecond, breakCount);
                }
            }
        }
        stopHeartbeat();
        stopAudioTracking();

        // hide messages
        SnackbarHelper.getInstance();
        SnackbarHelper.dismiss();
        playingChannel = null;
        playingEpisode = null;
        ((MainPage) context).onPlayerClosed();
    }

    /**
     * Returns the page to an empty state without closing it. It pauses (saving progress), stops
     * the countdown and reminder, and hides the error, captions, loading bar and FAQ icon. It
     * removes the web views and clears episodes, info and flags. It expands a shrunk player, moves
     * the player back into the page, and destroys the web players through setPlayerType(-1). It
     * also clears the share badge, re-docks the shrunk card, unbinds the service and clears the
     * fake-live cache.
     */
    public final void reset() {
        pausePlayback();

        stopRetryCountdown();
        hideReminder();

        // hide error message
        hideError();

        // toggle captions off
        mCaptionImageView.setVisibility(GONE);
        mWebLoadingProgressBar.setVisibility(GONE);
        mExternalFaqImageView.setVisibility(GONE);

        mPlayerWebViewRelativeLayout.removeView(webOverlayView);
        mPlayerWebViewRelativeLayout.removeView(webCustomView);

        episodes.clear();

        // reset info
        mInfoView.hideAll();
        AppUtils.setTextOrHide("", mExternalUrlTextView);

        mCommentButtonBadgeTextView.setVisibility(GONE);
        shrinkTransitionRunning = false;
        firstPlayStarted = false;

        youTubePending = false;

        livestreamPending = false;

        faqPending = true;

        // reset info fullscreen state
        mInfoFullscreenArrowImageView.setRotation(0);
        mInfoFullscreenArrowImageView.setTag(R.id.view_tag_info_fullscreen_state, 0);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mPlayerPageExpand);
        // Puts info_rl back between the player area and the action-button root.
        constraintSet.connect(R.id.info_rl, 3, R.id.player_container_expand_rl, 4);
        constraintSet.connect(R.id.info_rl, 4, R.id.info_bottom_action_button_root_rl, 3);
        constraintSet.applyTo(mPlayerPageExpand);

        // Expands without animation, and only if the player is shrunk.
        expandFromShrink(false);
        mShrinkImageView.setVisibility(GONE);
        if (mPlayerRelativeLayout.getParent() != null) {
            ((ViewGroup) mPlayerRelativeLayout.getParent()).removeView(mPlayerRelativeLayout);
        }
        mPlayerContainerExpand.addView(mPlayerRelativeLayout);
        mToolbarRelativeLayout.setVisibility(VISIBLE);
        // close player
        setPlayerType(-1);

        mShareButtonBadgeView.setVisibility(GONE);
        AppPrefs.setShareBadgeShowing(context, false);

        if (BalloonManager.getInstance().isBalloonShowing(BalloonManager.TYPE_SHARE_INSTRUCTION)) {
            BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SHARE_INSTRUCTION).dismiss();
        }
        // Puts the shrunk card back in the bottom-right corner with a 5 dp margin once it has been
        // measured; a width of 0 means it has not.
        if (mPlayerPageShrink.getWidth() != 0) {
            mPlayerPageShrink.setX(portraitScreenWidth - mPlayerPageShrink.getWidth() - AppUtils.dpToPx(context, 5));
            mPlayerPageShrink.setY(portraitScreenHeight - mPlayerPageShrink.getHeight());
        }

        // unbind service
        if (serviceBound) {
            // unbindService can throw when the binding is already gone. The exception is recorded
            // and the flag is cleared either way.
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            serviceBound = false;
        }
        fakeLiveOffset = 0;
        fakeLiveIndex = 0;
        ((MainPage) context).setSystemUiMode(3);
    }

    /**
     * Hands the player to the shrunk card. Web players (types 4 and 5) pause while shrunk; other
     * types keep playing.
     */
    public final void shrink() {
        shrunk = true;
        // change size
        mPlayerPageShrink.setVisibility(VISIBLE);
        (((MainPage) context)).setSystemUiMode(0);
        mPlayerPageExpand.setVisibility(GONE);

        // move player
        if (mPlayerRelativeLayout.getParent() != null) {
            ((ViewGroup) mPlayerRelativeLayout.getParent()).removeView(mPlayerRelativeLayout);
        }
        mPlayerContainerShrink.addView(mPlayerRelativeLayout);
        mToolbarRelativeLayout.setVisibility(GONE);

        mPlayerWebViewRelativeLayout.setShrinkRatio(1f);
        mPlayerWebViewRelativeLayout.clearAnimation();

        boolean isWebPlayer = isWebPlayerType(playerType);
        if (isWebPlayer) {
            pausePlayback();
        } else {
            resumePlayback();
        }
        mPlayerPageExpand.setY(0);
        mPlayerPageExpand.setAlpha(1);
    }

    /**
     * The reverse of shrink. The player returns to the expanded page and web players resume. In
     * landscape with toolbars showing, the video scales to landscapeShrinkRatio, except for type
     * 5.
     */
    final void expand() {
        // change size
        shrunk = false;
        mPlayerPageShrink.setVisibility(GONE);
        (((MainPage) context)).setSystemUiMode(3);
        mPlayerPageExpand.setVisibility(VISIBLE);

        // move player
        if (mPlayerRelativeLayout.getParent() != null) {
            ((ViewGroup) mPlayerRelativeLayout.getParent()).removeView(mPlayerRelativeLayout);
        }
        mPlayerContainerExpand.addView(mPlayerRelativeLayout);
        mToolbarRelativeLayout.setVisibility(VISIBLE);

        // hideToolbarImmediately does nothing in portrait, so the expanded portrait page keeps its
        // toolbars.
        hideToolbarImmediately();

        if (isLandscape() && isToolbarShown()) {
            if (playerType == 5) {
                mPlayerWebViewRelativeLayout.setShrinkRatio(1f);
                mPlayerWebViewRelativeLayout.clearAnimation();
            } else {
                mPlayerWebViewRelativeLayout.setShrinkRatio(landscapeShrinkRatio);
                AppUtils.scaleAnimate(mPlayerWebViewRelativeLayout, 0, 1, landscapeShrinkRatio, 1, landscapeShrinkRatio);
            }
        }

        boolean isWebPlayer = isWebPlayerType(playerType);
        if (isWebPlayer) {
            resumePlayback();
        }
        mPlayerPageExpand.setY(0);
        mPlayerPageExpand.setAlpha(1);
    }

    /**
     * Does nothing when not shrunk. The listener hears onPlayerExpanded only while the player is
     * open.
     */
    private void expandFromShrink(boolean b_animation) {
        if (!shrunk) return;
        if (b_animation) {
            Slide slide = new Slide();
            slide.addTarget(mPlayerPageExpand);
            Fade fade = new Fade();
            fade.addTarget(mPlayerPageShrink);
            fade.addTarget(mPlayerPageExpand);
            TransitionSet set = new TransitionSet().addTransition(slide).addTransition(fade);
            set.setDuration(500L);
            set.setInterpolator(new FastOutSlowInInterpolator());
            TransitionManager.beginDelayedTransition(this, set);
        }
        expand();
        if (playerListener != null && opened) playerListener.onPlayerExpanded();
    }

    /**
     * Does nothing when already shrunk. The slide and fade runs unless a channel is loading. The
     * listener may show the expand tip once a video has started and the spotlight has not been
     * shown before.
     */
    private void shrinkPlayer(boolean b_animation) {
        if (shrunk) return;
        if (b_animation && !channelLoading) {
            Slide slide = new Slide();
            slide.addTarget(mPlayerPageExpand);
            Fade fade = new Fade();
            fade.addTarget(mPlayerPageShrink);
            fade.addTarget(mPlayerPageExpand);
            TransitionSet set = new TransitionSet().addTransition(slide).addTransition(fade);
            set.setDuration(500L);
            set.setInterpolator(new FastOutSlowInInterpolator());
            set.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionStart(Transition transition) {
                    shrinkTransitionRunning = true;
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    shrinkTransitionRunning = false;
                }
            });
            TransitionManager.beginDelayedTransition(this, set);
        }
        shrink();
        if (playerListener != null) playerListener.onPlayerShrunk();
        boolean showTip = firstPlayStarted && !AppPreferences.getShownExpandPlayerSpotlight(context);
        if (playerListener != null && showTip) playerListener.showShrinkTip(mPlayerPageShrink);
    }

    /**
     * Does nothing while shrunk. In STATE_AUTOPLAYING it clicks the fullscreen button instead,
     * which moves the player into the page, sets STATE_FULLSCREEN_FROM_AUTOPLAY and then calls
     * back here.
     */
    public void setLandscape() {
        if (shrunk) return;

        // top toolbar is not displayed on auto playing
        if (autoplayState == STATE_AUTOPLAYING) {
            mFullScreenImageView.performClick();
            return;
        }

        playerOrientation = Configuration.ORIENTATION_LANDSCAPE;

        // Every existing player gets the orientation, not only the active one.
        if (youTubePlayer != null) {
            youTubePlayer.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        if (livestreamPlayer != null) {
            livestreamPlayer.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        if (webEmbeddedPlayer != null) {
            webEmbeddedPlayer.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        if (webFullscreenPlayer != null) {
            webFullscreenPlayer.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }

        if (playerListener != null) playerListener.onLandscape();

        mPlayerPageExpand.setY(0);
        mPlayerPageExpand.setAlpha(1);

        // The expanded container fills its parent, and the player area takes the whole landscape
        // screen, centred, with no margins.
        ViewGroup.LayoutParams codeParams = mPlayerContainerExpand.getLayoutParams();
        codeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        codeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mPlayerContainerExpand.setLayoutParams(codeParams);

        codeParams = mPlayerWebViewRelativeLayout.getLayoutParams();
        codeParams.width = landscapeScreenWidth;
        codeParams.height = landscapeScreenHeight;
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) codeParams;
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        relativeLayoutParams.setMargins(0, 0, 0, 0);

        mPlayerWebViewRelativeLayout.setLayoutParams(codeParams);

        // set full screen icon
        AppUtils.applyIconState(mFullScreenImageView, GoogleMaterial.Icon.gmd_fullscreen_exit);

        // top toolbar
        mTopToolbar.getLayoutParams().height = landscapeToolbarHeight;
        AppUtils.setSquareSize((View) mShrinkImageView, landscapeIconSize);
        AppUtils.setSquareSize((View) mCloseImageView, landscapeIconSize);
        AppUtils.setSquareSize((View) mProblemReportImageView, landscapeIconSize);
        AppUtils.setSquareSize((View) mRefreshImageView, landscapeIconSize);
        AppUtils.setSquareSize((View) mGoogleHomeImageView, landscapeIconSize);
        AppUtils.setSquareSize(mediaRouteButton, landscapeIconSize);

        // bottom toolbar
        mBottomToolbar.getLayoutParams().height = landscapeToolbarHeight;
        AppUtils.setSquareSize((View) mPauseImageView, landscapeIconSize);
        AppUtils.setSquareSize((View) mCaptionImageView, landscapeIconSize);
        AppUtils.setSquareSize((View) mFullScreenImageView, landscapeIconSize);
        mTimeElapsedTextView.getLayoutParams().width = AppUtils.spToPx(context, 50);
        mTimeRemainTextView.getLayoutParams().width = AppUtils.spToPx(context, 55);
        mTimeElapsedTextView.setTextSize(14);
        mTimeRemainTextView.setTextSize(14);

        // pause icon
        mControlRelativeLayout.getLayoutParams().width = AppUtils.dpToPx(context, 160);
        mControlRelativeLayout.getLayoutParams().height = AppUtils.dpToPx(context, 160);
        mControlTextView.setTextSize(22);
        AppUtils.setSquareSize((View) mControlImageView, AppUtils.dpToPx(context, 54));

        // reminder panel
        RelativeLayout.LayoutParams r_p = (RelativeLayout.LayoutParams) mReminderInfoRelativeLayout.getLayoutParams();
        r_p.setMargins(0, 0, 0, AppUtils.dpToPx(context, 60));
        mReminderInfoRelativeLayout.setLayoutParams(r_p);
        mReminderRelatedTimeTextView.setTextSize(16);
        mReminderAbsoluteTimeTextView.setTextSize(14);
        TextView tv = (TextView) mReminderButtonLinearLayout.findViewById(R.id.action_button_tv);
        ImageView iv = (ImageView) mReminderButtonLinearLayout.findViewById(R.id.action_button_iv);
        tv.setTextSize(14f);
        AppUtils.setSquareSize((View) iv, AppUtils.dpToPx(context, 35));
        AppUtils.setSquareSize((View) mReminderLiveImageView, AppUtils.dpToPx(context, 35));

        mToolbarInfoRelativeLayout.setVisibility(VISIBLE);
        hideToolbarImmediately();

        // hide elements
        mInfoBottomActionButtonRoot.setVisibility(GONE);
        mInfoRelativeLayout.setVisibility(GONE);
        mExternalUrlTextView.setVisibility(GONE);

        // Toolbars showing in landscape scale the video to landscapeShrinkRatio so they do not
        // cover it; type 5 stays at full size.
        if (isLandscape() && isToolbarShown()) {
            if (playerType == 5) {
                mPlayerWebViewRelativeLayout.setShrinkRatio(1f);
                mPlayerWebViewRelativeLayout.clearAnimation();
            } else {
                mPlayerWebViewRelativeLayout.setShrinkRatio(landscapeShrinkRatio);
                AppUtils.scaleAnimate(mPlayerWebViewRelativeLayout, 0, 1, landscapeShrinkRatio, 1, landscapeShrinkRatio);
            }
        }

        if (BalloonManager.getInstance().isBalloonShowing(BalloonManager.TYPE_SHARE_INSTRUCTION)) {
            BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SHARE_INSTRUCTION).dismiss();
        }

        // Re-docks the shrunk card in landscape coordinates, as reset does for portrait.
        if (mPlayerPageShrink.getWidth() != 0) {
            mPlayerPageShrink.setX(landscapeScreenWidth - mPlayerPageShrink.getWidth() - AppUtils.dpToPx(context, 5));
            mPlayerPageShrink.setY(landscapeScreenHeight - mPlayerPageShrink.getHeight());
        }
    }

    /**
     * Unlike setLandscape, there is no shrunk check. A player taken fullscreen from autoplay goes
     * back into its slot in STATE_AUTOPLAYING with the toolbar hidden.
     */
    public void setPortrait() {
        playerOrientation = Configuration.ORIENTATION_PORTRAIT;
        if (youTubePlayer != null) {
            youTubePlayer.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        if (livestreamPlayer != null) {
            livestreamPlayer.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        if (webEmbeddedPlayer != null) {
            webEmbeddedPlayer.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        if (webFullscreenPlayer != null) {
            webFullscreenPlayer.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        if (playerListener != null) playerListener.onPortrait();

        mPlayerPageExpand.setY(0);
        mPlayerPageExpand.setAlpha(1);

        // back to autoplaying on main page
        if (autoplayState == STATE_FULLSCREEN_FROM_AUTOPLAY) {
            MainPage mainPage = ((MainPage) context);
            mainPage.autoplayFullscreenCover.setVisibility(View.GONE);
            mainPage.mCastIconContainerCardView.setCardElevation(0);

            if (mPlayerRelativeLayout.getParent() != null) {
                ((ViewGroup) mPlayerRelativeLayout.getParent()).removeView(mPlayerRelativeLayout);
            }

            autoplayLayout.addView(mPlayerRelativeLayout);
            autoplayLayout.setVisibility(VISIBLE);

            autoplayLayout.setTag(R.id.player_autoplaying_open, true);
            autoplayState = STATE_AUTOPLAYING;
            mToolbarRelativeLayout.setVisibility(View.GONE);
        }

        updatePortraitLayout();

        // set full screen icon
        AppUtils.applyIconState(mFullScreenImageView, GoogleMaterial.Icon.gmd_fullscreen);

        // top toolbar
        mTopToolbar.getLayoutParams().height = portraitToolbarHeight;
        AppUtils.setSquareSize((View) mShrinkImageView, portraitIconSize);
        AppUtils.setSquareSize((View) mCloseImageView, portraitIconSize);
        AppUtils.setSquareSize((View) mProblemReportImageView, portraitIconSize);
        AppUtils.setSquareSize((View) mRefreshImageView, portraitIconSize);
        AppUtils.setSquareSize((View) mGoogleHomeImageView, portraitIconSize);
        AppUtils.setSquareSize(mediaRouteButton, portraitIconSize);

        // bottom toolbar
        mBottomToolbar.getLayoutParams().height = portraitToolbarHeight;
        AppUtils.setSquareSize((View) mPauseImageView, portraitIconSize);
        AppUtils.setSquareSize((View) mCaptionImageView, portraitIconSize);
        AppUtils.setSquareSize((View) mFullScreenImageView, portraitIconSize);
        mTimeElapsedTextView.getLayoutParams().width = AppUtils.spToPx(context, 40);
        mTimeRemainTextView.getLayoutParams().width = AppUtils.spToPx(context, 45);
        mTimeElapsedTextView.setTextSize(12);
        mTimeRemainTextView.setTextSize(12);

        // pause icon
        mControlRelativeLayout.getLayoutParams().width = AppUtils.dpToPx(context, 120);
        mControlRelativeLayout.getLayoutParams().height = AppUtils.dpToPx(context, 120);
        mControlTextView.setTextSize(17);
        AppUtils.setSquareSize((View) mControlImageView, AppUtils.dpToPx(context, 42));

        // reminder panel
        RelativeLayout.LayoutParams r_p = (RelativeLayout.LayoutParams) mReminderInfoRelativeLayout.getLayoutParams();
        r_p.setMargins(0, 0, 0, AppUtils.dpToPx(context, 30));
        mReminderInfoRelativeLayout.setLayoutParams(r_p);
        mReminderRelatedTimeTextView.setTextSize(14);
        mReminderAbsoluteTimeTextView.setTextSize(12);
        TextView tv = (TextView) mReminderButtonLinearLayout.findViewById(R.id.action_button_tv);
        ImageView iv = (ImageView) mReminderButtonLinearLayout.findViewById(R.id.action_button_iv);
        tv.setTextSize(12f);
        AppUtils.setSquareSize((View) iv, AppUtils.dpToPx(context, 30));
        AppUtils.setSquareSize((View) mReminderLiveImageView, AppUtils.dpToPx(context, 30));

        // hide elements
        mToolbarInfoRelativeLayout.setVisibility(View.GONE);
        mInfoRelativeLayout.setVisibility(VISIBLE);

        mInfoBottomActionButtonRoot.setVisibility(VISIBLE);

        // portrait mode is always showing the toolbar
        showToolbar();

        // Only shows the URL text; for episodes that do not qualify, the current visibility is
        // left as it is.
        boolean showExternalUrlTextView = shouldShowExternalUrl(playingEpisode);
        if (showExternalUrlTextView) {
            mExternalUrlTextView.setVisibility(VISIBLE);
        }

        if (mPlayerPageShrink.getWidth() != 0) {
            mPlayerPageShrink.setX(portraitScreenWidth - mPlayerPageShrink.getWidth() - AppUtils.dpToPx(context, 5));
            mPlayerPageShrink.setY(portraitScreenHeight - mPlayerPageShrink.getHeight());
        }
    }

    /**
     * Portrait sizes. For normal players, a 1080 px width gives a 607 px video, and with 120 px
     * toolbars (40 dp at density 3) an 847 px container. Type 5 fills the screen height instead: a
     * 2340 px screen gives a 2460 px container and a 2340 px player area below the top toolbar,
     * with the info panel reattached under its guideline.
     */
    private void updatePortraitLayout() {
        int i_height;
        if (isFullscreenWebType(playerType)) {
            i_height = portraitScreenHeight + portraitToolbarHeight;
        } else {
            i_height = portraitPlayerHeight + portraitToolbarHeight * 2;
        }
        ViewGroup.LayoutParams codeParams = mPlayerContainerExpand.getLayoutParams();
        codeParams.width = portraitScreenWidth;
        codeParams.height = i_height;
        mPlayerContainerExpand.setLayoutParams(codeParams);

        i_height = isFullscreenWebType(playerType) ? portraitScreenHeight : portraitPlayerHeight;
        codeParams = mPlayerWebViewRelativeLayout.getLayoutParams();
        codeParams.width = portraitScreenWidth;
        codeParams.height = i_height;

        if (isFullscreenWebType(playerType)) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) codeParams;
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            relativeLayoutParams.setMargins(0, portraitToolbarHeight, 0, 0);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mPlayerPageExpand);
            constraintSet.connect(R.id.info_rl, 3, R.id.info_fullscreen_infoview_gl, 4);
            constraintSet.applyTo(mPlayerPageExpand);
        } else {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) codeParams;
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            relativeLayoutParams.setMargins(0, 0, 0, 0);
        }
        mPlayerWebViewRelativeLayout.setLayoutParams(codeParams);

        mPlayerWebViewRelativeLayout.setShrinkRatio(1f);
        mPlayerWebViewRelativeLayout.clearAnimation();
    }

    /**
     * Loads the channel under episode.id, drops its programs, adds the home settings'
     * appearanceEpisodes, and plays the first episode from 0. It does not reset or open the
     * player.
     */
    public final void playEpisodeChannel(final Episode episode, final boolean autoPlay) {

        // get channel
        ApiClient.fetchChannel(context, episode.id, new ApiCallback(context) {
            public void reportSuccess(Request call, Response response, String s) {
                super.reportSuccess(call, response, s);
                try {
                    JSONObject j = new JSONObject(s);
                    j = j.optJSONObject("getChannel");
                    // normalizeItem's result is null-checked before use, and a missing channel
                    // shows the cannot-play error.
                    j = AppUtils.normalizeItem(j);
                    if (j == null) {
                        showError(context.getString(R.string.error_cant_play_channel));
                        return;
                    }

                    JSONObject tmp = AppPrefs.getHomeSettings(context);
                    JSONArray appearanceEpisodes = tmp.optJSONArray("appearanceEpisodes");
                    j.put("appearanceEpisodes", appearanceEpisodes);
                    j.remove("programs");

                    playingChannel = new Show(j);
                    episodes = playingChannel.getEpisodes();
                    AppPrefs.setLastChannelId(context, playingChannel.id);
                    // The channel is marked as loaded from an episode, and comments are turned off
                    // for it.
                    playingChannel.loadedFromEpisode = true;
                    playingChannel.setCommentsOn(false);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // show episode on info view
                            if (autoPlay) {
                                mInfoView.showInfo(playingChannel);
                            }

                            if (episodes.size() == 0) {
                                showError(context.getString(R.string.error_cant_play_channel));
                                return;
                            }

                            // playEpisode runs on the UI thread with userInitiated and
                            // checkRedirect both true.
                            playEpisode(playingChannel, episodes.get(0), 0, true, true);
                        }
                    });
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches to another channel. The old channel's end is logged and its timers stopped first.
     * auto_play is true, so openChannel's callback merges the fetched data into the JSON of the
     * channel set here.
     */
    public final void playChannel(Show channel) {
        if (channel == null) return;
        channel.getJson().remove("programInfo");

        TvAnalytics.logChannelEnd(context, playingChannel, heartbeatCount, true);

        if (playingEpisode != null) {
            if (AppUtils.isWebSource(playingEpisode.source)) {
                if (listenSeconds > 0) {
                    TvAnalytics.logExternalLinkEnd(context, playingEpisode, listenSeconds, activeSeconds, firstActiveSecond, breakCount);
                }
            }
        }
        stopHeartbeat();
        stopAudioTracking();

        setPlayingChannel(channel);
        openChannel(channel.id, null, true, null, channel.trace);
    }

    /**
     * Opens a channel by id. After reset, the loading panel and the service binding, it fetches
     * the channel and merges or replaces playingChannel. It applies vectorBuilder settings, orders
     * the episodes, logs the play and starts the heartbeat, and shows a reminder for upcoming
     * channels. Then it picks the episode: the given id, else the last played one, else
     * vectorBuilder's item.
     */
    public final void openChannel(String s_channel_id, String s_episode_id, boolean auto_play, ContentItem.VectorBuilder vectorBuilder, final ContentItem.TraceInfo traceInfo) {
        mToolbarRelativeLayout.setVisibility(View.VISIBLE);

        // from auto-play to player page
        if (autoplayState == STATE_AUTOPLAYING) {
            // Coming from autoplay. The same channel and episode keep playing through
            // resumeAutoplayChannel instead of reloading.
            autoplayState = STATE_NONE;
            autoplayLayout.setTag(R.id.player_autoplaying_open, false);
            opened = false;

            if (s_channel_id != null && s_episode_id != null
                    && s_channel_id.equals(autoplayChannelId) && s_episode_id.equals(autoplayEpisodeId)) {
                // same episode as the autoplaying one
                resumeAutoplayChannel(s_channel_id, s_episode_id, auto_play, vectorBuilder, traceInfo);
                return;
            }
        }
        reset();
        showLoading();
        context.bindService(nowPlayingServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // set placeholder
        setTitles("", "");

        // A user-chosen open ends the previous channel's logs and timers and drops the channel.
        // With auto_play, the caller has already set playingChannel, which the callback merges
        // into.
        if (!auto_play) {
            TvAnalytics.logChannelEnd(context, playingChannel, heartbeatCount, true);
            if (playingEpisode != null) {
                if (AppUtils.isWebSource(playingEpisode.source)) {
                    if (listenSeconds > 0) {
                        TvAnalytics.logExternalLinkEnd(context, playingEpisode, listenSeconds, activeSeconds, firstActiveSecond, breakCount);
                    }
                }
            }
            stopHeartbeat();
            stopAudioTracking();
            playingChannel = null;
        }
        open();
        // avoid loading again
        channelLoading = true;
        ApiClient.fetchChannel(context, s_channel_id, new ApiCallback(context, true) {
            public void reportSuccess(Request call, Response response, String s) {
                super.reportSuccess(call, response, s);
                Episode fallback = null;
                try {
                    JSONObject j = new JSONObject(s);
                    j = j.optJSONObject("getChannel");
                    j = AppUtils.normalizeItem(j);

                    // Merge rules: keys missing from the current JSON are added, arrays replace
                    // the old ones, objects gain only their missing subkeys, and existing plain
                    // values stay. Current {title:A, tags:[x]} with fetched {title:B, tags:[y],
                    // desc:C} gives {title:A, tags:[y], desc:C}.
                    if (auto_play) {
                        JSONObject j_original = playingChannel.getJson();
                        Iterator<String> j_keys = j.keys();
                        while (j_keys.hasNext()) {
                            String key = j_keys.next();
                            try {
                                if (!j_original.has(key)) {
                                    j_original.put(key, j.opt(key));
                                } else if (j.opt(key) instanceof JSONArray) {
                                    j_original.put(key, j.opt(key));
                                } else if (j.opt(key) instanceof JSONObject) {
                                    JSONObject j1 = j_original.optJSONObject(key);
                                    JSONObject j2 = j.optJSONObject(key);
                                    if (j1 != null && j2 != null) {
                                        Iterator<String> j2_keys = j2.keys();
                                        while (j2_keys.hasNext()) {
                                            String key2 = j2_keys.next();
                                            if (!j1.has(key2)) {
                                                j1.put(key2, j2.opt(key2));
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setPlayingChannel(new Show(j_original));
                    } else {
                        setPlayingChannel(new Show(j));
                    }

                    // apply forces
                    if (vectorBuilder != null) {
                        // vectorBuilder overrides: hidden turns comments on, live turns the
                        // episodes page on, an index other than -1 replaces playingOrder, and a
                        // non-empty sourceTag replaces the channel's.
                        if (vectorBuilder.hidden) {
                            playingChannel.setCommentsOn(true);
                        }
                        if (vectorBuilder.live) {
                            playingChannel.saveEpisodesOn();
                        }
                        if (vectorBuilder.index != -1) {
                            playingChannel.playingOrder = vectorBuilder.index;
                        }
                        if (!vectorBuilder.sourceTag.isEmpty()) {
                            playingChannel.sourceTag = vectorBuilder.sourceTag;
                        }
                    }

                    if (traceInfo != null) {
                        playingChannel.mergeTrace(traceInfo);
                    }
                    if (playerListener != null) {
                        PlayerListener listener = playerListener;
                        Show channel = playingChannel;
                    }

                    JSONObject j_meta = playingChannel.meta;
                    if (j_meta != null && j_meta.has("interests")) {
                        JSONArray ja_set = j_meta.optJSONArray("interests");
                        if (ja_set != null && ja_set.length() > 0) {
                            // Interest events are tagged pushOpen when the trace says the launch
                            // came from a push, and play otherwise.
                            boolean b_is_push = traceInfo != null && traceInfo.launch.equals("push");
                            UserPrefs.recordInterestEvents(context, ja_set, b_is_push ? "pushOpen" : "play");
                        }
                    }

                    episodes = playingChannel.getEpisodes();
                    if (episodes.size() == 0) {
                        showError(context.getString(R.string.error_cant_play_channel));
                        return;
                    }

                    // reverse order if necessary
                    if (AppUtils.isEvenValue(playingChannel.playingOrder)) {
                        // An even playingOrder reverses the list before any index is looked up.
                        Collections.reverse(episodes);
                    }

                    TvAnalytics.logChannelPlay(context, playingChannel, true);
                    startHeartbeat();

                    LocalDataStore.pruneWatched(context, playingChannel.ref, episodes);
                    LocalDataStore.addRecentPlayed(context, playingChannel);
                    LocalDataStore.markUpdateSeen(context, playingChannel.id);

                    // reminder for upcoming channel
                    if (playingChannel.isComing(context)) {
                        // Upcoming channels get a reminder toggle, styled by the two runnables,
                        // followed by the reminder panel. playEpisode then sees the panel and only
                        // fills in titles.
                        final ImageView iv = (ImageView) mReminderButtonLinearLayout.findViewById(R.id.action_button_iv);
                        final TextView tv = (TextView) mReminderButtonLinearLayout.findViewById(R.id.action_button_tv);
                        final Runnable onSet = new Runnable() {
                            public void run() {
                                mReminderButtonLinearLayout.setBackgroundResource(R.drawable.bg_capsule_outline_yellow);
                                AppUtils.setIconColor(iv, context.getResources().getColor(R.color.freetv_yellow));
                                AppUtils.applyIconState(iv, GoogleMaterial.Icon.gmd_notifications);
                                tv.setText(context.getString(R.string.live_reminder_off));
                                tv.setTextColor(context.getResources().getColor(R.color.freetv_yellow));
                            }
                        };
                        final Runnable onCancel = new Runnable() {
                            public void run() {
                                mReminderButtonLinearLayout.setBackgroundResource(R.drawable.bg_capsule_outline_white);
                                AppUtils.setIconColor(iv, context.getResources().getColor(R.color.white));
                                AppUtils.applyIconState(iv, GoogleMaterial.Icon.gmd_notifications_none);
                                tv.setText(context.getString(R.string.live_reminder_on));
                                tv.setTextColor(context.getResources().getColor(R.color.white));
                            }
                        };
                        AppUtils.bindReminderToggle(context, playingChannel, mReminderButtonLinearLayout, onSet, onCancel, "player");
                        showReminder(playingChannel);
                    }

                    // check s_episode_id
                    if (playingChannel.source.equals("facebookApp")) {
                        // This source always plays the first episode and ignores s_episode_id.
                        mInfoView.showInfo(playingChannel);
                        playEpisode(playingChannel, episodes.get(0), 0, false, true);
                    } else {
                        int index = AppUtils.indexOfItemId(episodes, s_episode_id);
                        if (index >= 0) {
                            Episode episode = episodes.get(index);
                            // With bit 1 of playingOrder set, the list is rotated so the chosen
                            // episode comes first. [a,b,c,d,e] with index 2, rotated by 5 - 2 = 3,
                            // gives [c,d,e,a,b].
                            if (AppUtils.isBit1Set(playingChannel.playingOrder)) {
                                Collections.rotate(episodes, episodes.size() - index);
                            }

                            mInfoView.showInfo(playingChannel);

                            // Resumes at the time saved for that episode in this channel.
                            int time = playingChannel != null ? LocalDataStore.getPlayedTime(context, playingChannel.ref, s_episode_id) : 0;
                            playEpisode(playingChannel, episode, time, true, true);
                        } else {
                            // Picks the resume point. With no saved record, the first episode
                            // plays from 0. A saved episode no longer in the list also starts the
                            // first from 0. If the first episode is unwatched and the channel
                            // plays first-unwatched, the first plays from 0; first-unwatched comes
                            // from playFirstIfNotViewed, else playingOrder == 1. Otherwise the
                            // saved episode resumes at its saved time.
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    if (playingChannel == null) return;
                                    JSONObject j_last = LocalDataStore.getLastPlayedVideo(context, playingChannel.ref);
                                    int j_index = 0;
                                    int j_time;
                                    if (j_last == null) {
                                        // old data / first time
                                        j_time = 0;
                                    } else {
                                        int tmp_index = AppUtils.indexOfItemId(episodes, j_last.optString("lastPlayedId"));
                                        j_time = j_last.optInt("lastPlayedTime", 0);
                                        if (tmp_index < 0) {
                                            // last played episode is gone, start from the first one
                                            j_time = 0;
                                            tmp_index = 0;
                                        }

                                        // playFirstIfNotViewed in the channel JSON overrides the
                                        // playingOrder == 1 default.
                                        boolean isEndorsed = playingChannel.playingOrder == 1;
                                        boolean playFirstEp = playingChannel.getJson().has("playFirstIfNotViewed")
                                                ? playingChannel.getJson().optBoolean("playFirstIfNotViewed") : isEndorsed;

                                        if (!LocalDataStore.hasWatched(context, playingChannel.ref, episodes.get(0).id)
                                                && playFirstEp
                                                && tmp_index != 0) {
                                            // first episode is not viewed yet, play it from start
                                            j_time = 0;
                                        } else {
                                            // resume
                                            j_index = tmp_index;
                                        }
                                    }

                                    if (episodes.size() == 0) {
                                        showError(context.getString(R.string.error_cant_play_channel));
                                        return;
                                    }
                                    Episode episode = episodes.get(j_index);
                                    if (AppUtils.isBit1Set(playingChannel.playingOrder)) {
                                        Collections.rotate(episodes, episodes.size() - j_index);
                                    }
                                    mInfoView.showInfo(playingChannel);
                                    playEpisode(playingChannel, episode, j_time, false, true);
                                }
                            };

                            // An index of -1 goes straight to the resume choice. Any other
                            // negative index tries vectorBuilder's item, first filling its source,
                            // title and thumbnail from the channel when they are empty.
                            if (index == -1) {
                                runnable.run();
                            } else {
                                if (vectorBuilder != null) {
                                    if (vectorBuilder.source == null || vectorBuilder.source.isEmpty()) {
                                        vectorBuilder.source = playingChannel.source;
                                    }
                                    if (vectorBuilder.mainTitle == null || vectorBuilder.mainTitle.isEmpty()) {
                                        vectorBuilder.mainTitle = playingChannel.getTitle();
                                    }
                                    if (vectorBuilder.thumbnail == null || vectorBuilder.thumbnail.isEmpty()) {
                                        vectorBuilder.thumbnail = playingChannel.thumbnail;
                                    }
                                }

                                // The vectorBuilder item is put first and played at its saved
                                // time. Without one, the not-found dialog appears, and its button
                                // runs the resume choice.
                                Episode episode = vectorBuilder == null ? null : vectorBuilder.toItem();
                                if (episode != null) {
                                    episodes.add(0, episode);
                                    mInfoView.showInfo(playingChannel);
                                    int time = playingChannel != null ? LocalDataStore.getPlayedTime(context, playingChannel.ref, s_episode_id) : 0;
                                    playEpisode(playingChannel, episode, time, false, true, vectorBuilder);
                                } else {
                                    showError(context.getString(R.string.error_cant_play_video));
                                    DialogFactory.createVideoNotFoundDialog(context, runnable).show();
                                    TvAnalytics.logVideoNotFound(context, playingChannel, s_episode_id);
                                }
                            }
                        }
                    }
                } catch (Exception exp) {
                    // Any error in the steps above falls back to vectorBuilder's item, put first
                    // and played; without one, the cannot-play error shows.
                    exp.printStackTrace();

                    Episode episode = vectorBuilder != null ? vectorBuilder.toItem() : fallback;
                    if (episode != null) {
                        episodes.add(0, episode);
                        mInfoView.showInfo(playingChannel);
                        int time = playingChannel != null ? LocalDataStore.getPlayedTime(context, playingChannel.ref, s_episode_id) : 0;
                        playEpisode(playingChannel, episode, time, false, true);
                    } else {
                        showError(context.getString(R.string.error_cant_play_channel));
                    }
                }

                // release the restrictions
                channelLoading = false;
            }

            // A failed request takes the same fallback as a parsing error.
            @Override
            public void reportFailure(Request call, Response response, String s, Throwable throwable) {
                super.reportFailure(call, response, s, throwable);
                Episode episode = vectorBuilder == null ? null : vectorBuilder.toItem();
                if (episode != null) {
                    episodes.add(0, episode);
                    mInfoView.showInfo(playingChannel);
                    int time = playingChannel != null ? LocalDataStore.getPlayedTime(context, playingChannel.ref, s_episode_id) : 0;
                    playEpisode(playingChannel, episode, time, false, true);
                } else {
                    showError(context.getString(R.string.error_cant_play_channel));
                }

                // release the restrictions
                channelLoading = false;
            }
        });
    }

    public final void playEpisode(Show channel, Episode episode, int startTime, boolean userInitiated, boolean checkRedirect) {
        playEpisode(channel, episode, startTime, userInitiated, checkRedirect, null);
    }

    /**
     * Plays one episode. A null channel builds a standalone one from the episode, and a showing
     * reminder panel gets only titles. Otherwise the FAQ and redirect dialogs may interrupt first.
     * Then it picks the player type from the source, sets cookies and user agent for web types,
     * and logs the play. It fills titles, routes the app's own scheme elsewhere, and sends
     * playVideo with the start time.
     */
    public final void playEpisode(Show channel, Episode episode, int startTime, boolean userInitiated, boolean checkRedirect, ContentItem.VectorBuilder builder) {
        // notify parent
        if (playerListener != null) playerListener.onEpisodeChanging();

        // The listener already heard onEpisodeChanging above, even when the episode is null and
        // nothing plays.
        if (episode == null) return;

        if (channel == null) {
            // standalone episode
            reset();
            open();
            try {
                // The episode JSON is copied and given an id with the standalone prefix. This
                // keeps the channel id apart from real channels, and the heartbeat's share badge
                // skips such ids.
                JSONObject j = new JSONObject(episode.getJson().toString());
                // ensure the channel is unique even when playing the same episode
                j.put("_id", "standalone:" + episode.id2);
                setPlayingChannel(new Show(j, episode));
            } catch (JSONException e1) {
                e1.printStackTrace();
                setPlayingChannel(new Show(episode.getJson(), episode));
            }
            playingChannel.mergeTrace(episode.trace);
            episodes = playingChannel.getEpisodes();
            mInfoView.showInfo(playingChannel);

            LocalDataStore.pruneWatched(context, playingChannel.ref, episodes);
            LocalDataStore.addRecentPlayed(context, playingChannel);
            LocalDataStore.markUpdateSeen(context, playingChannel.id);
            TvAnalytics.logChannelPlay(context, playingChannel, true);
            startHeartbeat();
        }

        // Logs the listening totals of the outgoing web episode before anything can overwrite
        // them.
        if (playingEpisode != null) {
            if (AppUtils.isWebSource(playingEpisode.source)) {
                if (listenSeconds > 0) {
                    TvAnalytics.logExternalLinkEnd(context, playingEpisode, listenSeconds, activeSeconds, firstActiveSecond, breakCount);
                }
            }
        }

        // pausePlayback saves the old episode's position before playingEpisode changes below.
        pausePlayback();
        stopRetryCountdown();
        hideError();
        showLoading();
        episodeStatus = 0;

        // The per-episode counters start over.
        episodeMinutes = 0;
        webBrowseCounted = false;
        mWatchedSeconds = 0;
        mWatchLogged = false;
        this.startTime = startTime;
        currentTime = startTime;
        playingEpisode = episode;

        // When the page is in the background, the player is closed, or no channel is set, only the
        // logs and timers are ended.
        if (inForeground && opened && playingChannel != null && playingEpisode != null) {
            // reminder is shown
            if (mReminderRelativeLayout.getVisibility() == VISIBLE) {
                List<Episode> pinned = playingChannel.getAppearanceEpisodes();
                if (pinned.size() > 0) {
                    setTitles(playingChannel.getTitle(), pinned.get(0).getTitle());
                } else {
                    setTitles(playingChannel.getTitle(), playingEpisode.getTitle());
                }
                AppUtils.loadImage(context, episode.thumbnail, mReminderBackgroundImageView, -1, null, null);

                showBrowseCount(playingEpisode.id2);
                mInfoView.setInfoButtons(playingChannel, playingEpisode);
                mInfoView.refreshAdapter(0);

                TvAnalytics.logChannelEnd(context, playingChannel, heartbeatCount, false);
                stopHeartbeat();
                stopAudioTracking();
                return;
            }

            final String type = playingEpisode.source;

            // check if faq exists
            final JSONObject j = getFaqInfo(playingChannel, episode);

            // Replays this episode with checkRedirect false, so the redirect dialog does not
            // return after the user confirms.
            final Runnable runnable = new Runnable() {
                public void run() {
                    playEpisodeWithoutRedirectCheck(channel, episode, startTime, userInitiated);
                }
            };

            // The FAQ dialog takes priority. faqPending is cleared so the replay from its button
            // skips this check.
            if (j.optBoolean("shouldShowFaq") && faqPending) {
                DialogFactory.createExternalLinkFaqDialog(context, j, true, runnable).show();
                faqPending = false;
                return;
            }

            // check if redirect exists
            if (!j.has("textHost") && checkRedirect && AppUtils.isWebSource(type) && !playingChannel.redirectTitle.isEmpty()) {
                // The redirect dialog is for web sources of channels with a redirect title, and is
                // skipped when the FAQ check matched a host.
                DialogFactory.createRedirectLinkDialog(context, playingChannel.redirectTitle, playingChannel.redirectMessage, runnable).show();
                return;
            }

            checkEpisodesPage(playingEpisode, playingChannel);

            // topic subscription
            subscribeTopic(playingEpisode, playingChannel);

            // update content url
            mExternalUrlTextView.setTextIsSelectable(true);
            AppUtils.setTextOrHide(playingEpisode.id2, mExternalUrlTextView);
            mExternalUrlTextView.setVisibility(shouldShowExternalUrl(playingEpisode) ? VISIBLE : GONE);

            // Portrait layout is redone with the current playerType. setPlayerType below lays out
            // again whenever the type changes.
            if (playerOrientation == Configuration.ORIENTATION_PORTRAIT) {
                updatePortraitLayout();
            }

            // This source launches an installed external app through an intent URI built from the
            // last path segment of id2. It logs success or failure and closes the player a second
            // later.
            if (type.equals("facebookApp")) {
                try {
                    // check installed or not
                    if (AppUtils.getInstalledLauncherApps(context).has("com.facebook.katana")) {
                        String s = playingEpisode.id2;
                        String[] part = s.split("/");
                        String S1 = part[part.length - 1]; // get last item only
                        String S2 = "%7B";
                        String S3 = "%7D";
                        String url = "intent://video/?id=" + S2 + S1 + S3 + "&ref=msite%2F#Intent;scheme=fb;package=com.facebook.katana;end";
                        new Intent();
                        Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        context.startActivity(i);

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("status", "success");
                        TvAnalytics.logEvent(context, "facebookChannelPlay", params);
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.message_facebook_not_found), Toast.LENGTH_LONG);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("status", "fail");
                        TvAnalytics.logEvent(context, "facebookChannelPlay", params);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    AppUtils.showToast(context, context.getString(R.string.try_again_later), Toast.LENGTH_SHORT);
                }
                new Handler(Looper.getMainLooper()).postDelayed(this::closeAfterRedirect, 1000);
                return;
            }

            // Types 0 and 3 stop here when their player is not ready, and onPlayerReady replays
            // the call. A source outside the four handled ones marks the episode watched and
            // starts the countdown to the next episode.
            if (type.equals("youtube")) {
                PlayerView.setCookieEnabled(true);
                setPlayerType(0);
                // The pending flag is what onPlayerReady checks before replaying.
                if (!youTubePlayer.ready) {
                    youTubePending = true;
                    return;
                }
            } else if (type.equals("htmlVideo")) {
                PlayerView.setCookieEnabled(true);
                setPlayerType(3);
                if (!livestreamPlayer.ready) {
                    livestreamPending = true;
                    return;
                }
            } else if (type.equals("embeddedWeb") || type.equals("fullscreenWeb")) {
                // The cookie setting starts with the episode's value. Every override whose
                // refPrefix starts id2 and that has cookieEnabled then applies, so the last match
                // wins.
                boolean cookieEnabled = playingEpisode.cookieEnabled;

                // site specific rules override the default
                JSONArray ja = TabSettings.loadVideoOverrideSettings(context);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject j_each = ja.optJSONObject(i);
                    if (j_each != null && playingEpisode.id2.startsWith(j_each.optString("refPrefix"))
                            && j_each.has("cookieEnabled")) {
                        cookieEnabled = j_each.optBoolean("cookieEnabled");
                    }
                }
                PlayerView.setCookieEnabled(cookieEnabled);

                String defaultUserAgentString = "";
                if (playingEpisode.userAgent != null) {
                    defaultUserAgentString = playingEpisode.userAgent.optString("android");
                }
                if (type.equals("embeddedWeb")) {
                    setPlayerType(4);
                    webEmbeddedPlayer.setUserAgent(defaultUserAgentString);
                } else {
                    setPlayerType(5);
                    webFullscreenPlayer.setUserAgent(defaultUserAgentString);
                }

                // show warning message
                showLoadingMessage(context.getString(R.string.dialog_redirect_warning_title), playingEpisode.id2);
                // The loading text shows the target URL. Three seconds later, onWebPlayerLoaded
                // treats the page as started.
                mShrinkOverlayRelativeLayout.setVisibility(View.VISIBLE);
                mShrinkOverlayRelativeLayout.setAlpha(1);
                new Handler().postDelayed(PlayerContainer.this::onWebPlayerLoaded, 3000);

                // A FAQ entry for the host adds an icon that reopens the FAQ.
                if (!j.optString("textHost").isEmpty()) {
                    mExternalFaqImageView.setVisibility(View.VISIBLE);
                    mExternalFaqImageView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            showFaqDialog(j, v);
                        }
                    });
                }

                // Only the web types run the audio counter.
                startAudioTracking();
            } else {
                // continue watching - notify current episode
                LocalDataStore.markWatched(context, playingChannel.ref, playingEpisode.id);

                // show next
                startRetryCountdown();
            }

            TvAnalytics.logEpisodePlay(context, playingChannel, playingEpisode, userInitiated);

            // update episode info
            List<Episode> pinned = playingChannel.getAppearanceEpisodes();
            // A pinned appearance episode's title replaces the playing episode's title.
            if (pinned.size() > 0) {
                setTitles(playingChannel.getTitle(), pinned.get(0).getTitle());
            } else {
                setTitles(playingChannel.getTitle(), playingEpisode.getTitle());
            }
            showBrowseCount(playingEpisode.id2);
            mInfoView.setInfoButtons(playingChannel, playingEpisode, builder);
            mInfoView.refreshAdapter(0);

            // custom scheme is routed through the main page, then the player is closed
            if (playingEpisode.id2.startsWith("mbfreetv://")) {
                // Links in the app's own scheme go to SchemeRouter, with the trace added as
                // mediaLogParams on play links, and the player closes instead of loading them.
                String s = playingEpisode.id2;
                if (playingEpisode.id2.startsWith("mbfreetv://play?")) {
                    s = AppUtils.appendQueryParam(s, "mediaLogParams", playingChannel.trace.toString());
                }

                SchemeRouter.handleUri(context, Uri.parse(s));

                // close player
                close();
                return;
            }

            // Restarts the progress loop with a single pending run.
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler.post(progressRunnable);

            // autoplay
            try {
                // The start command goes through sendCommand, which for type 0 may replace id and
                // startTime with the fake-live position.
                JSONObject data = new JSONObject();
                data.put("id", playingEpisode.id2);
                data.put("urlParameters", playingEpisode.urlParameters);
                data.put("startTime", startTime);
                sendCommand("playVideo", data);
                if (playerType == 0) {
                    LocalDataStore.addRecentYoutubeVideo(context, playingEpisode.id2, playingEpisode.id, playingChannel.id);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            TvAnalytics.logChannelEnd(context, playingChannel, heartbeatCount, false);
            stopHeartbeat();
            stopAudioTracking();
        }
    }

    private void playEpisodeWithoutRedirectCheck(Show channel, Episode episode, int startTime, boolean userInitiated) {
        playEpisode(channel, episode, startTime, userInitiated, false);
    }

    private void closeAfterRedirect() {
        close();
    }

    /**
     * Runs three seconds after a web page starts loading. It marks the video as started, saves it
     * with time 0, and hides the toolbars two seconds later.
     */
    private void onWebPlayerLoaded() {
        onVideoStarted();

        LocalDataStore.saveLastPlayed(context, playingChannel, playingEpisode, 0, duration);

        scheduleHideToolbar(2);
    }

    private void showFaqDialog(JSONObject j_result, View view) {
        DialogFactory.createExternalLinkFaqDialog(context, j_result, false, null).show();
    }

    /**
     * During autoplay it closes and hands over to onAutoplayEnd. Otherwise it finds the current
     * episode and picks the next, wrapping to the start; a missing channel, episode or list entry
     * shows an error instead.
     */
    public final void playNext() {
        if (!isAutoplayInactive()) {
            autoplayState = STATE_NONE;
            close();
            if (onAutoplayEnd != null) onAutoplayEnd.run();
            return;
        }
        if (episodes.size() == 0 || playingChannel == null || playingEpisode == null) {
            showError(context.getString(R.string.error_cant_play_channel));
            return;
        }

        int i = AppUtils.indexOfItemId(episodes, playingEpisode.id);
        if (i < 0) {
            showError(context.getString(R.string.error_cant_play_video));
            return;
        }

        int index;
        // In auto-play mode -1, an unwatched first episode takes priority when the channel plays
        // first-unwatched (playFirstIfNotViewed, else a non-even playingOrder). Every other case
        // takes the next index modulo the size. With 4 episodes and the current one at index 3, (3
        // + 1) % 4 gives 0.
        if (AppPrefs.getAutoPlayMode(context) == -1) {
            boolean notReversed = !AppUtils.isEvenValue(playingChannel.playingOrder);
            boolean playFirstEp = playingChannel.getJson().has("playFirstIfNotViewed")
                    ? playingChannel.getJson().optBoolean("playFirstIfNotViewed") : notReversed;
            if (playFirstEp && !LocalDataStore.hasWatched(context, playingChannel.ref, episodes.get(0).id)) {
                index = 0;
            } else {
                i++;
                index = i % episodes.size();
            }
        } else {
            i++;
            index = i % episodes.size();
        }

        // The chosen episode is saved at time 0 before it plays.
        Episode episode = episodes.get(index);

        // current episode is finished
        LocalDataStore.saveLastPlayed(context, playingChannel, episode, 0, duration);

        playEpisode(playingChannel, episode, 0, false, true);
    }

    /**
     * Whether the end of an episode moves on: an autoplaying item always ends through playNext(),
     * and a channel moves on when it has another episode.
     */
    public final boolean hasAutoPlayNext() {
        return !isAutoplayInactive() || episodes.size() > 1;
    }

    public final void resumePlayback() {
        AppUtils.applyIconState(mPauseImageView, GoogleMaterial.Icon.gmd_pause);
        sendCommand("play", null);
    }

    /**
     * Seconds of the episode at index i, read from its duration string; an index past the end
     * gives 0.
     */
    private long getEpisodeDuration(int i) {
        if (i >= episodes.size()) return 0;

        String episodeDuration = episodes.get(i).getJson().optString("duration");

        return AppUtils.parseDurationSeconds(episodeDuration);
    }

    /**
     * For a fake-live channel (bit 2 of playingOrder) on player 0, returns the second within the
     * current episode that wall-clock time maps to, and sets playingEpisode to that episode.
     * Otherwise it returns -1.
     */
    final int getFakeLiveEpisodeStartTime() {
        Show channel = playingChannel;
        int t = -1;
        if (channel == null) {
            return -1;
        }

        if (AppUtils.isBit2Set(channel.playingOrder) && playerType == 0) {
            long l_item = System.currentTimeMillis() / 1000;
            Show current = playingChannel;
            long l_playlist;
            if (!AppUtils.isBit2Set(current.playingOrder)) {
                l_playlist = -1;
            } else {
                // The total playlist length is summed once and cached on the channel; a negative
                // value means it has not been computed.
                if (current.playlistDuration < 0) {
                    current.getEpisodes();
                    long l_sum = 0;
                    for (int i = 0; i < current.episodes.size(); i++) {
                        l_sum += AppUtils.parseDurationSeconds(current.episodes.get(i).getJson().optString("duration"));
                    }
                    current.playlistDuration = l_sum;
                }
                l_playlist = current.playlistDuration;
            }
            // Wall-clock seconds modulo the total give the point in the loop. Durations 600, 900
            // and 300 (1800 total) with a clock of 1,000,000,050 give 1050. That is past the first
            // episode, so index 1 at offset 600, 450 s in. With no durations the total is 0, the
            // walk runs off the end, and -1 is returned.
            if (l_playlist > 0) {
                l_item = l_item % l_playlist;
            }

            // A point before the cached offset means the loop wrapped around, so the walk restarts
            // from the first episode.
            if (l_item < fakeLiveOffset) {
                fakeLiveIndex = 0;
                fakeLiveOffset = 0;
            }

            // The strict > keeps a point that falls exactly on an episode's end on that episode.
            while (fakeLiveIndex < episodes.size() && l_item > fakeLiveOffset + getEpisodeDuration(fakeLiveIndex)) {
                fakeLiveOffset += getEpisodeDuration(fakeLiveIndex);
                fakeLiveIndex++;
            }

            // set episode and time
            if (fakeLiveIndex < episodes.size()) {
                playingEpisode = episodes.get(fakeLiveIndex);
                t = (int) (l_item - fakeLiveOffset);
            }
        }

        return t;
    }

    /**
     * Saves progress against the started channel and episode, then tells the player to pause.
     */
    public final void pausePlayback() {
        LocalDataStore.saveLastPlayed(context, startedChannel, startedEpisode, currentTime, duration);
        AppUtils.applyIconState(mPauseImageView, GoogleMaterial.Icon.gmd_play_arrow);
        sendCommand("pause", null);
    }

    /**
     * Setting the same type again does nothing. Types 0 and 3 keep their player and only start or
     * stop its page communication. Types 4 and 5 get a new player each time. Casting is available
     * only for type 0 and stops for the others. Finally the orientation layout is applied again.
     */
    public final void setPlayerType(int i) {
        if (playerType == i) return;
        playerType = i;
        if (playerType == 0) {
            if (castController != null) {
                castController.setAvailable(true);
            }
            if (youTubePlayer == null) {
                createPlayer(0);
            }
            // The player is created on first use; a null castController is skipped.
            youTubePlayer.loadUrl("javascript:remotePage.startCommunicate()");
            youTubePlayer.bringToFront();
        } else {
            if (youTubePlayer != null) {
                youTubePlayer.loadUrl("javascript:remotePage.stopCommunicate()");
            }
        }

        if (playerType == 3) {
            if (castController != null) {
                castController.stopCasting();
                castController.setAvailable(false);
            }
            if (livestreamPlayer == null) {
                createPlayer(3);
            }
            livestreamPlayer.loadUrl("javascript:remotePage.startCommunicate()");
            livestreamPlayer.bringToFront();
        } else {
            if (livestreamPlayer != null) {
                livestreamPlayer.loadUrl("javascript:remotePage.stopCommunicate()");
            }
        }

        if (playerType == 4) {
            if (castController != null) {
                castController.stopCasting();
                castController.setAvailable(false);
            }
            createPlayer(4);
            webEmbeddedPlayer.bringToFront();
        } else {
            // Switching away destroys the embedded web player and nulls its field.
            if (webEmbeddedPlayer != null) {
                for (int i_child = 0; i_child < mPlayerWebViewRelativeLayout.getChildCount(); i_child++) {
                    if (mPlayerWebViewRelativeLayout.getChildAt(i_child) instanceof WebEmbeddedPlayer) {
                        mPlayerWebViewRelativeLayout.removeViewAt(i_child);
                    }
                }
                webEmbeddedPlayer.destroy();
                webEmbeddedPlayer = null;
            }
        }

        if (playerType == 5) {
            if (castController != null) {
                castController.stopCasting();
                castController.setAvailable(false);
            }
            createPlayer(5);
            webFullscreenPlayer.bringToFront();
        } else {
            if (webFullscreenPlayer != null) {
                for (int i_child = 0; i_child < mPlayerWebViewRelativeLayout.getChildCount(); i_child++) {
                    if (mPlayerWebViewRelativeLayout.getChildAt(i_child) instanceof WebFullscreenPlayer) {
                        mPlayerWebViewRelativeLayout.removeViewAt(i_child);
                    }
                }
                webFullscreenPlayer.destroy();
                webFullscreenPlayer = null;
            }
        }

        // not closing
        if (i != -1) {
            // The transition runs for every type except -1, so closing swaps views without
            // animation.
            TransitionSet set = new TransitionSet().addTransition(new Fade()).addTransition(new ChangeBounds());
            set.setDuration(300L);
            set.setInterpolator(new FastOutSlowInInterpolator());
            TransitionManager.beginDelayedTransition(mPlayerPageExpand, set);
        }

        // Only type 5 shows the info arrow bar and drops the bottom toolbar.
        if (isFullscreenWebType(i)) {
            mInfoFullscreenArrowBar.setVisibility(VISIBLE);
            mBottomToolbar.setVisibility(GONE);
        } else {
            mInfoFullscreenArrowBar.setVisibility(GONE);
        }

        if (playerOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscape();
        } else {
            setPortrait();
        }
    }

    /**
     * Also loads the channel thumbnail into the shrunk card.
     */
    public void setPlayingChannel(Show channel) {
        playingChannel = channel;
        if (channel != null) {
            AppUtils.loadImage(context, channel.thumbnail, mShrinkThumbnailImageView, R.color.black, null, null);
        }
    }

    /**
     * An episode title equal to the channel title is blanked so it is not shown twice; empty
     * strings hide their text views.
     */
    final void setTitles(String s_channel, String s_episode) {
        if (s_episode.equals(s_channel)) s_episode = "";
        AppUtils.setTextOrHide(s_channel, mChannelNameTextView);
        AppUtils.setTextOrHide(s_episode, mEpisodeNameTextView);

        mInfoView.setInfoTitle(s_channel, s_episode);
    }

    /**
     * Counts distinct episodes opened today and shows the count in a snackbar. Ids are stored
     * comma-joined with a yyyyMMdd date, and a new date starts the list over. Today's stored ids
     * a,b plus a new c give 3. Counts above 99 show the max badge text.
     */
    private void showBrowseCount(String s_episode_id) {
        JSONObject j_promotion = AppPrefs.getBrowseCountSettings(context);
        if (j_promotion.optBoolean("enable") == false) return;

        JSONObject j_browse_count = LocalDataStore.getUserBrowseCount(context);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String s_current_date = dateFormat.format(new Date());
        String s_ids = j_browse_count.optString("ids");

        ArrayList<String> episodeIds = new ArrayList<>();
        if (s_current_date.equals(j_browse_count.optString("date"))) {
            episodeIds = new ArrayList<>(Arrays.asList(s_ids.split(",")));
        }
        if (!episodeIds.contains(s_episode_id)) {
            episodeIds.add(s_episode_id);
            String s_episode_ids = AppUtils.joinWithComma(episodeIds);
            try {
                j_browse_count.put("date", s_current_date);
                j_browse_count.put("ids", s_episode_ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LocalDataStore.saveUserBrowseCount(context, j_browse_count);
        }

        int badge_count = episodeIds.size();
        String text;
        if (badge_count > 99) {
            String default_text = context.getString(R.string.user_browse_count);
            String s_max = context.getResources().getString(R.string.max_badge_count);
            text = String.format(j_promotion.optString("pluralText", default_text), s_max);
        } else if (badge_count == 1) {
            String default_text = context.getString(R.string.user_browse_count_one);
            text = String.format(j_promotion.optString("singularText", default_text), String.valueOf(badge_count));
        } else {
            String default_text = context.getString(R.string.user_browse_count);
            text = String.format(j_promotion.optString("pluralText", default_text), String.valueOf(badge_count));
        }
        SnackbarHelper.getInstance().show(context, SnackbarHelper.BROWSE_COUNT, Html.fromHtml(text), Toast.LENGTH_SHORT);
    }

    /**
     * Subscribes to the topic of the first configured segment that has a non-empty host contained
     * in the episode URL, then stops. Upcoming and video-type channels are skipped.
     */
    private void subscribeTopic(Episode episode, Show show) {
        if (show.isComing(context) || show.getType().equals("video")) return;

        // topic subscription settings
        JSONObject j = AppPrefs.getExternalSubscribeTopicConfig(context);
        if (j.optBoolean("enable") == false) return;

        try {
            // handle each segment
            JSONArray ja = j.getJSONArray("segments");
            String url_to_search = episode.id2;

            for (int i = 0; i < ja.length(); i++) {
                JSONObject segment = ja.getJSONObject(i);
                JSONArray ja_hosts = segment.getJSONArray("textHosts");
                for (int i_host = 0; i_host < ja_hosts.length(); i_host++) {
                    String s_host = ja_hosts.optString(i_host);
                    if (s_host.equals("") == false && url_to_search.contains(s_host)) {
                        FirebaseMessaging.getInstance().subscribeToTopic(segment.optString("topic"));
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For fullscreenWeb episodes, when episodesOn is set, turns on the channel's episodes page
     * unless the URL host is in the stored host list.
     */
    private void checkEpisodesPage(Episode episode, Show show) {
        if (show.isComing(context) || show.getType().equals("video")) return;

        JSONObject settings = TabSettings.loadExternalInfoSettings(context);
        if (settings.optBoolean("episodesOn") && episode.source.equals("fullscreenWeb")) {
            JSONArray ja = AppPrefs.getEpisodesPageHosts(context);

            String host = Uri.parse(episode.id2).getHost();
            if (host != null) {
                for (int i = 0; i < ja.length(); i++) {
                    if (host.equals(ja.optString(i))) {
                        return;
                    }
                }
            }

            show.saveEpisodesOn();
        }
    }

    /**
     * True only for ids starting with the one hard-coded URL prefix.
     */
    private static boolean shouldShowExternalUrl(Episode episode) {
        if (episode == null) return false;
        if (episode.id2 == null) return false;

        if (episode.id2.startsWith("https://tw.news.yahoo.com/")) return true;

        return false;
    }

    /**
     * Acts only on a change. Showing fades in the refresh icon for web sources, or the pause icon
     * and time bar otherwise. Hiding removes them, marks the player not playing, and resets
     * captions to off.
     */
    private void setVideoShowing(boolean b) {
        if (b && videoShowing == false) {
            videoShowing = true;

            if (playingEpisode != null) {
                if (AppUtils.isWebSource(playingEpisode.source)) {
                    AppUtils.fadeAlpha(mRefreshImageView, 300, 0, 1);
                } else {
                    AppUtils.fadeAlpha(mPauseImageView, 300, 0, 1);
                    AppUtils.fadeAlpha(mTimeRelativeLayout, 300, 0, 1);
                }
            }
            mShrinkOverlayRelativeLayout.setVisibility(VISIBLE);
        } else if (!b && videoShowing) {
            videoShowing = false;

            mRefreshImageView.setVisibility(GONE);
            mPauseImageView.setVisibility(GONE);
            mTimeRelativeLayout.setVisibility(GONE);
            mShrinkOverlayRelativeLayout.setVisibility(GONE);

            playing = false;
            AppUtils.applyIconState(mPauseImageView, GoogleMaterial.Icon.gmd_play_arrow);

            captionIndex = -1;
            mCaptionImageView.setVisibility(GONE);
        }
    }

    /**
     * A shrunk player never counts as landscape.
     */
    public final boolean isLandscape() {
        return playerOrientation == Configuration.ORIENTATION_LANDSCAPE && !shrunk;
    }

    final boolean isToolbarShown() {
        return mTopToolbar.getVisibility() == VISIBLE || mBottomToolbar.getVisibility() == VISIBLE;
    }

    /**
     * True while the error, loading or reminder panel shows, or while casting. The toolbars are
     * not auto-hidden then.
     */
    private boolean isOverlayShown() {
        if (mErrorMessageTextView.getVisibility() == VISIBLE ||
                mLoadingView.getVisibility() == VISIBLE ||
                mReminderRelativeLayout.getVisibility() == VISIBLE) {
            return true;
        } else if (castController != null && castController.isCasting()) { // this is casting
            return true;
        } else {
            return false;
        }
    }

    /**
     * After casting ends, restarts page communication, restores touch handling and removes the
     * black cover. If the player is open on type 0, it reloads the episode at currentTime.
     */
    public final void onCastingStopped() {
        if (youTubePlayer != null && playingEpisode != null) {
            TvAnalytics.logEvent(context, "stopCasting", null);
            new StringBuilder("stopCasting/video: ").append(playingEpisode.getTitle()).append(", time: ").append(currentTime);

            youTubePlayer.loadUrl("javascript:remotePage.startCommunicate()");

            // reconnect the player touch handling
            youTubePlayer.setDefaultOnTouchListener();

            mBlackScreenFrameLayout.setVisibility(GONE);

            // auto play
            if (opened && playerType == 0) {
                showLoading();
                playing = true;
                AppUtils.applyIconState(mPauseImageView, GoogleMaterial.Icon.gmd_pause);

                try {
                    JSONObject j_data = new JSONObject();
                    j_data.put("id", playingEpisode.id2);
                    j_data.put("startTime", currentTime);
                    sendCommand("playVideo", j_data);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Replays a pending episode from startTime once its player reports ready. It is ignored while
     * in the background, while closed, or with no episode.
     */
    public final void onPlayerReady() {
        if (!inForeground) return;
        if (!opened) return;
        if (playingEpisode == null) return;

        if (playingEpisode.source.equals("youtube")) {
            if (youTubePending) {
                if (youTubePlayer.ready) {
                    playEpisode(playingChannel, playingEpisode, startTime, true, true);
                }
            }
        } else if (playingEpisode.source.equals("htmlVideo")) {
            if (livestreamPending) {
                if (livestreamPlayer.ready) {
                    playEpisode(playingChannel, playingEpisode, startTime, true, true);
                }
            }
        }
    }

    /**
     * Only player 0 schedules the loading panel to hide three seconds after the cue.
     */
    public final void onVideoCued() {
        if (playerType == 0) {
            scheduleHideLoading();
        }

        if (playerListener != null) playerListener.onVideoCued();
    }

    /**
     * Clears the pending flags and error count and records the started channel and episode for
     * progress saves. It shows the controls, marks the episode watched, and updates the
     * now-playing service if bound.
     */
    public final void onVideoStarted() {
        youTubePending = false;
        livestreamPending = false;
        errorCount = 0;

        startedChannel = playingChannel;
        startedEpisode = playingEpisode;

        autoResumeEnabled = true;
        playing = true;
        setVideoShowing(true);
        hideLoading();
        hideToolbarAnimated();

        if (autoplayState == STATE_AUTOPLAYING) {
            mToolbarRelativeLayout.setVisibility(View.GONE);
        }

        AppUtils.applyIconState(mPauseImageView, GoogleMaterial.Icon.gmd_pause);
        // Non-web players fade the overlay out; web players keep it.
        if (!isWebPlayerType(playerType)) {
            AppUtils.fadeAlpha(mShrinkOverlayRelativeLayout, 300, 1, 0);
        }

        // update the channel - episode relationship
        if (startedChannel != null && startedEpisode != null) {
            String s_channel_id = startedChannel.ref;

            LocalDataStore.markWatched(context, s_channel_id, startedEpisode.id);
            mInfoView.refreshAdapter(0);
            new StringBuilder("add to history - (channel:").append(startedChannel.ref).append(")").append(startedChannel.getTitle()).append(", (video)").append(startedEpisode.getTitle());
            if (serviceBound) {
                nowPlayingService.updateNowPlaying(startedEpisode.getTitle(), startedEpisode.thumbnail);
            }
        }

        // Runs once per reset and shows the expand tip if playback began while shrunk.
        if (!firstPlayStarted) {
            firstPlayStarted = true;
            boolean showTip = shrunk && !AppPreferences.getShownExpandPlayerSpotlight(context);
            if (playerListener != null && showTip) playerListener.showShrinkTip(mPlayerPageShrink);
        }

        if (playerListener != null) playerListener.onVideoStarted();

        // A start while in the background or closed is paused at once.
        if (!inForeground || !opened) pausePlayback();
    }

    /**
     * The toolbars end up visible from either branch of toggleToolbar. During autoplay only the
     * bottom toolbar shows. playing is cleared only while in the foreground.
     */
    public final void onVideoPaused() {
        toggleToolbar();
        if (autoplayState == STATE_AUTOPLAYING) {
            mToolbarRelativeLayout.setVisibility(View.VISIBLE);
            mTopToolbar.setVisibility(View.GONE);
            mBottomToolbar.setVisibility(View.VISIBLE);
            ((MainPage) context).setSystemUiMode(3);
        }
        AppUtils.applyIconState(mPauseImageView, GoogleMaterial.Icon.gmd_play_arrow);
        if (!isWebPlayerType(playerType)) {
            AppUtils.fadeAlpha(mShrinkOverlayRelativeLayout, 300, 0, 1);
        }
        if (inForeground) {
            playing = false;
        }
    }

    /**
     * Marks the failing episode watched. Up to two errors in a row with retry, a single-episode
     * channel is reloaded and others count down to the next episode. A third error, or one without
     * retry, resets the count. The string test below then decides between showing the error and
     * passing the failure to the listener.
     */
    public final void onVideoError(boolean retry) {
        if (playingChannel != null && playingEpisode != null) {
            LocalDataStore.markWatched(context, playingChannel.ref, playingEpisode.id);
            mInfoView.refreshAdapter(0);
        }
        setVideoShowing(false);
        errorCount++;

        if (errorCount <= 2 && retry) {
            if (episodes == null || episodes.size() == 1) {
                playChannel(playingChannel);
            } else {
                startRetryCountdown();
            }
        } else {
            errorCount = 0;

            if (!"live.free.tv".contains("_us")) {
                showError(context.getString(R.string.error_cant_play_channel));
                return;
            }

            hideLoading();
            hideError();

            if (playerListener != null) playerListener.onPlaybackFailed();
        }
    }

    /**
     * Rebuilds the caption list and skips entries without a display name or language code. If
     * captions were off they stay off. If they were on with none chosen, it picks the device
     * language, then en, then the first entry.
     */
    public final void setCaptions(JSONArray ja_list) {
        try {
            new StringBuilder("captions: ").append(ja_list.toString());
            captions.clear();
            if (ja_list.length() == 0) {
                mCaptionImageView.setVisibility(GONE);
                return;
            }

            AppUtils.fadeAlpha(mCaptionImageView, 300, 0, 1);

            for (int i = 0; i < ja_list.length(); i++) {
                JSONObject j = ja_list.getJSONObject(i);
                String s_language = j.optString("displayName", "");
                String s_code = j.optString("languageCode", "");
                if (s_language.equals("") || s_code.equals("")) continue;
                captions.add(new TextMatcher(s_language, s_code));
            }

            if (!captionEnabled) {
                // disabled: turn captions off
                setCaption(-1);
            } else if (captionEnabled && captionIndex == -1) {
                String s = Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault());
                for (int i = 0; i < captions.size(); i++) {
                    TextMatcher tm = captions.get(i);
                    if (tm.matches(s)) {
                        setCaption(i);
                        return;
                    }
                }

                // no caption selected, select en default
                for (int i = 0; i < captions.size(); i++) {
                    TextMatcher tm = captions.get(i);
                    if (tm.matches("en")) {
                        setCaption(i);
                        return;
                    }
                }

                // no caption selected, select first available
                setCaption(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCaptionImageView.setVisibility(GONE);
        }
    }

    /**
     * -1 sends an empty language code, which turns captions off, and whitens the icon. Any other
     * index sends that entry's code and colours the icon blue.
     */
    public void setCaption(int n) {
        try {
            captionIndex = n;

            JSONObject j = new JSONObject();
            if (n == -1) {
                captionEnabled = false;
                AppUtils.setIconColor(mCaptionImageView, getResources().getColor(R.color.white));

                j.put("languageCode", "");
            } else {
                captionEnabled = true;
                AppUtils.setIconColor(mCaptionImageView, getResources().getColor(R.color.freetv_blue));

                j.put("languageCode", captions.get(n).text);
            }
            sendCommand("setCaption", j);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the server's event type on the episode: live only when the channel also reports
     * isLive, regular otherwise. updateProgress and the swipe seek prefer this over the channel's
     * own state.
     */
    public void setVideoEventType(String s) {
        if (playingChannel == null || playingEpisode == null) return;

        // check if live video event
        if (s.equals("live") && playingChannel.isLive()) {
            new StringBuilder("setVideoEventType() - live, remote: ").append(s).append(", live: ").append(playingChannel.isLive());

            // event type is from server, replace current state
            playingEpisode.cachedId = "live";

        } else {

            // event type is from server, replace current state
            playingEpisode.cachedId = "regular";
        }
    }

    /**
     * Routes a command to the active player. For player 0, a fake-live position replaces id and
     * startTime in a non-null DATA, and commands go to the cast controller while casting. With no
     * player (-1), the command is dropped.
     */
    public final void sendCommand(String method, JSONObject DATA) {
        if (playerType == 0) {
            int t = getFakeLiveEpisodeStartTime();
            if (t >= 0 && DATA != null) {
                try {
                    DATA.put("id", playingEpisode.id2);
                    DATA.put("startTime", t);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (castController != null && castController.isCasting()) {
                castController.sendCommand(method, DATA);
            } else {
                youTubePlayer.sendCommand(method, DATA);
            }
        } else if (playerType == 3) {
            livestreamPlayer.sendCommand(method, DATA);
        } else if (playerType == 4) {
            webEmbeddedPlayer.handleCommand(method, DATA);
        } else if (playerType == 5) {
            webFullscreenPlayer.handleCommand(method, DATA);
        }
    }

    /**
     * Pauses (saving progress), hides loading, and shows the toolbars along with the message.
     */
    public final void showError(final String message) {
        pausePlayback();
        hideLoading();

        showToolbar();

        mErrorMessageTextView.setText(message);
        mErrorMessageTextView.setVisibility(VISIBLE);
    }

    public final void hideError() {
        mErrorMessageTextView.setVisibility(GONE);
    }

    /**
     * Dropping every pending reminder post stops the minute loop along with the panel.
     */
    private void hideReminder() {
        reminderHandler.removeCallbacksAndMessages(null);
        mReminderRelativeLayout.setVisibility(GONE);
        mShrinkOverlayRelativeLayout.setVisibility(GONE);
    }

    /**
     * Shows only when the start time is known and at least ten minutes away. The texts follow the
     * same rules as reminderRunnable, plus an absolute date for channels with a duration.
     * Restarting the runnable clears earlier posts.
     */
    private void showReminder(Show channel) {
        hideLoading();
        showToolbar();
        long t_time = channel.getExpiryTime(context);
        if (t_time != 0 && ((t_time - System.currentTimeMillis()) >= 10 * 60 * 1000)) {
            if (playingChannel.getDuration() != null) {
                String t = AppUtils.formatRelativeTime(context, t_time);
                mReminderRelatedTimeTextView.setText(t);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                Date date = new Date(t_time);
                mReminderAbsoluteTimeTextView.setText(dateFormat.format(date));
                mReminderAbsoluteTimeTextView.setVisibility(VISIBLE);
            } else {
                long t_diff = (t_time - System.currentTimeMillis()) / 1000 / 60;
                long t_diff_hour = t_diff / 60;
                long t_diff_day = t_diff_hour / 24;
                String starting = context.getString(R.string.live_starting);
                if (t_diff_day > 1) starting = String.format(context.getString(R.string.available_in_days), t_diff_day);
                else if (t_diff_hour > 1) starting = String.format(context.getString(R.string.available_in_hours), t_diff_hour);
                else if (t_diff > 1) starting = String.format(context.getString(R.string.available_in_minutes), t_diff);
                mReminderRelatedTimeTextView.setText(starting);
                mReminderAbsoluteTimeTextView.setVisibility(GONE);
            }

            AppUtils.loadImage(context, channel.thumbnail, mReminderBackgroundImageView, -1, null, null);

            mReminderRelativeLayout.setVisibility(VISIBLE);
            mShrinkOverlayRelativeLayout.setVisibility(VISIBLE);
            mShrinkOverlayRelativeLayout.setAlpha(1);

            reminderHandler.removeCallbacksAndMessages(null);
            reminderHandler.post(reminderRunnable);
        }
    }

    /**
     * Video shows elapsed and remaining time and enables the seek bar. Live content, fake-live
     * channels or a duration of 0 show LIVE with a full, disabled bar.
     */
    private void updateProgress(int i_progress, int i_max) {
        if (playingChannel == null) return;
        Episode episode = playingEpisode;
        if (episode == null) return;

        boolean b_is_live = episode.cachedId == null ? playingChannel.isLive() : playingEpisode.cachedId.equals("live");
        boolean b_is_video = !AppUtils.isBit2Set(playingChannel.playingOrder) && !b_is_live;

        if (b_is_video && i_max != 0) {
            String s_elapsed = AppUtils.formatDuration(i_progress);
            String s_remain = AppUtils.formatDuration(i_max - i_progress);
            mTimeElapsedTextView.setText(s_elapsed);
            mTimeRemainTextView.setText("-".concat(String.valueOf(s_remain)));
            mTimeRemainTextView.setVisibility(VISIBLE);

            mTimeSeekBar.setProgress(i_progress);
            mTimeSeekBar.setEnabled(true);
            return;
        }
        mTimeElapsedTextView.setText("LIVE");
        mTimeRemainTextView.setVisibility(GONE);
        mTimeSeekBar.setProgress(mTimeSeekBar.getMax());
        mTimeSeekBar.setEnabled(false);
    }

    /**
     * Resets the count and schedules the first tick a minute out. Clearing the handler first
     * prevents two loops.
     */
    public final void startHeartbeat() {
        heartbeatCount = 0;
        heartbeatHandler.removeCallbacksAndMessages(null);
        heartbeatHandler.postDelayed(heartbeatRunnable, 60 * 1000);
    }

    public final void stopHeartbeat() {
        heartbeatHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Zeroes the counters, sets the audio manager, and starts the one-second loop.
     */
    public final void startAudioTracking() {
        listenSeconds = 0;
        activeSeconds = 0;
        firstActiveSecond = -1;
        breakCount = 0;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioHandler.removeCallbacksAndMessages(null);
        audioHandler.postDelayed(audioRunnable, 1000);
    }

    /**
     * Also zeroes the counters, so callers must log them before calling this.
     */
    public final void stopAudioTracking() {
        audioHandler.removeCallbacksAndMessages(null);
        listenSeconds = 0;
        activeSeconds = 0;
        firstActiveSecond = -1;
        breakCount = 0;
    }

    /**
     * Counts down from 3, replacing any earlier run.
     */
    private void startRetryCountdown() {
        retryCountdown = 3;
        retryHandler.removeCallbacks(retryRunnable);
        retryHandler.post(retryRunnable);
    }

    private void stopRetryCountdown() {
        retryHandler.removeCallbacks(retryRunnable);
    }

    /**
     * Clears earlier schedules, so only the latest delay applies.
     */
    final void scheduleHideToolbar(int i_sec) {
        hideToolbarHandler.removeCallbacksAndMessages(null);
        hideToolbarHandler.postDelayed(hideToolbarRunnable, i_sec * 1000);
    }

    private void cancelHideToolbar() {
        hideToolbarHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides only in landscape with no overlay. The video scales back to full size and the toolbars
     * fade out over 300 ms; type 5 drops the bottom bar at once. If no toolbar is showing, it
     * takes the immediate path.
     */
    private void hideToolbarAnimated() {
        if (!isToolbarShown()) {
            hideToolbarImmediately();
            return;
        }

        if (isLandscape() && !isOverlayShown()) {
            // shrink back to normal ratio
            if (isLandscape() && mPlayerWebViewRelativeLayout.getShrinkRatio() < 1f) {
                mPlayerWebViewRelativeLayout.setShrinkRatio(1f);
                AppUtils.scaleAnimate(mPlayerWebViewRelativeLayout, 300, landscapeShrinkRatio, 1, landscapeShrinkRatio, 1);
            }

            AppUtils.fadeAlpha(mTopToolbar, 300, 1, 0);
            if (isFullscreenWebType(playerType)) {
                mBottomToolbar.setVisibility(GONE);
            } else {
                AppUtils.fadeAlpha(mBottomToolbar, 300, 1, 0);
            }

            (((MainPage) context)).setSystemUiMode(0);
        }
    }

    /**
     * Same conditions as the animated hide, without animation.
     */
    private void hideToolbarImmediately() {
        if (isLandscape() && !isOverlayShown()) {
            if (isLandscape() && mPlayerWebViewRelativeLayout.getShrinkRatio() < 1f) {
                mPlayerWebViewRelativeLayout.setShrinkRatio(1f);
                mPlayerWebViewRelativeLayout.setAlpha(1f);
                mPlayerWebViewRelativeLayout.clearAnimation();
            }
            mTopToolbar.setVisibility(GONE);
            mBottomToolbar.setVisibility(GONE);
            (((MainPage) context)).setSystemUiMode(0);
        }
    }

    /**
     * Either branch cancels the pending hide and leaves the toolbars showing.
     */
    public final void toggleToolbar() {
        if (isToolbarShown()) {
            showToolbar();
        } else {
            cancelHideToolbar();

            if (isLandscape()) {
                if (playerType == 5) {
                    mPlayerWebViewRelativeLayout.setShrinkRatio(1f);
                    mPlayerWebViewRelativeLayout.clearAnimation();
                } else {
                    if (Math.abs(mPlayerWebViewRelativeLayout.getShrinkRatio() - 1f) < Tolerance.EPSILON) {
                        mPlayerWebViewRelativeLayout.setShrinkRatio(landscapeShrinkRatio);
                        AppUtils.scaleAnimate(mPlayerWebViewRelativeLayout, 300, 1, landscapeShrinkRatio, 1, landscapeShrinkRatio);
                    }
                }
            }

            AppUtils.fadeAlpha(mTopToolbar, 300, 0, 1);
            if (isFullscreenWebType(playerType)) {
                mBottomToolbar.setVisibility(GONE);
            } else {
                AppUtils.fadeAlpha(mBottomToolbar, 300, 0, 1);
            }
            (((MainPage) context)).setSystemUiMode(3);
        }
    }

    /**
     * Cancels the auto-hide and scales the landscape video down, except for type 5. It cancels
     * running fades so they cannot finish after this, then shows the top bar and, except for type
     * 5, the bottom bar.
     */
    final void showToolbar() {
        cancelHideToolbar();

        if (isLandscape()) {
            if (playerType == 5) {
                mPlayerWebViewRelativeLayout.setShrinkRatio(1f);
                mPlayerWebViewRelativeLayout.clearAnimation();
            } else {
                if (Math.abs(mPlayerWebViewRelativeLayout.getShrinkRatio() - 1f) < Tolerance.EPSILON) {
                    mPlayerWebViewRelativeLayout.setShrinkRatio(landscapeShrinkRatio);
                    AppUtils.scaleAnimate(mPlayerWebViewRelativeLayout, 300, 1, landscapeShrinkRatio, 1, landscapeShrinkRatio);
                }
            }
        }

        mTopToolbar.animate().cancel();
        mTopToolbar.setVisibility(VISIBLE);
        mTopToolbar.setAlpha(1f);

        if (isFullscreenWebType(playerType)) {
            mBottomToolbar.setVisibility(GONE);
        } else {
            mBottomToolbar.animate().cancel();
            mBottomToolbar.setVisibility(VISIBLE);
            mBottomToolbar.setAlpha(1f);
        }

        (((MainPage) context)).setSystemUiMode(3);
    }

    private void scheduleHideLoading() {
        loadingHandler.removeCallbacksAndMessages(null);
        loadingHandler.postDelayed(loadingRunnable, 3000);
    }

    private void cancelHideLoading() {
        loadingHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing if the panel is already hidden. Otherwise it fades the panel out and hides the
     * toolbars a second later.
     */
    private void hideLoading() {
        if (mLoadingView.getVisibility() != VISIBLE) return;

        cancelHideLoading();
        AppUtils.fadeAlpha(mLoadingView, 500, 1, 0);
        scheduleHideToolbar(1);
    }

    /**
     * Skipped while the reminder shows. It hides the message lines and the video controls and
     * shows the toolbars.
     */
    public final void showLoading() {
        if (mReminderRelativeLayout.getVisibility() == VISIBLE) return;

        cancelHideLoading();

        mLoadingMessageTitleTextView.setVisibility(GONE);
        mLoadingMessageContentTextView.setVisibility(GONE);

        mLoadingView.setAlpha(1);
        mLoadingView.setVisibility(VISIBLE);

        setVideoShowing(false);
        showToolbar();
    }

    /**
     * Same as showLoading, with a title and a subtitle.
     */
    private void showLoadingMessage(String title, String subtitle) {
        if (mReminderRelativeLayout.getVisibility() == VISIBLE) return;

        cancelHideLoading();
        mLoadingMessageTitleTextView.setText(title);
        mLoadingMessageTitleTextView.setVisibility(VISIBLE);
        mLoadingMessageContentTextView.setText(subtitle);
        mLoadingMessageContentTextView.setVisibility(VISIBLE);
        mLoadingView.setAlpha(1);
        mLoadingView.setVisibility(VISIBLE);

        setVideoShowing(false);
        showToolbar();
    }

    public final boolean isOpened() {
        return opened;
    }

    public int getPlayerOpenTime() {
        return playerOpenTime;
    }

    /**
     * Back order: close an open info sub-page first, else leave landscape, else step the
     * fullscreen web player back.
     */
    public void setPlayerGoBack() {
        if (mInfoView != null && mInfoView.isSubPageOpen()) {
            mInfoView.backButton.performClick();
        } else if (isLandscape()) {
            setPortrait();
        } else {
            webFullscreenPlayer.goBack();
        }
    }

    /**
     * 1 is Configuration.ORIENTATION_PORTRAIT; every other value goes to landscape.
     */
    public void setOrientation(int paramInt) {
        if (paramInt == 1)
            setPortrait();
        else
            setLandscape();
    }

    public void setPlayerListener(PlayerContainer.PlayerListener listener) {
        playerListener = listener;
    }

    public Episode getPlayingEpisode() {
        return playingEpisode;
    }

    public Show getPlayingChannel() {
        return playingChannel;
    }

    /**
     * Opens the player page for the channel that is already autoplaying;
     * playback goes on, only the channel info is reloaded.
     */
    private void resumeAutoplayChannel(String s_channel_id, String s_episode_id, boolean auto_play, ContentItem.VectorBuilder vectorBuilder, final ContentItem.TraceInfo traceInfo) {
        // Moves the player into the expanded page and unmutes it without restarting playback. The
        // fetch then merges channel data as openChannel does, and fills the titles and info if the
        // autoplaying episode is still in the list.
        if (mPlayerRelativeLayout.getParent() != null) {
            ((ViewGroup) mPlayerRelativeLayout.getParent()).removeView(mPlayerRelativeLayout);
        }
        mPlayerContainerExpand.addView(mPlayerRelativeLayout);
        open();

        sendCommand("unMutePlayer", null);
        autoplayVolumeImageView.setVisibility(GONE);
        autoplayVolumeImageView.setOnClickListener(null);

        setTitles("", "");
        mShrinkImageView.setVisibility(GONE);

        if (!auto_play) TvAnalytics.logChannelEnd(context, playingChannel, heartbeatCount, true);
        ApiClient.fetchChannel(context, s_channel_id, new ApiCallback(context, true) {
            public void reportSuccess(Request call, Response response, String s) {
                super.reportSuccess(call, response, s);
                try {
                    JSONObject j = new JSONObject(s);
                    j = j.optJSONObject("getChannel");
                    j = AppUtils.normalizeItem(j);

                    if (auto_play) {
                        JSONObject j_original = playingChannel.getJson();
                        Iterator<String> j_keys = j.keys();
                        while (j_keys.hasNext()) {
                            String key = j_keys.next();
                            try {
                                if (!j_original.has(key)) {
                                    j_original.put(key, j.opt(key));
                                } else if (j.opt(key) instanceof JSONArray) {
                                    j_original.put(key, j.opt(key));
                                } else if (j.opt(key) instanceof JSONObject) {
                                    JSONObject j1 = j_original.optJSONObject(key);
                                    JSONObject j2 = j.optJSONObject(key);
                                    // A missing or non-object value on either side skips the key.
                                    if (j1 == null || j2 == null) continue;
                                    Iterator<String> j2_keys = j2.keys();
                                    while (j2_keys.hasNext()) {
                                        String key2 = j2_keys.next();
                                        if (!j1.has(key2)) {
                                            j1.put(key2, j2.opt(key2));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setPlayingChannel(new Show(j_original));
                    } else {
                        setPlayingChannel(new Show(j));
                    }

                    // apply forces
                    if (vectorBuilder != null) {
                        if (vectorBuilder.hidden) {
                            playingChannel.setCommentsOn(true);
                        }
                        if (vectorBuilder.live) {
                            playingChannel.saveEpisodesOn();
                        }
                        if (vectorBuilder.index != -1) {
                            playingChannel.playingOrder = vectorBuilder.index;
                        }
                    }

                    if (traceInfo != null) {
                        playingChannel.mergeTrace(traceInfo);
                    }
                    if (playerListener != null) {
                        PlayerListener listener = playerListener;
                        Show channel = playingChannel;
                    }

                    episodes = playingChannel.getEpisodes();
                    if (episodes.size() == 0) {
                        showError(context.getString(R.string.error_cant_play_channel));
                        return;
                    }

                    // reverse order if necessary
                    if (AppUtils.isEvenValue(playingChannel.playingOrder)) {
                        Collections.reverse(episodes);
                    }

                    TvAnalytics.logChannelPlay(context, playingChannel, true);

                    LocalDataStore.pruneWatched(context, playingChannel.ref, episodes);
                    LocalDataStore.addRecentPlayed(context, playingChannel);
                    LocalDataStore.markUpdateSeen(context, playingChannel.id);

                    int index = AppUtils.indexOfItemId(episodes, s_episode_id);
                    if (index >= 0) {

                        if (AppUtils.isBit1Set(playingChannel.playingOrder)) {
                            Collections.rotate(episodes, episodes.size() - index);
                        }

                        // show episode on info view
                        mInfoView.showInfo(playingChannel);

                        playingEpisode = episodes.get(index);
                        setTitles(playingChannel.getTitle(), playingEpisode.getTitle());
                        showBrowseCount(playingEpisode.id2);
                        mInfoView.setInfoButtons(playingChannel, playingEpisode);
                        mInfoView.refreshAdapter(0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(context.getString(R.string.error_cant_play_channel));
                }
            }

            // On failure, shows the load-failed error while playback goes on.
            public void reportFailure(Request call, Response response, String s, Throwable throwable) {
                super.reportFailure(call, response, s, throwable);
                showError(context.getString(R.string.error_load_failed));
            }
        });
    }

    /**
     * Acts only in the playing or paused autoplay states, closing the player and stopping the
     * poll.
     */
    public final void stopAutoplay() {
        if (autoplayState == STATE_AUTOPLAYING || autoplayState == STATE_AUTOPLAY_PAUSED) {
            close();
            stopAutoplayTracking();
        }
    }

    /**
     * Starts the 250 ms poll, replacing any earlier one.
     */
    public final void startAutoplayTracking() {
        autoplayHandler.removeCallbacksAndMessages(null);
        autoplayHandler.postDelayed(autoplayRunnable, 250);
    }

    private void stopAutoplayTracking() {
        autoplayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps the slot's current visibility to a state: full to playing, partial to paused, hidden to
     * none.
     */
    public int getAutoplayState() {
        int state = getAutoplayVisibility(autoplayItemView, autoplayLayout, autoplayPosition);
        if (state == VISIBILITY_FULL) {
            return STATE_AUTOPLAYING;
        } else if (state == visibilityPartial) {
            return STATE_AUTOPLAY_PAUSED;
        } else {
            return STATE_NONE;
        }
    }

    /**
     * Null views count as hidden, and a ListView row must be within the visible range. The slot's
     * edges, taken as row top plus slot offset plus row padding, are compared with the parent. Row
     * top -100, slot 20..400 and padding 0 give edges -80 and 300, so the slot is partly visible.
     */
    public final int getAutoplayVisibility(View view, RelativeLayout rl, int index) {
        if (view == null || rl == null) return visibilityHidden;

        // ListView
        if (view.getParent() instanceof ListView) {
            ListView listView = (ListView) view.getParent();
            if (index < listView.getFirstVisiblePosition() || index >= (listView.getFirstVisiblePosition() + listView.getChildCount())) {
                return visibilityHidden;
            }
        }

        // Device landscape always counts as hidden.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return visibilityHidden;

        View parentView = (View) view.getParent();
        int i_item_top = view.getTop();
        int i_item_rl_top = rl.getTop();
        int i_item_rl_bottom = rl.getBottom();
        int i_parent_top = parentView == null ? 0 : parentView.getTop();
        int i_parent_bottom = parentView == null ? 0 : parentView.getBottom();
        int i_view_top_padding = view.getPaddingTop();
        // Hidden when the slot's top is below the parent's bottom or its bottom is above the
        // parent's top.
        if ((i_item_top + i_item_rl_top + i_view_top_padding) > i_parent_bottom
                || (i_item_top + i_item_rl_bottom + i_view_top_padding) < i_parent_top) {
            return visibilityHidden;
        }

        // The full-visibility test uses 0 for the top edge and the parent's bottom for the bottom
        // edge.
        if ((i_item_top + i_item_rl_top + i_view_top_padding) >= 0
                && (i_item_top + i_item_rl_bottom + i_view_top_padding) <= i_parent_bottom) {
            return VISIBILITY_FULL;
        }

        return visibilityPartial;
    }

    public void setAutoPlayEnd() {
        autoplayState = STATE_NONE;
    }

    /**
     * Only STATE_NONE counts as inactive.
     */
    public final boolean isAutoplayInactive() {
        return autoplayState == STATE_NONE;
    }

    /**
     * Counts above 99 show the max badge text; 0 or less hides the badge.
     */
    public void setCommentButtonBadgeCount(Integer count) {
        if (count > 0) {
            String text = count > 99 ? context.getResources().getString(R.string.max_badge_count) : count.toString();
            mCommentButtonBadgeTextView.setVisibility(VISIBLE);
            mCommentButtonBadgeTextView.setText(text);
        } else {
            mCommentButtonBadgeTextView.setVisibility(GONE);
        }
    }

    /**
     * For fullscreenWeb episodes whose host contains a configured textHost, returns the host,
     * title and content. shouldShowFaq is false if that host was disabled and true otherwise. The
     * first match wins. Otherwise, and for upcoming or video-type channels, the result is empty.
     */
    private JSONObject getFaqInfo(Show channel, Episode episode) {
        JSONObject j_result = new JSONObject();

        if (channel.isComing(context) || channel.getType().equals("video")) return j_result;

        JSONObject settings = TabSettings.loadExternalInfoSettings(context);
        if (episode.source.equals("fullscreenWeb")) {

            JSONArray j_faq = settings.optJSONArray("faq");

            String host = Uri.parse(episode.id2).getHost();
            if (host != null && j_faq != null) {
                try {
                    for (int i = 0; i < j_faq.length(); i++) {
                        JSONObject j_each = j_faq.getJSONObject(i);
                        // contains means an empty textHost entry matches every host.
                        if (host.contains(j_each.optString("textHost"))) {
                            j_result.put("textHost", j_each.optString("textHost"));
                            j_result.put("title", j_each.optString("title"));
                            j_result.put("content", j_each.optString("content"));

                            // faq of this host was shown before
                            JSONArray ja = AppPrefs.getDisabledExternalFaqTextHost(context);
                            for (int i_host = 0; i_host < ja.length(); i_host++) {
                                if (j_each.optString("textHost").equals(ja.getString(i_host))) {
                                    j_result.put("shouldShowFaq", false);
                                    return j_result;
                                }
                            }
                            j_result.put("shouldShowFaq", true);
                            return j_result;
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return j_result;
    }

    /**
     * Only type 5 counts as fullscreen web.
     */
    private static boolean isFullscreenWebType(int i) {
        return i == 5;
    }

    /**
     * Types 4 and 5 are the web players.
     */
    private static boolean isWebPlayerType(int i) {
        return i == 5 || i == 4;
    }

    /**
     * Callback that loads a channel and plays its first episode from 0 on the UI thread. The
     * constructor sets updateInfoView to false, so the info view is not refreshed here.
     */
    public class PlayerInfoListener extends ApiCallback {
        final boolean updateInfoView;

        public PlayerInfoListener(Context context) {
            super(context);
            this.updateInfoView = false;
        }

        @Override
        public final void reportSuccess(Request request, Response response, String body) {
            super.reportSuccess(request, response, body);

            try {
                JSONObject channelJson = AppUtils.normalizeItem((new JSONObject(body)).optJSONObject("getChannel"));
                if (channelJson == null) {
                    showError(context.getString(R.string.error_cant_play_channel));
                    return;
                }

                playingChannel = new Show(channelJson);
                episodes = playingChannel.getEpisodes();
                playingChannel.setCommentsOn(false);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (updateInfoView) {
                            mInfoView.showInfo(playingChannel);
                        }

                        if (episodes.size() == 0) {
                            showError(context.getString(R.string.error_cant_play_channel));
                        } else {
                            LocalDataStore.addRecentPlayed(context, playingChannel);
                            playEpisode(playingChannel, episodes.get(0), 0, true, true);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles player mute; soundOn set means the next click mutes.
     */
    public static class SoundClickListener implements View.OnClickListener {
        final PlayerContainer container;

        public SoundClickListener(final PlayerContainer container) {
            this.container = container;
        }

        @Override
        public final void onClick(View view) {
            if (this.container.soundOn) {
                AppUtils.applyIconState(this.container.autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_off);
                this.container.sendCommand("mutePlayer", (JSONObject) null);
            } else {
                AppUtils.applyIconState(this.container.autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_up);
                this.container.sendCommand("unMutePlayer", (JSONObject) null);
            }

            PlayerContainer target = this.container;
            target.soundOn = !target.soundOn;
        }
    }

    /**
     * Callbacks to the owner for open and close, shrink and expand, orientation, cue, start,
     * failure, episode changes and the shrink tip.
     */
    public interface PlayerListener {
        void onPlayerOpened();
        void showShrinkTip(View view);
        void onPlayerClosed();
        void onPlayerShrunk();
        void onPlayerExpanded();
        void onVideoCued();
        void onVideoStarted();
        void onLandscape();
        void onPortrait();
        void onPlaybackFailed();
        void onEpisodeChanging();
    }
}
