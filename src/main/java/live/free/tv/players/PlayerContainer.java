/*
 * A screen-wide RelativeLayout that hosts a web-view YouTube player plus its control bars, info
 * panel, cast button and loading overlay, and drives playback for a list of channels. playChannel
 * fetches a playlist, picks an episode from the saved playback history and hands it to playVideo2.
 * playVideo2 holds the video until the player reports ready, then issues a command. sendCommand
 * turns each command into a JavaScript call, either loaded into the local web view or sent as a
 * message to a connected Chromecast. setFullScreen and setNormal switch between two layouts
 * computed once from the screen size. Three Handlers on the creating thread run the progress
 * display, the channel heartbeat and a deferred hide of the loading overlay.
 */
package live.free.tv.players;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.fragments.WebFragment;
import live.free.tv.services.TvNowPlayingService;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.AdViewFactory;
import unnamed.CastHelper;
import unnamed.CaptionDialog;
import unnamed.Channel;
import unnamed.DeviceInfo;
import unnamed.EpisodeDialog;
import unnamed.FavoritesStore;
import unnamed.JsonResponseHandler;
import unnamed.NetworkUtils;
import unnamed.PlaybackHistory;
import unnamed.RouteController;
import unnamed.ServerReporter;
import unnamed.ThemedContext;
import unnamed.Video;
import unnamed.ViewUtils;

public class PlayerContainer extends RelativeLayout {

    public Context context;
    /**
     * Toggled by the HD button and sent as isHD in each setQuality command.
     */
    boolean hdEnabled = false;
    /**
     * True between setFullScreen and setNormal; the close, full-screen, prev and next paths read
     * it to decide whether to drop back to the normal layout.
     */
    boolean fullScreen = false;
    /**
     * Set once by the first playlist play and cleared by stopPlayback; the asynchronous playlist
     * callback and playVideo2 check it so that nothing plays after the user has stopped.
     */
    public boolean playerActive = false;
    /**
     * When false, playVideo2 and the playlist callback return without playing.
     */
    public boolean canPlay = true;
    /**
     * Set just before the first video of a channel is played and cleared once the command is sent,
     * so only that first video goes out as a cue rather than a load.
     */
    boolean playByClick = false;
    public boolean pageFullScreen = false;
    /**
     * Written only through setIsPlayerReady; until it is true, playVideo2 records the video and
     * defers.
     */
    public boolean playerReady = false;
    /**
     * Set by playVideo2 when it is called before the player is ready.
     */
    boolean pendingPlay = false;
    boolean loadPending = false;
    /**
     * Set to false when the user finishes dragging the seek bar.
     */
    boolean progressUpdating = true;
    public boolean controlsVisible = true;
    /**
     * True while the loading overlay is shown; playVideo2 skips showLoading when it is already
     * set.
     */
    boolean loading = true;
    /**
     * Changed only on transitions by setVideoShowing, which keeps the animations from replaying.
     */
    private boolean videoShowing = true;
    /**
     * The pause button reads this to choose between pausing and sending play;
     * setVideoShowing(false) resets it.
     */
    public boolean playing = true;
    /**
     * True from onServiceConnected until stopPlayback unbinds, so unbindService is called at most
     * once per binding.
     */
    boolean serviceBound = false;
    /**
     * Remembers whether the user wants captions, so onCaptionsLoaded can pick a track again for
     * each new video.
     */
    private boolean captionEnabled = false;
    boolean channelInfoShown = false;
    boolean episodesAvailable = false;
    /**
     * Start time stored with the most recent playVideo2 call, including deferred calls.
     */
    int pendingStartTime = 0;
    /**
     * Playback position in the same unit as duration; the seek bar and progress runnable derive
     * percentages from the pair.
     */
    public int currentPosition = 0;
    /**
     * Zero makes the progress runnable treat the video as live, which also avoids dividing by
     * zero.
     */
    int duration = 0;

    /**
     * The six sizes below are pixels fixed in initialize, with the screen taken in landscape
     * orientation.
     */
    private int screenWidth;
    private int screenHeight;
    private int normalWidth;
    private int normalHeight;
    int fullScreenWidth;
    private int fullScreenHeight;
    private int normalBarHeight;
    private int fullScreenBarHeight;
    /**
     * Factor at most 1 that shrinks the full-screen video so it fits between the two full-screen
     * bars.
     */
    float videoScale;

    /**
     * sendCommand does nothing unless this is 0.
     */
    private int playerState = 0;

    public YouTubePlayer youTubePlayer;
    public Channel currentChannel;
    Channel heartbeatChannel;
    public Video playingVideo;
    Video queuedVideo;


    int lastTimeOffset = 0;
    /**
     * Index into captionCodes of the active caption, or -1 for none.
     */
    int captionIndex = -1;
    /**
     * Channels that prev and next cycle through, wrapping at both ends; replaced by
     * setChannelList.
     */
    public List<Channel> channels = new ArrayList<>();
    /**
     * Episodes of the current playlist channel, in play order after any reversal in playChannel.
     */
    List<Video> episodes = new ArrayList<>();
    /**
     * Parallel to captionCodes: the same index names and identifies one caption track.
     */
    List<String> captionNames = new ArrayList<>();
    private List<String> captionCodes = new ArrayList<>();
    /**
     * Stays null when the device lacks cast support, Play services are unavailable or cast setup
     * throws; every cast path checks for null first.
     */
    public CastHelper castHelper = null;
    private MediaRouteButton castButton;
    private String channelListName = "";
    private Intent serviceIntent;
    /**
     * Set once the service binding connects; it is not cleared here when the service disconnects.
     */
    TvNowPlayingService playService;

    /**
     * The views below are assigned by ButterKnife.bind in initialize and stay null until then.
     */
    @BindView(R.id.player_container_pause_image_view) public ImageView mPauseImageView;
    @BindView(R.id.player_container_close_image_view) public ImageView mCloseImageView;
    @BindView(R.id.player_container_full_screen_image_view) public ImageView mFullScreenImageView;
    @BindView(R.id.player_container_prev_image_view) public ImageView mPrevImageView;
    @BindView(R.id.player_container_next_image_view) public ImageView mNextImageView;
    @BindView(R.id.player_container_full_screen_prev_image_view) public ImageView mFullScreenPrevImageView;
    @BindView(R.id.player_container_full_screen_next_image_view) public ImageView mFullScreenNextImageView;
    @BindView(R.id.player_container_time_seek_bar) public SeekBar mTimeSeekBar;
    @BindView(R.id.player_container_time_elapsed_text_view) public TextView mTimeElapsedTextView;
    @BindView(R.id.player_container_time_remain_text_view) public TextView mTimeRemainTextView;
    @BindView(R.id.player_container_hd_text_view) public TextView mHDTextView;
    @BindView(R.id.player_container_top_panel) public RelativeLayout mTopPanel;
    @BindView(R.id.player_container_bottom_panel) public RelativeLayout mBottomPanel;
    @BindView(R.id.player_container_time_rl) public RelativeLayout mTimeRelativeLayout;
    @BindView(R.id.player_container_loading_rl) public RelativeLayout mLoadingRelativeLayout;
    @BindView(R.id.player_container_loading_text_view) public TextView mLoadingTextView;
    @BindView(R.id.player_error_no_internet_connection_text_view) public TextView mErrorNoInternetTextView;
    @BindView(R.id.player_error_connect_fail_text_view) public TextView mErrorConnectionFailTextView;
    @BindView(R.id.player_full_screen_channel_and_controller_rl) public RelativeLayout mFullScreenChannelController;
    @BindView(R.id.player_channel_name_text_view) public TextView mChannelNameTextView;
    @BindView(R.id.player_container_rl) public RelativeLayout mPlayerContainer;
    @BindView(R.id.player_container_player_rl) public RelativeLayout mPlayerRelativeLayout;
    @BindView(R.id.player_full_screen_channel_info_rl) public RelativeLayout mFullScreenChannelInfo;
    @BindView(R.id.player_full_screen_channel_name_text_view) public TextView mFullScreenChannelNameTextView;
    @BindView(R.id.player_video_name_text_view) public TextView mVideoNameTextView;
    @BindView(R.id.player_full_screen_video_name_text_view) public TextView mFullScreenVideoNameTextView;
    @BindView(R.id.player_info_rl) public RelativeLayout mInfoRelativeLayout;
    @BindView(R.id.player_info_detail_rl) public RelativeLayout mInfoDetailRelativeLayout;
    @BindView(R.id.player_info_favourite_image_view) public ImageView mFavoriteImageView;
    @BindView(R.id.player_info_episode_image_view) public ImageView mEpisodeImageView;
    @BindView(R.id.player_info_detail_image_view) public ImageView mInfoDetailImageView;
    @BindView(R.id.player_channel_text_view) public TextView mChannelTextView;
    @BindView(R.id.player_channel_ll) public LinearLayout mChannelLinearLayout;
    @BindView(R.id.player_container_caption_image_view) public ImageView mCaptionImageView;


    // Constructor
    public PlayerContainer(Context context) {
        // Both constructors share initialize, which needs the context to be an Activity and,
        // later, a MainPage.
        super(context);
        initialize(context);
    }


    public PlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    /**
     * Builds the whole player: the order matters, since ButterKnife needs the inflated layouts,
     * the size fields need the screen size, and the player view must exist before its layout
     * parameters are set.
     */
    private void initialize(Context context) {
        this.context = context;

        // Both layouts are inflated straight into this view, so the bind on the next lines finds
        // every @BindView id.
        inflate(this.context, R.layout.layout_player_container, this);
        inflate(this.context, R.layout.layout_player_info, this);
        ButterKnife.bind(this);

        // Places the info panel directly below the player area.
        RelativeLayout.LayoutParams infoRelativeLayoutParams = (RelativeLayout.LayoutParams) mInfoRelativeLayout.getLayoutParams();
        infoRelativeLayoutParams.addRule(BELOW, R.id.player_container_rl);

        // Enable auto scroll
        mFullScreenVideoNameTextView.setSelected(true);

        // Get screen size
        int winWidth;
        int winHeight;
        // The screen size is read from the host Activity, which a plain Context would not provide.
        Activity mainPage = (Activity) this.context;
        WindowManager windowManager = (WindowManager) mainPage.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // On API 17 and up the real metrics include the system bars, so full screen covers the
        // whole panel.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
            winWidth = realMetrics.widthPixels;
            winHeight = realMetrics.heightPixels;
        }
        else if (Build.VERSION.SDK_INT >= 14) {
            winWidth = display.getWidth();  // deprecated
            winHeight = display.getHeight();  // deprecated
            // Tries the raw size through reflection and keeps the getWidth/getHeight values when
            // any step throws.
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                winWidth = (Integer) mGetRawW.invoke(display);
                winHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception ignored) {}
        }
        else {
            winWidth = display.getWidth();  // deprecated
            winHeight = display.getHeight();  // deprecated
        }
        // Swaps so winWidth is the long side whatever the current orientation, e.g. 1080 x 1920
        // becomes 1920 x 1080.
        if (winHeight >= winWidth) {
            int tmp = winWidth;
            winWidth = winHeight;
            winHeight = tmp;
        }

        // Set variables
        normalBarHeight = ViewUtils.dpToPx(this.context, 30);
        fullScreenBarHeight = ViewUtils.dpToPx(this.context, 35);
        screenWidth = winWidth;
        screenHeight = winHeight;
        // The normal player spans the short side at 16:9, e.g. a short side of 1080 gives 1080 * 9
        // / 16 = 607.5, truncated to 607.
        normalWidth = winHeight;
        normalHeight = (int) (normalWidth * 9.0 / 16.0);
        fullScreenWidth = winWidth;
        fullScreenHeight = (int) (fullScreenWidth * 9.0 / 16.0);
        // With a long side of 1920, fullScreenHeight is 1080; if each full-screen bar were 105 px,
        // 870 px remain and videoScale is 870 / 1080, about 0.81, else it stays 1.
        int availableHeight = screenHeight - fullScreenBarHeight * 2;
        if (availableHeight < fullScreenHeight)
            videoScale = (float) availableHeight / fullScreenHeight;
        else
            videoScale = 1;
        // Must run before the normal sizing at the end of initialize, which reads youTubePlayer's
        // layout parameters.
        createPlayer();

        // Setup views
        mInfoDetailImageView.setOnClickListener(view -> {
            Analytics.logEvent("action:show_channel_info");
            // Flips the detail panel and swaps the arrow icon, hiding the panel before the
            // collapse animation and showing it before the expand one.
            channelInfoShown = !channelInfoShown;
            if (channelInfoShown) {
                ViewUtils.setIcon(mInfoDetailImageView, GoogleMaterial.Icon.gmd_keyboard_arrow_up);
                mInfoDetailRelativeLayout.setVisibility(View.VISIBLE);
                ViewUtils.animateScale(mInfoDetailRelativeLayout, -1, 0);
            }
            else {
                mInfoDetailRelativeLayout.setVisibility(View.INVISIBLE);
                ViewUtils.animateScale(mInfoDetailRelativeLayout, 0, -1);
                ViewUtils.setIcon(mInfoDetailImageView, GoogleMaterial.Icon.gmd_keyboard_arrow_down);
            }
        });
        mFavoriteImageView.setOnClickListener(view -> {
            // Reads the stored favorite state and inverts it, so repeated taps alternate add and
            // remove; currentChannel must be non-null here.
            boolean newValue = !FavoritesStore.isFavorite(context, currentChannel);
            if (newValue) {
                Map<String, Object> params = new HashMap<>();
                params.put("channels", currentChannel.slug);
                Analytics.logEvent("action:favorites_add", params);
                FavoritesStore.add(context, currentChannel);
            }
            else {
                Map<String, Object> params = new HashMap<>();
                params.put("channels", currentChannel.slug);
                Analytics.logEvent("action:favorites_remove", params);
                FavoritesStore.remove(context, currentChannel);
            }
            // After the store changes, the star icon is updated and the MainPage favorites are
            // refreshed.
            setFavoriteImageView(newValue);
            ((MainPage) context).refreshFavorites();
        });
        mEpisodeImageView.setOnClickListener(view -> {
            // Ignored until playChannel has loaded a non-empty episode list.
            if (episodesAvailable) {
                Map<String, Object> params = new HashMap<>();
                params.put("channels", currentChannel.slug);
                Analytics.logEvent("action:select_episodes", params);
                new EpisodeDialog(context, currentChannel, episodes).show();
            }
        });
        mPauseImageView.setOnClickListener((view) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "pause");
            Analytics.logEvent("action:button_pressed", params);

            // pauseVideo2 shows the play icon; the resume branch shows the pause icon before
            // sending play, and neither branch changes the playing flag.
            if (playing)
                pauseVideo2();
            else {
                ViewUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_pause);
                sendCommand("play", null);
            }
        });
        mCloseImageView.setOnClickListener((view) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "close");
            Analytics.logEvent("action:button_pressed", params);

            // Closing stops an active player and leaves full screen, in that order.
            if (playerActive)
                stopPlayback();
            if (fullScreen)
                setNormal();
        });
        mFullScreenImageView.setOnClickListener((view) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "fullscreen");
            Analytics.logEvent("action:button_pressed", params);

            if (fullScreen)
                setNormal();
            else
                setFullScreen();
        });
        mPrevImageView.setOnClickListener((view) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "prev");
            Analytics.logEvent("action:button_pressed", params);
            playPrevChannel();
        });
        mNextImageView.setOnClickListener((view) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "next");
            Analytics.logEvent("action:button_pressed", params);
            playNextChannel();
        });
        mFullScreenPrevImageView.setOnClickListener((view) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "prev");
            Analytics.logEvent("action:button_pressed", params);
            playPrevChannel();
        });
        mFullScreenNextImageView.setOnClickListener((view) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("button", "next");
            Analytics.logEvent("action:button_pressed", params);
            playNextChannel();
        });
        mHDTextView.setOnClickListener(view -> {
            // Only acts while a video is selected; the setQuality command carries the full-screen
            // width as the wanted resolution.
            if (playingVideo != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("button", "hd");
                Analytics.logEvent("action:button_pressed", params);

                hdEnabled = !hdEnabled;
                showLoading("");
                mVideoNameTextView.setText(playingVideo.title);
                mFullScreenVideoNameTextView.setText(playingVideo.title);
                if (hdEnabled)
                    mHDTextView.setTextColor(getResources().getColor(R.color.freetv_blue));
                else
                    mHDTextView.setTextColor(getResources().getColor(R.color.white));

                try {
                    JSONObject json = new JSONObject();
                    json.put("isHD", hdEnabled);
                    json.put("resolution", fullScreenWidth);
                    sendCommand("setQuality", json);
                }
                catch (Exception e) {e.printStackTrace();}
            }
        });
        mTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is a 0 to 100 percentage, so the times are scaled from duration; live
                // channels keep the LIVE display.
                if (currentChannel == null)
                    return;
                if (currentChannel.isLive())
                    return;
                // Progress is updating
                int time = duration * progress / 100;
                // E.g. duration 600 and progress 25 give time 150, so the labels show the
                // formatted 150 and minus the formatted 450.
                String elapse = ViewUtils.formatTime(time);
                String remain = "-" + ViewUtils.formatTime(duration - time);
                mTimeElapsedTextView.setText(elapse);
                mTimeRemainTextView.setText(remain);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (currentChannel == null)
                    return;
                // Stops the periodic update while dragging, so it does not overwrite the thumb the
                // user is moving.
                progressHandler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentChannel == null)
                    return;
                // The seek is sent only for non-live channels, but currentPosition takes the new
                // time in every case before updates restart.
                int time = duration * seekBar.getProgress() / 100;
                if (!currentChannel.isLive()) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("time", time);
                        sendCommand("seekTo", json);
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }
                currentPosition = time;
                progressUpdating = false;
                progressHandler.post(progressRunnable);
            }

        });
        mCaptionImageView.setOnClickListener((view) -> {
            // The dialog gets captionIndex + 1, so -1 (no caption) maps to 0 and track i maps to i
            // + 1.
            new CaptionDialog(context, captionNames, captionIndex + 1).show();
        });

        // Init Chromecast
        if (DeviceInfo.supportsCast(this.context)) {
            // A result of 0 is ConnectionResult.SUCCESS, the only case in which a cast button is
            // built.
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int result = googleApiAvailability.isGooglePlayServicesAvailable(this.context);
            if (result == 0) {
                try {
                    int ver = this.context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {}
                try {
                    // MediaRouteButton is created with an AppCompat-themed context and placed left
                    // of the close button at 30 dp square.
                    ThemedContext themedContext = new ThemedContext(this.context, R.style.Theme_AppCompat);
                    castButton = new MediaRouteButton(themedContext);
                    castButton.setId(R.id.player_container_media_route_button);
                    castButton.setScaleX(0.9f);
                    castButton.setScaleY(0.9f);
                    mTopPanel.addView(castButton);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) castButton.getLayoutParams();
                    layoutParams.width = ViewUtils.dpToPx(this.context, 30);
                    layoutParams.height = ViewUtils.dpToPx(this.context, 30);
                    layoutParams.addRule(RelativeLayout.LEFT_OF, mCloseImageView.getId());
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.setMargins(0, 0, ViewUtils.dpToPx(this.context, 5), 0);
                    CastButtonFactory.setUpMediaRouteButton(this.context, castButton);

                    // CastHelper is created only after the button is wired, so any throw above
                    // leaves castHelper null through the catch.
                    castHelper = new CastHelper(this.context, castButton);

                    // Extend mFullScreenChannelInfo
                    layoutParams = (RelativeLayout.LayoutParams) mFullScreenChannelInfo.getLayoutParams();
                    layoutParams.addRule(LEFT_OF, castButton.getId());
                    mFullScreenChannelInfo.setLayoutParams(layoutParams);

                }
                catch (Exception e) {
                    // Logs the failure together with the Play services version, which stays -1 if
                    // it cannot be read, and disables casting.
                    int ver = -1;
                    try {
                        ver = this.context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
                    } catch (Exception ignored) {}

                    Map<String, Object> params = new HashMap<>();
                    params.put("playServiceVersion", String.valueOf(ver));
                    params.put("errorMessage", e.getMessage());
                    Analytics.logEvent("exception:initChromeCastFailed", params);

                    castHelper = null;
                }
            } else {
                castHelper = null;  // Play services not available
            }
        } else {
            castHelper = null;  // Not supported
        }
        // Runs only when setup succeeded, giving the helper the shared cast session manager.
        if (castHelper != null)
            castHelper.sessionManager = CastContext.getSharedInstance(castHelper.context).getSessionManager();

        // Set normal
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerContainer.getLayoutParams();
        // Starts in the normal layout: the container holds the video plus one bar above and one
        // below.
        layoutParams.width = normalWidth;
        layoutParams.height = normalHeight + normalBarHeight * 2;
        mPlayerContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) youTubePlayer.getLayoutParams();
        playerParams.width = normalWidth;
        playerParams.height = normalHeight;
        youTubePlayer.setLayoutParams(playerParams);

        // Service
        serviceIntent = new Intent(context, TvNowPlayingService.class);
    }


    /**
     * Discards any earlier player view and installs a fresh one that fills its parent and uses
     * playerWebClient for navigation.
     */
    private void createPlayer() {
        mPlayerRelativeLayout.removeAllViews();
        youTubePlayer = new YouTubePlayer(context, this);
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        youTubePlayer.setLayoutParams(playerParams);
        youTubePlayer.setWebViewClient(playerWebClient);
        mPlayerRelativeLayout.addView(youTubePlayer);
    }


    public final void stopPlayback() {
        // Returns early when inactive, so repeated calls and calls before the first play do
        // nothing.
        if (!playerActive)
            return;

        // Clearing playerActive first makes a playlist response still in flight drop its result.
        playerActive = false;
        mPlayerContainer.setVisibility(View.GONE);
        mInfoRelativeLayout.setVisibility(GONE);
        ((MainPage) context).setPlayerOffset(0);
        // A web channel keeps currentChannel so prev and next can still step from it; any other
        // channel is forgotten and the channel lists are reset.
        if (!currentChannel.type.equals("webChannel")) {
            currentChannel = null;
            ((MainPage) context).channelAdapter.clear();
            ((MainPage) context).episodeAdapter.refresh();
        }

        // Pausing still goes through sendCommand, so a connected Chromecast is paused as well.
        pauseVideo2();
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
        }

        // Disconnect Chromecast
        if (castHelper != null) {
            // A connected cast session is ended, unselecting the selected media route first when
            // the helper has a router.
            CastHelper helper = castHelper;
            if (helper.isCastConnected()) {
                if (helper.mediaRouter != null && RouteController.getSelectedRoute() != null && RouteController.getSelectedRoute().isSelected())
                    RouteController.unselect(2);
                helper.endCast();
            }
        }
    }


    /**
     * Records the service instance and marks it bound; stopPlayback reads serviceBound to unbind
     * only once.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            TvNowPlayingService.LocalBinder mLocalBinder = (TvNowPlayingService.LocalBinder) binder;
            playService = mLocalBinder.getService();
            serviceBound = true;
        }
    };

    // Update channel heartbeat every 60 seconds
    Handler heartbeatHandler = new Handler();
    /**
     * Each run reports the heartbeat channel when set and then schedules itself again 60 seconds
     * later, so once posted it keeps running until its callbacks are removed.
     */
    Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (heartbeatChannel != null)
                ServerReporter.report(context, "channelHeartbeat", heartbeatChannel, null);
            heartbeatHandler.postDelayed(this, 60 * 1000);
        }
    };


    /**
     * Gives the container the whole screen and the video the long side at 16:9, then enlarges the
     * bars, icons and texts and hides the MainPage views around the player.
     */
    public void setFullScreen() {
        fullScreen = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerContainer.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        mPlayerContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) youTubePlayer.getLayoutParams();
        playerParams.width = fullScreenWidth;
        playerParams.height = fullScreenHeight;
        youTubePlayer.setLayoutParams(playerParams);

        // Full screen controls
        if (controlsVisible) {
            // With the controls visible the video is shrunk by videoScale to leave room for the
            // bars, and touches are remapped so they still land on the right spot.
            youTubePlayer.setOnTouchListener(scaleTouchListener);
            ViewUtils.animateScale(youTubePlayer, 300, 1, videoScale, 1, videoScale);
        }
        ViewUtils.setIcon(mFullScreenImageView, GoogleMaterial.Icon.gmd_fullscreen_exit);

        mTopPanel.getLayoutParams().height = fullScreenBarHeight;
        ViewUtils.setIconSize(mPrevImageView, fullScreenBarHeight);
        ViewUtils.setIconSize(mNextImageView, fullScreenBarHeight);
        ViewUtils.setIconSize(mCloseImageView, fullScreenBarHeight);
        mChannelTextView.setTextSize(16);

        mBottomPanel.getLayoutParams().height = fullScreenBarHeight;
        ViewUtils.setIconSize(mPauseImageView, fullScreenBarHeight);
        ViewUtils.setIconSize(mCaptionImageView, fullScreenBarHeight);
        ViewUtils.setIconSize(mFullScreenImageView, fullScreenBarHeight);
        mHDTextView.setTextSize(20);
        mTimeElapsedTextView.getLayoutParams().width = ViewUtils.dpToPxSecondary(context, 50);
        mTimeRemainTextView.getLayoutParams().width = ViewUtils.dpToPxSecondary(context, 55);
        mTimeElapsedTextView.setTextSize(14);
        mTimeRemainTextView.setTextSize(14);

        mChannelLinearLayout.setVisibility(View.GONE);
        mFullScreenChannelInfo.setVisibility(View.VISIBLE);
        mFullScreenChannelController.setVisibility(View.VISIBLE);

        // Hide sub-views of MainPage
        MainPage mainPage = (MainPage) context;
        // Hides the MainPage content and tabs, locks landscape and flags full-screen mode so other
        // MainPage code can tell.
        mainPage.findViewById(R.id.fragment).setVisibility(View.GONE);
        mainPage.findViewById(R.id.ll_tab).setVisibility(View.GONE);
        mainPage.findViewById(R.id.fl_tab_shadow).setVisibility(View.GONE);
        mainPage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mainPage.setFullScreenMode(true);
        mainPage.fullScreenActive = true;
    }


    /**
     * Reverses setFullScreen: normal sizes, smaller bars and texts, MainPage views restored and
     * portrait locked.
     */
    public void setNormal() {
        fullScreen = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerContainer.getLayoutParams();
        layoutParams.width = normalWidth;
        layoutParams.height = normalHeight + normalBarHeight * 2;
        mPlayerContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) youTubePlayer.getLayoutParams();
        playerParams.width = normalWidth;
        playerParams.height = normalHeight;
        youTubePlayer.setLayoutParams(playerParams);

        // Full screen controls
        youTubePlayer.setOnTouchListener(null);
        // Removes the full-screen scale animation and the touch remapping, so the video is drawn
        // and touched at its true size.
        youTubePlayer.clearAnimation();
        ViewUtils.setIcon(mFullScreenImageView, GoogleMaterial.Icon.gmd_fullscreen);

        mTopPanel.getLayoutParams().height = normalBarHeight;
        ViewUtils.setIconSize(mPrevImageView, normalBarHeight);
        ViewUtils.setIconSize(mNextImageView, normalBarHeight);
        ViewUtils.setIconSize(mCloseImageView, normalBarHeight);
        mChannelTextView.setTextSize(14);

        mBottomPanel.getLayoutParams().height = normalBarHeight;
        ViewUtils.setIconSize(mPauseImageView, normalBarHeight);
        ViewUtils.setIconSize(mCaptionImageView, normalBarHeight);
        ViewUtils.setIconSize(mFullScreenImageView, normalBarHeight);
        mHDTextView.setTextSize(18);
        mTimeElapsedTextView.getLayoutParams().width = ViewUtils.dpToPxSecondary(context, 40);
        mTimeRemainTextView.getLayoutParams().width = ViewUtils.dpToPxSecondary(context, 45);
        mTimeElapsedTextView.setTextSize(12);
        mTimeRemainTextView.setTextSize(12);

        mChannelLinearLayout.setVisibility(View.VISIBLE);
        mFullScreenChannelInfo.setVisibility(View.GONE);
        mFullScreenChannelController.setVisibility(View.GONE);

        // Show sub-views of MainPage
        MainPage mainPage = (MainPage) context;
        mainPage.findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        mainPage.findViewById(R.id.ll_tab).setVisibility(View.VISIBLE);
        mainPage.findViewById(R.id.fl_tab_shadow).setVisibility(View.VISIBLE);
        mainPage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainPage.setFullScreenMode(false);
        mainPage.fullScreenActive = false;
    }


    public final void playChannel(Channel channel) {
        // Handles playlist and webChannel types; any other type only becomes currentChannel and
        // clears the channel lists.
        String type = channel.type;
        String id = channel.id;

        currentChannel = channel;
        ((MainPage) context).channelAdapter.clear();
        ((MainPage) context).episodeAdapter.refresh();

        if (type.equals("playlist")) {
            if (!playerActive) {
                // One-time event
                if (!playerActive) {
                    // Runs only on the first play after creation or after stopPlayback: shows the
                    // player, pushes MainPage content down by the video plus three bar heights and
                    // binds the now-playing service.
                    playerActive = true;
                    mPlayerContainer.setVisibility(View.VISIBLE);
                    mInfoRelativeLayout.setVisibility(View.VISIBLE);
                    ((MainPage) context).setPlayerOffset(normalHeight + normalBarHeight * 3);
                    context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
            // Pauses the old video and hides the episode button until the new playlist arrives.
            pauseVideo2();
            episodesAvailable = false;
            mErrorConnectionFailTextView.setVisibility(GONE);
            showLoading(channel.slug);

            // The playlist is requested asynchronously; everything below runs in the response
            // callback.
            String url = ApiClient.buildUrl(channel.id);
            ApiClient.get(url, null, new JsonResponseHandler(context) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    super.onSuccess(statusCode, headers, response);

                    // The response is dropped if playing is disabled or the player was stopped
                    // while waiting.
                    if (!canPlay)
                        return;
                    if (!playerActive)  // User choose stopPlayback()
                        return;

                    String json = "";
                    if (response != null)
                        json = new String(response);
                    try {
                        JSONObject playlist = new JSONObject(json);
                        JSONObject vector = playlist.getJSONObject("getVector");
                        // Check if current data
                        String receivedId = vector.optString("_id", "");
                        // If the user has switched channels since the request, the id no longer
                        // matches and this stale response is ignored.
                        if (!receivedId.equals(currentChannel.id))
                            return;
                        episodes = ViewUtils.parseEpisodes(playlist);
                        // An empty playlist shows an error and moves on to the next channel.
                        if (episodes.size() == 0) {
                            ViewUtils.showToast(context, context.getString(R.string.error_cant_play), Toast.LENGTH_SHORT);
                            playNextChannel();
                            return;
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        mErrorConnectionFailTextView.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Ad request
                    if (!currentChannel.isLive()) {
                        // An ad is created only for non-live channels, when no ad view is showing,
                        // not on Wi-Fi and not in full screen.
                        MainPage mainPage = (MainPage) context;
                        if (ViewUtils.canShowAd(mainPage.context) && (mainPage.adView == null || !mainPage.adView.isShown())) {
                            if (!NetworkUtils.isOnWifi(mainPage.context) && !mainPage.fullScreenActive)
                                mainPage.adView = AdViewFactory.create(mainPage.context, null, 0);
                        }
                    }

                    int epIdx = 0;
                    // Order 0 plays the list reversed; the reversed list is also what gets saved
                    // to the playback history.
                    int order = currentChannel.order;
                    int startTime = 0;
                    if (order == 0)
                        Collections.reverse(episodes);
                    String chanId = currentChannel.id;
                    JSONObject lastVideoJson = PlaybackHistory.getLastPlayed(context, chanId);
                    PlaybackHistory.saveEpisodes(context, chanId, episodes);

                    // Handle lastPlayedId
                    if (lastVideoJson == null) {
                        // Start from first episode
                        epIdx = 0;
                    } else {
                        String lastPlayedId = lastVideoJson.optString("lastPlayedId");
                        // Resumes the last played episode at its saved time; when that id is not
                        // in the list (-2), play starts from the first episode at 0.
                        epIdx = indexOfEpisode(episodes, lastPlayedId);
                        startTime = lastVideoJson.optInt("lastPlayedTime", 0);
                        if (epIdx == -2) {  // Not found in episodes
                            epIdx = 0;
                            startTime = 0;
                        }
                        else if (order == 1 && epIdx != 0) {
                            // For order 1, a saved later episode is overridden while the first
                            // episode is still unplayed, e.g. saved index 3 becomes index 0 at
                            // time 0.
                            String firstEpisodeId = episodes.get(0).episodeId;
                            if (!PlaybackHistory.isPlayed(context, chanId, firstEpisodeId)) {
                                // Not watch first episode yet
                                if (epIdx != 0) {
                                    startTime = 0;
                                    epIdx = 0;
                                }
                            }
                        }
                    }

                    // Marking the play as a click makes playVideo2 cue this first video instead of
                    // loading it.
                    episodesAvailable = true;
                    playByClick = true;
                    playVideo2(episodes.get(epIdx), startTime);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseBody, throwable);
                    // Any failed request only shows the connection error; the loading overlay
                    // stays up.
                    mErrorConnectionFailTextView.setVisibility(View.VISIBLE);
                }
            });
        }

        else if (type.equals("webChannel")) {
            // Show webFragment
            stopPlayback();

            // A web channel stops the player and, once MainPage reports web channels ready, shows
            // a new WebFragment for the channel id in place of the page.
            MainPage mainPage = (MainPage) context;
            if (!mainPage.webChannelReady)
                return;

            if (mainPage.webController.loaded)
                mainPage.webController.stop();
            mainPage.pageType = 4;
            mainPage.webFragment = WebFragment.newInstance(id);
            mainPage.showFragment(mainPage.webFragment, true, true);
        }
    }


    public final void playVideo2(Video video, int startTime) {
        // Returns silently when play is disabled or the player is inactive.
        if (!canPlay)
            return;
        if (!playerActive)
            return;

        // The video and start time are stored before the ready check, so a deferred call can be
        // replayed from these fields later.
        playingVideo = video;
        pendingStartTime = startTime;
        if (!playerReady) {
            pendingPlay = true;
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("f", video.youtubeId);
        params.put("source", "youtube");
        Analytics.logEvent("action:videos_played", params);

        // Avoids resetting the overlay when the caller has already shown it.
        if (!loading)
            showLoading("");
        mVideoNameTextView.setText(playingVideo.title);
        mFullScreenVideoNameTextView.setText(playingVideo.title);
        try {
            JSONObject json = new JSONObject();
            json.put("id", playingVideo.youtubeId);
            json.put("startTime", startTime);
            json.put("isPlayByClick", playByClick);
            sendCommand("playVideo", json);
            // playByClick is cleared only after the command was built without a JSON error.
            playByClick = false;
        }
        catch (JSONException e) {e.printStackTrace();}
    }


    public final void playPrevChannel() {
        if (currentChannel == null)
            return;
        if (channels.size() == 0)
            return;
        if (currentChannel.type.equals("webChannel")) {
            MainPage mainPage = (MainPage) context;
            mainPage.resetWebChannel();
        }

        // A missing channel (-2) or missing id (-1) restarts at index 0; otherwise it steps back
        // with wrap, e.g. index 0 of 5 becomes (-1 + 5) % 5 = 4.
        int idx = indexOfChannel(channels, currentChannel.id);
        if (idx < 0)
            idx = 0;
        else
            idx = (--idx + channels.size()) % channels.size();
        Channel prevChannel = channels.get(idx);
        // Full screen is not used for web channels, so the layout returns to normal before
        // switching.
        if (prevChannel.type.equals("webChannel") && fullScreen) {
            // Not allow go into fullScreen with webChannel type
            setNormal();
        }
        playChannel(prevChannel);
    }


    public final void playNextChannel() {
        if (currentChannel == null)
            return;
        if (channels.size() == 0)
            return;
        if (currentChannel.type.equals("webChannel")) {
            MainPage mainPage = (MainPage) context;
            mainPage.resetWebChannel();
        }

        // Steps forward with wrap, e.g. index 4 of 5 becomes 0; a channel not in the list starts
        // at index 0.
        int idx = indexOfChannel(channels, currentChannel.id);
        if (idx < 0)
            idx = 0;
        else
            idx = (++idx) % channels.size();
        Channel nextChannel = channels.get(idx);
        if (nextChannel.type.equals("webChannel") && fullScreen) {
            setNormal();
        }
        playChannel(nextChannel);
    }


    public final void playNextVideo() {
        // Without episodes, a channel or a current video nothing can follow, so an error is shown
        // and the next channel plays.
        if (episodes.size() == 0 || currentChannel == null || playingVideo == null) {
            ViewUtils.showToast(context, context.getString(R.string.error_cant_play), Toast.LENGTH_SHORT);
            playNextChannel();
            return;
        }

        // A current video not found in the list leaves playback as it is.
        int idx = indexOfEpisode(episodes, playingVideo.episodeId);
        if (idx < 0)
            return;

        int order = currentChannel.order;
        // Order 0 plays the next episode and wraps to the first after the last.
        if (order == 0) {
            idx = (idx + 1) % episodes.size();
        }
        else if (order == 1) {
            // Order 1 returns to the first episode until it has been played, then plays the next
            // unplayed episode after the current one.
            String firstEpisodeId = episodes.get(0).episodeId;
            if (!PlaybackHistory.isPlayed(context, currentChannel.id, firstEpisodeId)) {
                // Not watch first episode yet
                idx = 0;
            } else {
                // Skip episodes that were already played
                int nextIdx = (idx + 1) % episodes.size();
                // E.g. with 4 episodes, current 1 and episode 2 already played, the scan stops at
                // 3; if every other episode was played, the scan comes back to 1 and then moves on
                // to 2.
                while (nextIdx != idx && PlaybackHistory.isPlayed(context, currentChannel.id, episodes.get(nextIdx).episodeId))
                    nextIdx = (nextIdx + 1) % episodes.size();
                if (nextIdx == idx)
                    nextIdx = (nextIdx + 1) % episodes.size();
                idx = nextIdx;
            }
        }
        playVideo2(episodes.get(idx), 0);
    }


    // Video controls
    public final void pauseVideo2() {
        // Only sets the play icon and sends pause; the playing flag is left unchanged.
        ViewUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_play_arrow);
        sendCommand("pause", null);
    }


    public void setVideoShowing(boolean visible) {
        // Showing fades the pause button and time row back in; hiding removes them and resets the
        // play state and caption selection, so onCaptionsLoaded can pick a track again for the
        // next video.
        if (visible && !videoShowing) {
            videoShowing = true;
            ViewUtils.animateAlpha(mPauseImageView, 300, 0, 1);
            ViewUtils.animateAlpha(mTimeRelativeLayout, 300, 0, 1);
        }
        else if (!visible && videoShowing) {
            videoShowing = false;
            mPauseImageView.setVisibility(View.GONE);
            mTimeRelativeLayout.setVisibility(View.GONE);
            playing = false;
            ViewUtils.setIcon(mPauseImageView, GoogleMaterial.Icon.gmd_play_arrow);
            captionIndex = -1;
            mCaptionImageView.setVisibility(GONE);
        }
    }


    final void setFavoriteImageView(boolean isFavorite) {
        // Filled yellow star for a favorite, white outline otherwise.
        if (isFavorite) {
            ViewUtils.setIconColor(mFavoriteImageView, context.getResources().getColor(R.color.freetv_yellow));
            ViewUtils.setIcon(mFavoriteImageView, GoogleMaterial.Icon.gmd_star);
        }
        else {
            ViewUtils.setIconColor(mFavoriteImageView, context.getResources().getColor(R.color.white));
            ViewUtils.setIcon(mFavoriteImageView, GoogleMaterial.Icon.gmd_star_border);
        }
    }


    // Other functions
    static int indexOfEpisode(List<Video> videos, String episodeId) {
        // Return -1 if episodeId is null
        // Return -2 if not found
        if (episodeId == null)
            return -1;
        // Linear scan that returns the first match; callers treat both negative results as not
        // found.
        for (int i = 0; i < videos.size(); i++) {
            if (episodeId.equals(videos.get(i).episodeId))
                return i;
        }
        return -2;
    }


    /**
     * Same contract as indexOfEpisode, matching on channel id.
     */
    public static int indexOfChannel(List<Channel> channels, String channelId) {
        // Return -1 if channelId is null
        // Return -2 if not found
        if (channelId == null)
            return -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channelId.equals(channels.get(i).id))
                return i;
        }
        return -2;
    }


    /**
     * Replaces the caption list from a JSON array of name and code entries, where null counts as
     * an empty array; an empty array changes no button state.
     */
    public final void onCaptionsLoaded(String result) {
        try {
            JSONArray options;
            if (result == null)
                options = new JSONArray();
            else
                options = new JSONArray(result);

            // Remove old captions
            captionNames.clear();
            captionCodes.clear();

            if (options.length() == 0) {
                // No caption
            } else {
                // The caption button is shown, and the names and codes are filled in matching
                // order.
                mCaptionImageView.setVisibility(View.VISIBLE);

                // Get names and codes
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    String name = option.optString("name", "");
                    String code = option.optString("code", "");
                    captionNames.add(name);
                    captionCodes.add(code);
                }

                // Check if auto load captions
                if (captionEnabled && captionIndex == -1) {
                    // Get phone language and find the suitable caption
                    String phoneLanguage = Locale.getDefault().getLanguage();
                    // When captions are wanted and none is chosen, a code containing the phone
                    // language wins, then one containing "en", then the first track; e.g. language
                    // "fr" with codes "en" and "fr-CA" picks index 1.
                    phoneLanguage = phoneLanguage.toLowerCase(Locale.getDefault());

                    // Use phone language
                    for (int i = 0; i < captionCodes.size(); i++) {
                        String code = captionCodes.get(i);
                        if (code.contains(phoneLanguage)) {
                            setCaption(i);
                            return;
                        }
                    }

                    // Use English as fallback
                    for (int i = 0; i < captionCodes.size(); i++) {
                        String code = captionCodes.get(i);
                        if (code.contains("en")) {
                            setCaption(i);
                            return;
                        }
                    }

                    // Just set first caption in options
                    setCaption(0);
                    return;
                }

                // Keep old captionIndex
                if (!captionEnabled)
                    setCaption(-1);
            }

        } catch (JSONException e) {
            // A malformed array hides the button; the lists may hold the entries read before the
            // error.
            e.printStackTrace();
            mCaptionImageView.setVisibility(View.GONE);
        }
    }


    public void setCaption(int index) {
        // Index -1 turns captions off and sends an empty code; any other index must be a valid
        // captionCodes position, and an out-of-range one throws before any command is sent.
        try {
            JSONObject json = new JSONObject();
            if (index == -1) {
                captionEnabled = false;
                captionIndex = index;
                ViewUtils.setIconColor(mCaptionImageView, getResources().getColor(R.color.white));
                json.put("code", "");
            }
            else {
                captionEnabled = true;
                captionIndex = index;
                ViewUtils.setIconColor(mCaptionImageView, getResources().getColor(R.color.freetv_blue));
                json.put("code", captionCodes.get(index));
            }
            sendCommand("setCaption", json);

        } catch (JSONException e) {
            // On a JSON error the state falls back to captions off.
            e.printStackTrace();
            captionEnabled = false;
            captionIndex = -1;
            ViewUtils.setIconColor(mCaptionImageView, getResources().getColor(R.color.white));
        }
    }


    public final void sendCommand(String action, JSONObject options) {
        // Rebuilds the player view when none exists, so commands after creation always have a
        // target.
        if (youTubePlayer == null)
            createPlayer();

        // Commands are ignored unless playerState is 0.
        if (playerState == 0) {
            // While a cast session is connected, each command becomes a JavaScript string sent to
            // the cast target; nothing is sent while the target is null or when the action is not
            // recognised.
            if (castHelper != null && castHelper.isCastConnected()) {
                // Send to Chromecast
                if (castHelper.target != null) {
                    String cmd = "";
                    if (action.equals("playVideo")) {
                        String id = options.optString("id", "");
                        int startTime = options.optInt("startTime", 0);
                        // A click start cues the video, while automatic advances load it and start
                        // playing.
                        if (options.optBoolean("isPlayByClick", false))
                            cmd = "javascript:cueVideoById(" + jsString(id) + "," + String.valueOf(startTime) + ")";
                        else
                            cmd = "javascript:loadVideoById(" + jsString(id) + "," + String.valueOf(startTime) + ")";

                    } else if (action.equals("setQuality")) {
                        if (options.optBoolean("isHD", false)) {
                            int resolution = options.optInt("resolution", 0);
                            cmd = "javascript:setQuality(" + resolution + ", true)";
                        } else
                            cmd = "javascript:setQuality(" + options.optInt("resolution", 0) + ", false)";

                    } else if (action.equals("seekTo"))
                        cmd = "javascript:seekTo(" + options.optInt("time", 0) + ")";

                    else if (action.equals("play"))
                        cmd = "javascript:playVideo()";

                    else if (action.equals("pause"))
                        cmd = "javascript:pauseVideo()";

                    else if (action.equals("getCaptionOption")) {
                        cmd = "javascript:getCaptionOption()";

                    } else if (action.equals("setCaption")) {
                        String code = options.optString("code", "");
                        if (code.equals(""))
                            cmd = "javascript: setCaption(false, null)";
                        else
                            cmd = "javascript: setCaption(true, " + jsString(code) + ")";
                    }

                    // Send errors are printed and dropped, so a failed message leaves local state
                    // as the caller set it.
                    try {
                        if (!cmd.equals(""))
                            castHelper.messenger.sendMessage(castHelper.target.id, cmd);
                    }
                    catch (Exception e) {e.printStackTrace();}
                }
            }

            else {
                // YoutubePlayer
                YouTubePlayer player = youTubePlayer;
                // Locally the command is run by loading a javascript: URL into the player; options
                // must be non-null for playVideo, setQuality, seekTo and setCaption, while play
                // and pause accept null.
                if (action.equals("playVideo")) {
                    String id = options.optString("id", "");
                    int startTime = options.optInt("startTime", 0);
                    if (options.optBoolean("isPlayByClick", false)) {
                        // Cueing uses the player's clean user agent and loading or quality changes
                        // use its normal one, so the agent is set before the call.
                        player.getSettings().setUserAgentString(player.cleanUserAgent);
                        player.loadUrl("javascript:cueVideoById(" + jsString(id) + "," + String.valueOf(startTime) + ")");
                    } else {
                        player.getSettings().setUserAgentString(player.userAgent);
                        player.loadUrl("javascript:loadVideoById(" + jsString(id) + "," + String.valueOf(startTime) + ")");
                    }

                } else if (action.equals("setQuality")) {
                    player.getSettings().setUserAgentString(player.userAgent);
                    if (options.optBoolean("isHD", false)) {
                        player.loadUrl("javascript:setQuality(" + options.optInt("resolution", 0) + ", true)");
                    }
                    else {
                        player.loadUrl("javascript:setQuality(" + options.optInt("resolution", 0) + ", false)");
                    }

                } else if (action.equals("seekTo"))
                    player.loadUrl("javascript:seekTo(" + options.optInt("time", 0) + ")");

                else if (action.equals("play"))
                    player.loadUrl("javascript:playVideo()");
                else if (action.equals("pause")) {
                    player.loadUrl("javascript:pauseVideo()");
                }

                else if (action.equals("setCaption")) {
                    String code = options.optString("code", "");
                    if (code.equals(""))
                        player.loadUrl("javascript: setCaption(false, null)");
                    else
                        player.loadUrl("javascript:setCaption(true, " + jsString(code) + ")");
                }

                else if (action.equals("reload")) {
                    // reload and checkConnection exist only on the local path, and
                    // getCaptionOption only on the cast path.
                    player.reloadPlayer();
                }
                else if (action.equals("checkConnection")) {
                    player.loadUrl("javascript:checkPlayerConnection()");
                }
            }
        }
    }


    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.')
                sb.append(c);
            else
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
        }
        sb.append('\'');
        return sb.toString();
    }


    private OnTouchListener scaleTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Undoes the scale about the view centre, e.g. width 1920 (centre 960), videoScale 0.8
            // and x 1000 give (1000 - 960) / 0.8 + 960 = 1010.
            float x = event.getX();
            float y = event.getY();
            int winXCenter = view.getWidth() / 2;
            int winYCenter = view.getHeight() / 2;
            event.setLocation((x - winXCenter) / videoScale + winXCenter, (y - winYCenter) / videoScale + winYCenter);
            // Returning false lets the web view handle the adjusted event.
            return false;
        }
    };


    public final void showControls() {
        // Fades the bars in over 300 ms and, in full screen, shrinks the video to leave room for
        // them.
        if (castHelper != null)
            castHelper.updateMediaRoute();
        if (fullScreen) {
            youTubePlayer.setOnTouchListener(scaleTouchListener);
            ViewUtils.animateScale(youTubePlayer, 300, 1, videoScale, 1, videoScale);
            ViewUtils.animateAlpha(mFullScreenChannelController, 300, 0, 1);
        }
        ViewUtils.animateAlpha(mTopPanel, 300, 0, 1);
        ViewUtils.animateAlpha(mBottomPanel, 300, 0, 1);

        // Removing before posting keeps a single progress loop running however often the controls
        // are shown.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
        controlsVisible = true;
    }


    public final void showControlsInstant() {
        // Same as showControls but with no fade: the bars appear at full opacity and the scale is
        // applied with zero duration.
        if (castHelper != null)
            castHelper.updateMediaRoute();

        if (fullScreen) {
            youTubePlayer.setOnTouchListener(scaleTouchListener);
            ViewUtils.animateScale(youTubePlayer, 0, videoScale, videoScale, videoScale, videoScale);
            mFullScreenChannelController.setVisibility(View.VISIBLE);
            mFullScreenChannelController.setAlpha(1);
        }

        mTopPanel.setVisibility(View.VISIBLE);
        mTopPanel.setAlpha(1);
        mBottomPanel.setVisibility(View.VISIBLE);
        mBottomPanel.setAlpha(1);

        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
        controlsVisible = true;
    }


    Handler progressHandler = new Handler();
    /**
     * Every 100 ms refreshes the time labels and seek bar from currentPosition and duration, e.g.
     * 150 of 600 sets progress 100 * 150 / 600 = 25; live channels and a zero duration show LIVE
     * with the bar full and disabled.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentChannel != null) {
                if (!currentChannel.isLive() && duration != 0) {
                    String elapse = ViewUtils.formatTime(currentPosition);
                    String remain = "-" + ViewUtils.formatTime(duration - currentPosition);
                    mTimeElapsedTextView.setText(elapse);
                    mTimeRemainTextView.setText(remain);
                    mTimeRemainTextView.setVisibility(View.VISIBLE);
                    mTimeSeekBar.setProgress(100 * currentPosition / duration);
                    mTimeSeekBar.setEnabled(true);
                } else {
                    mTimeElapsedTextView.setText("LIVE");
                    mTimeRemainTextView.setVisibility(View.GONE);
                    mTimeSeekBar.setProgress(100);
                    mTimeSeekBar.setEnabled(false);
                }
            }

            // Reschedules itself even when no channel is set, so it runs until its callbacks are
            // removed.
            progressHandler.postDelayed(this, 100);
        }
    };


    private WebViewClient playerWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Internal URLs load in the player; any other link brings the controls back, is opened
            // through MainPage, and returning true stops the web view from navigating.
            if (ViewUtils.isInternalUrl(context, url))
                return false;
            else {
                showControlsInstant();
                MainPage mainPage = (MainPage) context;
                mainPage.openUrl(url);
                return true;
            }
        }
    };

    Handler hideHandler = new Handler();
    /**
     * Posted to hide the loading overlay after a delay; showLoading and hideLoading remove it so
     * an old hide cannot close a newer overlay.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Hide loading
            hideLoading();
        }
    };

    private void cancelHideCallbacks() {
        hideHandler.removeCallbacks(hideRunnable);
    }


    /**
     * Loading handler
     */
    final void hideLoading() {
        // Fades the overlay out over 500 ms and clears loading, so the next playVideo2 shows it
        // again.
        cancelHideCallbacks();
        ViewUtils.animateAlpha(mLoadingRelativeLayout, 500, 1, 0);
        loading = false;
    }


    public final void showLoading(String channel) {
        // Cancels any queued hide, shows the overlay at full opacity with the given text, hides
        // the video controls and shows the bars instantly.
        cancelHideCallbacks();

        mLoadingTextView.setText(channel);
        mLoadingRelativeLayout.setVisibility(View.VISIBLE);
        mLoadingRelativeLayout.setAlpha(1);
        loading = true;
        setVideoShowing(false);
        showControlsInstant();

        // With a channel set, titles show placeholders until playVideo2 sets the real video title,
        // and the star reflects the stored favorite state.
        if (currentChannel != null) {
            // Fill texts
            mVideoNameTextView.setText("...");
            mChannelNameTextView.setText(currentChannel.name);
            mFullScreenVideoNameTextView.setText("...");
            mFullScreenChannelNameTextView.setText(currentChannel.name);

            // Set favorite image
            setFavoriteImageView(FavoritesStore.isFavorite(context, currentChannel));
        }
    }


    public void setChannelList(List<Channel> channels, String name) {
        // Prev and next now step through this list; the name is shown in the normal-layout channel
        // bar.
        this.channels = channels;
        mChannelTextView.setText(name);
        channelListName = name;
    }


    public Video getPlayingVideo() {
        return playingVideo;
    }


    public Channel getPlayingChannel() {
        return currentChannel;
    }


    public String getChannelListName() {
        return channelListName;
    }


    public void setIsPlayerReady(boolean isReady) {
        // Only records readiness; playing a deferred video is left to the caller.
        playerReady = isReady;
    }


    public final boolean isActive() {
        // Requires both a current channel and an active player, so a web channel kept after
        // stopPlayback does not count.
        return currentChannel != null && playerActive;
    }
}
