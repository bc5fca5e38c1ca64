/*
 * Shows a scrolling feed of FeedItem rows in a ListView and keeps it loaded, paged, refreshed and
 * measured. The feed source lives in the shared TabTrace state, which applyVectorInfo and the
 * setters fill in. Remote sources are fetched through ApiClient with this fragment as the
 * receiver, and recentPlays and favorites are read from the local store and passed to
 * onItemsLoaded. A refresh that is asked for while the page is hidden, paused, detached or covered
 * by playing content only sets a flag, and a later show, resume or viewing-finished event runs it.
 * When scrolling stops, the finish listener may start an inline YouTube preview on the first fully
 * visible card. The bottom edge of the list loads the next page, and an item listener collects
 * card views, clicks and impressions for the analytics reports.
 */
package live.free.tv.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.ImageScrollListener;
import live.free.tv.classes.Show;
import live.free.tv.classes.TabTrace;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.items.CenterImageItem;
import live.free.tv.items.CenterTextItem;
import live.free.tv.items.DividerItem;
import live.free.tv.items.EmptyItem;
import live.free.tv.items.FeedItem;
import live.free.tv.items.ItemListAdapter;
import live.free.tv.items.PostItem;
import live.free.tv.items.VectorCard;
import live.free.tv.items.VectorItemCard;
import live.free.tv.player.PlayerContainer;
import live.free.tv.push.PushManager;
import live.free.tv.push.PushNotification;
import live.free.tv.services.events.ChannelUpdateEvent;
import live.free.tv.services.events.ConnectionEvent;
import live.free.tv.services.events.DataChangedEvent;
import live.free.tv.services.events.ListUpdateEvent;
import live.free.tv.services.events.ViewingFinishedEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw server and local rows are kept in items, and the adapter is given an expanded copy built by
 * expandClientItems. This means every change to items must go through updateAdapter or
 * notifyAction to become visible.
 */
public class VectorFragment extends ActionFragment {
    /**
     * Raw rows before client-local expansion. The list is synchronized because the related-videos
     * callback inserts into it as well as the load and refresh paths.
     */
    protected List<FeedItem> items = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set whenever the page becomes visible. reportPageView uses it to log the viewing duration in
     * seconds.
     */
    protected long viewStartTime = 0;
    /**
     * Reset when the page is shown, on resume and on each refresh. reportViewedItems measures its
     * "time" field from this value.
     */
    private long refreshTime = 0;
    protected boolean resumed = false;
    protected boolean hidden = false;
    /**
     * Set by refresh just before a load is issued, and cleared by onItemsLoaded or setRefreshing.
     * While it is set, further refresh calls are skipped.
     */
    protected boolean refreshing = false;
    /**
     * Set by refreshAfterResume for home vectors. onResume consumes it with a clearing refresh.
     */
    protected boolean refreshOnResume = false;
    /**
     * Deferred non-clearing refresh. It is set when refresh runs while the fragment is hidden, not
     * resumed or not added, and it runs on the next show or resume.
     */
    protected boolean refreshOnShown = false;
    /**
     * Deferred clearing refresh, with the same trigger as refreshOnShown but requested with
     * shouldClear true. refreshOnShown is checked first, so it wins when both are set.
     */
    protected boolean forceRefreshOnShown = false;
    /**
     * Set when a refresh arrives while AppPrefs reports the user is viewing content.
     * ViewingFinishedEvent replays it.
     */
    protected boolean refreshAfterViewing = false;
    /**
     * Clearing variant of refreshAfterViewing. The ViewingFinishedEvent handler checks it before
     * the non-clearing flag.
     */
    protected boolean forceRefreshAfterViewing = false;
    /**
     * Holds the feed source JSON, tab names, launch id, storage key and extra trace JSON. Loading,
     * paging and every analytics report read from it.
     */
    protected TabTrace state = new TabTrace();

    /**
     * Timestamp read from storage under state.key at refresh time. Posts whose "created" value is
     * at or after it are marked unread.
     */
    private long latestPostTime = 0;
    /**
     * While true, onItemsLoaded compares posts with latestPostTime. Once a page ends without an
     * unread post it turns false, and later pages mark all posts read.
     */
    private boolean filterPosts = true;

    /**
     * Adapter index of the card whose preview was last started. The scroll-to-next runnable uses
     * it so the finished card is not chosen again.
     */
    private int autoplayPosition = -1;
    /**
     * Set just before the list smooth-scrolls to the next preview. For one pass of the finish
     * listener it makes autoplayPosition ineligible, so a still fully visible finished card is not
     * replayed.
     */
    private boolean autoplayPending = false;

    /**
     * Zero-based index of the last loaded page. Paging requests offset 30 * pageIndex, while a
     * non-clearing refresh reloads all pages at once with limit 30 * (pageIndex + 1) and offset 0.
     */
    private int pageIndex = 0;
    /**
     * Turned false when a page comes back empty or the list does not fill the screen. After that
     * the bottom edge stops requesting pages until a clearing refresh sets it back to true.
     */
    protected boolean hasMore = true;
    protected String pageTag = "";
    /**
     * Created on the thread that builds the fragment. It holds at most one pending delayed
     * refresh, because refresh clears all its callbacks before posting a new one.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = VectorFragment.this::refreshAfterResume;
    /**
     * Number of related-video fetches still allowed. refresh resets it from feed settings and each
     * successful fetch lowers it by one, so at 0 clicks no longer fetch related items.
     */
    int relatedLimit = 10;
    /**
     * Card info keyed by cardIndex, capped at 50 entries by the listener. It is reported by
     * reportViewedItems and replaced by an empty object on every refresh.
     */
    private JSONObject viewedItems = new JSONObject();
    /**
     * Card info for clicked cards keyed by cardIndex, capped at 30 entries. It is reported
     * alongside viewedItems.
     */
    private JSONObject clickedItems = new JSONObject();
    /**
     * Serialized onImpression arrays that were already logged, so a row that is rebound while
     * scrolling does not log the same impression twice. refresh clears it.
     */
    private Set<String> trackedImpressions = new ArraySet<>();

    /**
     * Installed as the adapter listener. Binding a row records the card view and logs impressions,
     * and clicking a card records the click and may insert related videos below the visible rows.
     */
    private final FeedItem.ItemListener impressionListener = new FeedItem.ItemListener() {
        private final int viewedLimit = 50;
        private final int clickedLimit = 30;

        @Override
        public void onItemBound(JSONObject itemData) {
            // Only rows of type "card" are recorded as viewed, but impression tracing below
            // applies to every bound row that carries a trace.
            if (itemData.optString("type").equals("card")) {
                // record viewed cards
                if (viewedItems.length() < viewedLimit && !viewedItems.has(itemData.optString("cardIndex"))) {
                    // Two separate try blocks fill the info object, so a card without action.play
                    // still records its feedSource fields, and a card without extra.feedSource
                    // still records channel and video.
                    JSONObject info = new JSONObject();
                    try {
                        JSONObject play = itemData.getJSONObject("action").getJSONObject("play");
                        info.put("channelId", play.optString("channel"));
                        info.put("videoRef", play.optString("video"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject feedSource = itemData.getJSONObject("extra").getJSONObject("feedSource");
                        info.put("source", feedSource.optString("source"));
                        JSONObject interest = feedSource.optJSONObject("interest");
                        // The interest fields are added only when feedSource has an "interest"
                        // object. Otherwise the entry holds just the channel, video and source.
                        if (interest != null) {
                            info.put("interestRef", interest.optString("ref"));
                            info.put("isFallback", interest.optBoolean("isFallback"));
                            info.put("isExtended", interest.optBoolean("isExtended"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        viewedItems.put(itemData.optString("cardIndex"), info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // track impressions
            JSONObject trace = itemData.optJSONObject("trace");
            if (trace != null) {
                // Only the "onImpression" array of the trace is logged here. Rows without it log
                // nothing.
                JSONArray impressions = trace.optJSONArray("onImpression");
                if (impressions != null) {
                    // The whole array string is the dedupe key, so two different rows with
                    // identical impression arrays are logged once until the next refresh.
                    String s = impressions.toString();
                    if (!trackedImpressions.contains(s)) {
                        trackedImpressions.add(s);
                        TvAnalytics.logEvents(context, impressions);
                    }
                }
            }
        }

        @Override
        public void onItemClicked(JSONObject itemData) {
            // Click tracking repeats the view tracking, using the lower limit of 30 and the
            // separate clickedItems map.
            if (itemData.optString("type").equals("card")) {
                // record clicked cards
                if (clickedItems.length() < clickedLimit && !clickedItems.has(itemData.optString("cardIndex"))) {
                    JSONObject info = new JSONObject();
                    try {
                        JSONObject play = itemData.getJSONObject("action").getJSONObject("play");
                        info.put("channelId", play.optString("channel"));
                        info.put("videoRef", play.optString("video"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject feedSource = itemData.getJSONObject("extra").getJSONObject("feedSource");
                        info.put("source", feedSource.optString("source"));
                        JSONObject interest = feedSource.optJSONObject("interest");
                        if (interest != null) {
                            info.put("interestRef", interest.optString("ref"));
                            info.put("isFallback", interest.optBoolean("isFallback"));
                            info.put("isExtended", interest.optBoolean("isExtended"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        clickedItems.put(itemData.optString("cardIndex"), info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // after click, fetch related items
                    if (relatedLimit > 0) {
                        // Only one related request runs at a time. A card clicked while a request
                        // is in flight gets no related items.
                        if (!relatedLoading) {
                            relatedLoading = true;
                            String cardName = "card";
                            ApiClient.fetchRelatedVideos(context, itemData, cardName, new ApiCallback(context) {
                                @Override
                                public void reportSuccess(Request request, Response response, String body) {
                                    // The limit is lowered only on success, so a failed request
                                    // does not use up a related fetch.
                                    relatedLimit--;
                                    super.reportSuccess(request, response, body);
                                    try {
                                        JSONObject object = new JSONObject(body);
                                        JSONObject getRelatedVideos = object.getJSONObject("getRelatedVideos");
                                        JSONArray items = getRelatedVideos.getJSONArray("items");

                                        // New items go right after the last visible position, and
                                        // only if that position is not the final row and holds a
                                        // VectorItemCard.
                                        int index = mListView.getLastVisiblePosition();
                                        if (index < VectorFragment.this.items.size() - 1 &&
                                                VectorFragment.this.items.get(index) instanceof VectorItemCard) {
                                            // Walking the response backwards while always
                                            // inserting at index + 1 keeps the server order. For
                                            // A, B, C, inserting C, then B, then A yields A, B, C
                                            // below the anchor.
                                            for (int i = items.length() - 1; i >= 0; i--) {
                                                JSONObject item = items.getJSONObject(i);
                                                // Only card-type items the adapter has not already
                                                // instant-played are inserted. Other types are
                                                // dropped.
                                                if (cardName.equals("card") &&
                                                        item.optString("type").equals("card") &&
                                                        !adapter.isInstantPlayed(item)) {
                                                    VectorFragment.this.items.add(index + 1, new VectorItemCard(VectorFragment.this.context, item));
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Rebuilds the adapter from items so the inserted cards
                                    // appear. relatedLoading is cleared only afterwards.
                                    notifyAction();
                                    relatedLoading = false;
                                }

                                @Override
                                public void reportFailure(Request request, Response response, String body, Throwable throwable) {
                                    super.reportFailure(request, response, body, throwable);
                                    // Resets the in-flight flag so a later click can try again.
                                    // relatedLimit stays unchanged.
                                    relatedLoading = false;
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Guards the related-videos request, which impressionListener starts. Each callback clears it.
     */
    boolean relatedLoading = false;

    /**
     * Codes passed to showMessage. stateError and stateNoConnection are also stored as the tag of
     * mMessageTextView, and onResume reads that tag to detect the no-connection banner.
     */
    public static int stateEmpty = 1;
    public static int stateError = 2;
    public static int stateNoConnection = 3;

    @BindView(R.id.fragment_vector_header_ll) public LinearLayout mHeaderLinearLayout;
    @BindView(R.id.fragment_vector_empty_tv) View mEmptyViewForListView;
    @BindView(R.id.fragment_vector_srl) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.fragment_vector_lv) ListView mListView;
    @BindView(R.id.fragment_vector_message_tv) TextView mMessageTextView;
    @BindView(R.id.fragment_vector_message_button_tv) TextView mMessageButtonTextView;
    @BindView(R.id.fragment_vector_message_cl) ViewGroup mMessageViewGroup;

    /**
     * Created in setupAdapter during onCreateView. Its listener is set to impressionListener later
     * in the same method.
     */
    protected ItemListAdapter adapter;

    protected Context context;
    /**
     * Always inflated in setupContentView, even for recentPlays and favorites whose footer is
     * never added. This lets refresh and onItemsLoaded set its visibility without a null check.
     */
    protected View loadMoreFooter;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Later code casts this context to MainPage to reach the player container and the app bar.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Must come first, because it binds mListView and the other views that the rest of
        // onCreateView uses.
        View view = setupContentView(R.layout.fragment_vector, inflater, container);
        mListView.setEmptyView(mEmptyViewForListView);

        // The adapter has to exist before adapter.listener is assigned further down.
        setupAdapter();

        // The programList tab gets a header whose button opens an hour picker.
        if (state.tab.equals("programList")) {
            View timeButtonHeader = View.inflate(context, R.layout.select_time_button_header, null);

            List<Pair<String, String>> times = new ArrayList<>();
            // Builds 24 labels from "00:00" to "23:00". Hours below 10 get a leading zero, so 5
            // becomes "05:00" and 14 becomes "14:00".
            for (int i = 0; i < 24; i++) {
                Pair<String, String> item;
                if (i < 10) {
                    item = Pair.create("0" + String.valueOf(i) + ":00", "item");
                } else {
                    item = Pair.create(String.valueOf(i) + ":00", "item");
                }
                times.add(item);
            }
            timeButtonHeader.findViewById(R.id.select_time_rl).setOnClickListener(v -> showTimeDialog(times, v));

            // Clearing first means a recreated view replaces the header instead of stacking a
            // second copy.
            mHeaderLinearLayout.removeAllViews();
            mHeaderLinearLayout.addView(timeButtonHeader);
        }

        // Called each time scrolling stops. It checks the player state, orientation, preview
        // setting and network mode, then starts a muted or unmuted YouTube preview inside the
        // first fully visible eligible card.
        finishListener = new FinishListener() {
            @Override
            public void onFinish() {
                // With no player container there is nothing to play into, so the listener stops
                // here.
                if (((MainPage) context).playerContainer == null) {
                    return;
                }

                int autoplayState = ((MainPage) context).playerContainer.getAutoplayState();
                // A preview may start only when the player is closed or the autoplay is paused,
                // and never while a fullscreen view opened from autoplay is showing.
                if ((!((MainPage) context).playerContainer.opened || autoplayState == PlayerContainer.STATE_AUTOPLAY_PAUSED)
                        && autoplayState != PlayerContainer.STATE_FULLSCREEN_FROM_AUTOPLAY) {

                    // check orientation
                    int orientation = AppUtils.getOrientation(context);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        return;
                    }

                    // check settings
                    try {
                        // If the config has no previewPlayEnable key, getBoolean throws, the
                        // exception is caught and the checks continue. Only an explicit false
                        // disables previews.
                        JSONObject autoplay = AppPrefs.getAutoplayConfig(context);
                        if (!autoplay.getBoolean("previewPlayEnable")) {
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // check network states: 1 never autoplays, 2 autoplays on Wi-Fi only
                    int autoPlayMode = AppPrefs.getAutoPlayMode(context);
                    if (autoPlayMode == 1) {
                        return;
                    }
                    if (autoPlayMode == 2) {
                        ConnectivityManager cm =
                                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                            return;
                        }
                    }

                    ((MainPage) context).playerContainer.stopAutoplay();

                    // find view
                    int first = mListView.getFirstVisiblePosition();

                    // find view to autoplay
                    List<FeedItem> items = adapter.items;
                    View playerSpot = null;
                    int playerSpotIndex = 0;
                    // The search scans visible children top to bottom and takes the first
                    // VectorItemCard that the player reports as fully visible. It skips the
                    // pending position and cards that are showing an ad.
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        int itemIndex = first + i;
                        if (itemIndex < items.size()) {
                            if (autoplayPending && itemIndex == autoplayPosition) {
                                continue;
                            }

                            FeedItem item = items.get(itemIndex);
                            if (item instanceof VectorCard) {
                                if (((VectorCard) item).adShown) {
                                    continue;
                                }
                            }

                            if (item instanceof VectorItemCard) {
                                View itemView = mListView.getChildAt(i);

                                RelativeLayout autoplayLayout = (RelativeLayout) itemView.findViewById(R.id.vectoritem_card_autoplay_rl);
                                int r = ((MainPage) context).playerContainer.getAutoplayVisibility(itemView, autoplayLayout, itemIndex);

                                if (r == PlayerContainer.VISIBILITY_FULL) {
                                    playerSpot = itemView;
                                    playerSpotIndex = i;
                                    // first is reused to hold the chosen item's adapter index, and
                                    // playerSpotIndex holds its child index.
                                    first = itemIndex;
                                    break;
                                }
                            }
                        }
                    }

                    // reset scroll flag
                    autoplayPending = false;

                    // When no card was fully visible, nothing starts. The earlier stopAutoplay
                    // still applies.
                    if (playerSpot != null) {
                        FeedItem item = items.get(first);
                        try {
                            // The item data is copied through a string round trip, so the
                            // previewData reads below work on a separate object.
                            JSONObject previewData = new JSONObject(item.getData().toString());
                            JSONObject previewPlay = previewData.getJSONObject("action").getJSONObject("previewPlay");
                            String source = previewPlay.optString("source");
                            String ref = previewPlay.optString("ref");

                            // Only a YouTube preview with a non-empty ref is played. Any other
                            // card falls through and nothing plays.
                            if (source.equals("youtube") && !ref.equals("")) {
                                ContentItem.TraceInfo info = new ContentItem.TraceInfo();
                                info.launch = "list";
                                TabTrace trace = ((MainPage) context).getCurrentTabTrace();
                                if (trace != null) {
                                    info.from = trace.tab;
                                    info.tab = trace.tab;
                                    info.tabPage = trace.tabPage;
                                }
                                // The feed source is taken from the top level of the data when
                                // present, otherwise from extra.feedSource.
                                info.feedSource = previewData.optJSONObject("feedSource");
                                if (info.feedSource == null) {
                                    if (previewData.optJSONObject("extra") != null) {
                                        info.feedSource = previewData.optJSONObject("extra").optJSONObject("feedSource");
                                    }
                                }

                                // bind data
                                ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo(info.toString());
                                View itemView = mListView.getChildAt(playerSpotIndex);
                                RelativeLayout autoplayLayout = (RelativeLayout) itemView.findViewById(R.id.vectoritem_card_autoplay_rl);

                                // The search for the next preview starts just after the card that
                                // is about to play.
                                final int nextPosition = first + 1;

                                autoplayPosition = first;

                                // setup scroll runnable
                                Runnable scrollToNextPreview = new Runnable() {
                                    @Override
                                    public void run() {
                                        List<FeedItem> items = adapter.items;

                                        for (int i = nextPosition; i < items.size(); i++) {
                                            if (items.get(i) instanceof VectorItemCard) {
                                                try {
                                                    JSONObject data = new JSONObject(items.get(i).getData().toString());
                                                    JSONObject action = data.getJSONObject("action");
                                                    JSONObject previewPlay = action.getJSONObject("previewPlay");
                                                    String source = previewPlay.optString("source");
                                                    String ref = previewPlay.optString("ref");

                                                    if (source.equals("youtube") && !ref.equals("")) {
                                                        autoplayPending = true;
                                                        mListView.smoothScrollToPosition(i);

                                                        return;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                };

                                // start playing preview
                                PlayerContainer player = ((MainPage) context).playerContainer;
                                // Captured now because autoplayPosition can change before the
                                // player reads it.
                                int position = autoplayPosition;
                                player.playingChannel = new Show(previewData);
                                // A blocked channel gets no preview, but the method still returns
                                // below.
                                if (!player.playingChannel.isBlocked(player.context)) {
                                    try {
                                        // The episode carries the preview source and ref together
                                        // with the channel's title and thumbnail.
                                        JSONObject episodeData = new JSONObject();
                                        episodeData.put("source",
                                                previewData.getJSONObject("action").getJSONObject("previewPlay").getString("source"));
                                        episodeData.put("ref",
                                                previewData.getJSONObject("action").getJSONObject("previewPlay").getString("ref"));
                                        episodeData.put("mainTitle", player.playingChannel.getTitle());
                                        episodeData.put("thumbnail", player.playingChannel.thumbnail);
                                        player.playingEpisode = new Episode(episodeData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // These fields tie the player to this card's views and index,
                                    // so it can draw into the card and report where the preview
                                    // ran.
                                    player.autoplayState = PlayerContainer.STATE_AUTOPLAYING;
                                    player.autoplayItemView = itemView;
                                    player.autoplayLayout = autoplayLayout;
                                    player.autoplayPosition = position;
                                    player.autoplayVolumeImageView = (ImageView) itemView.findViewById(R.id.vectoritem_card_autoplay_sound_iv);
                                    player.onAutoplayEnd = scrollToNextPreview;
                                    try {
                                        // The tracking ids come from action.play, not from
                                        // previewPlay. A card without them still plays, but with
                                        // ids left unset.
                                        player.autoplayChannelId = previewData.getJSONObject("action").getJSONObject("play").getString("channel");
                                        player.autoplayEpisodeId = previewData.getJSONObject("action").getJSONObject("play").getString("video");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Resets the player and hides its shrink button and toolbar,
                                    // because a preview shows only the video inside the card.
                                    player.reset();
                                    player.mShrinkImageView.setVisibility(View.GONE);
                                    player.mToolbarRelativeLayout.setVisibility(View.GONE);
                                    player.context.bindService(player.nowPlayingServiceIntent, player.serviceConnection, Context.BIND_AUTO_CREATE);
                                    player.playingChannel.mergeTrace(traceInfo);
                                    player.open();
                                    // Detaches the player layout from its current parent, if it
                                    // has one, before the preview takes it over.
                                    if (player.mPlayerRelativeLayout.getParent() != null) {
                                        ((ViewGroup) player.mPlayerRelativeLayout.getParent())
                                                .removeView(player.mPlayerRelativeLayout);
                                    }
                                    // Any failure while starting playback is caught by the outer
                                    // block, which shows the cannot-play error.
                                    try {
                                        player.startAutoplayTracking();
                                        player.setPlayerType(0);
                                        player.progressHandler.removeCallbacks(player.progressRunnable);
                                        player.progressHandler.post(player.progressRunnable);
                                        try {
                                            JSONObject params = new JSONObject();
                                            params.put("id", ref);
                                            params.put("startTime", 0);
                                            // Starts the preview from the beginning using the
                                            // YouTube ref as the id.
                                            player.sendCommand("playVideo", params);
                                            // Only a preview started while playerType is 0 is
                                            // saved to the local store.
                                            if (player.playerType == 0) {
                                                LocalDataStore.addRecentYoutubeVideo(player.context, ref, player.autoplayEpisodeId, player.autoplayChannelId);
                                            }
                                            // The icon and mute state follow the player-wide
                                            // soundOn flag, so the last choice carries over to the
                                            // next preview.
                                            if (player.soundOn) {
                                                AppUtils.applyIconState(player.autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_up);
                                                player.sendCommand("unMutePlayer", null);
                                            } else {
                                                AppUtils.applyIconState(player.autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_off);
                                                player.sendCommand("mutePlayer", null);
                                            }
                                            player.autoplayVolumeImageView.setVisibility(View.VISIBLE);
                                            // toggle preview sound
                                            player.autoplayVolumeImageView.setOnClickListener(soundView -> {
                                                // Flips the shared soundOn flag, then updates the
                                                // icon and sends the matching mute command.
                                                player.soundOn = !player.soundOn;
                                                if (player.soundOn) {
                                                    AppUtils.applyIconState(player.autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_up);
                                                    player.sendCommand("unMutePlayer", null);
                                                } else {
                                                    AppUtils.applyIconState(player.autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_off);
                                                    player.sendCommand("mutePlayer", null);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        player.showError(player.context.getString(R.string.error_cant_play_channel));
                                    }
                                }
                                // Returns after a YouTube preview is chosen, whether or not the
                                // channel was blocked.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Called when the list reaches its bottom edge. It requests the next page for remote
        // sources until hasMore is false.
        actionListener = new ActionListener() {
            @Override
            public void onAction() {
                if (hasMore) {
                    // load next page
                    if (state.vectorSource != null) {
                        // Local lists have no server pages to load.
                        if (state.from.equals("recentPlays") || state.from.equals("favorites")) {
                            return;
                        }

                        // The index is raised before the offset is computed. The first page after
                        // a clearing refresh requests offset 30 (or 80 for programList), and the
                        // third page with pageIndex 2 requests offset 60.
                        pageIndex++;
                        JSONObject data = state.vectorSource;
                        String type = data.optString("type");
                        if (type.equals("section")) {
                            String ref = data.optString("ref");
                            String vectorId = data.optString("vectorId");
                            ApiClient.loadSection(context, VectorFragment.this, ref, vectorId, 30, 30 * pageIndex);
                        } else if (type.equals("category")) {
                            String ref = data.optString("ref");
                            String vectorId = data.optString("vectorId");
                            ApiClient.loadCategory(context, VectorFragment.this, ref, vectorId, 30, 30 * pageIndex);
                        } else if (type.equals("vector")) {
                            String ref = data.optString("ref");
                            if (state.tab.equals("programList")) {
                                ApiClient.loadVector(context, VectorFragment.this, ref, 80, 80 * pageIndex);
                            } else {
                                ApiClient.loadVector(context, VectorFragment.this, ref, 30, 30 * pageIndex);
                            }
                        }
                    }
                }
            }
        };

        // From here on, every bound or clicked row feeds the view and click tracking.
        adapter.listener = impressionListener;

        try {
            if (state.vectorSource != null) {
                // setup announcements
                JSONObject announcement = state.vectorSource.getJSONObject("announcement");
                if (announcement != null) {
                    View announcementView = inflater.inflate(R.layout.announcement_view, null);
                    ConstraintLayout announcementLayout =  (ConstraintLayout) announcementView.findViewById(R.id.announcement_view_cl);
                    TextView tv =  (TextView) announcementView.findViewById(R.id.announcement_view_content_tv);
                    ImageView iv =  (ImageView) announcementView.findViewById(R.id.announcement_view_close_iv);

                    String content = announcement.optString("content");
                    long id = announcement.optLong("id");
                    boolean hideBottomMargin = announcement.optBoolean("hideBottomMargin");
                    // Closing removes the header and stores the id, and the isAnnouncementClosed
                    // check below uses that id to keep it hidden on later views.
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListView.removeHeaderView(announcementView);
                            AppPrefs.addClosedAnnouncementId(context, id);
                        }
                    });

                    tv.setText(content);
                    // When asked, the bottom margin is removed so the announcement sits flush
                    // against the first row.
                    if (hideBottomMargin) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) announcementLayout.getLayoutParams();
                        params.bottomMargin = 0;
                        announcementLayout.setLayoutParams(params);
                    }

                    // The header is added only if the user has not closed this announcement id
                    // before.
                    if (!AppPrefs.isAnnouncementClosed(context, id)) {
                        mListView.addHeaderView(announcementView);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        this.hidden = hidden;

        if (!this.hidden) {
            viewStartTime = System.currentTimeMillis();
            refreshTime = System.currentTimeMillis();
        }

        if (!this.hidden && resumed) {
            if (refreshOnShown) {
                new StringBuilder("@").append(state.launch).append("/onHiddenChanged - call refresh on shown");
                refresh(false);
            } else if (forceRefreshOnShown) {
                new StringBuilder("@").append(state.launch).append("/onHiddenChanged - call force refresh on shown");

                refresh(true);
            }
        }

        // Hiding the page stops any preview so it does not keep playing behind another tab.
        // isAdded guards the MainPage cast.
        if (this.hidden && isAdded()) {
            if (((MainPage) context).playerContainer != null) {
                ((MainPage) context).playerContainer.stopAutoplay();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Marks the fragment resumed first, so the refresh calls below are not deferred because of the
     * paused state.
     */
    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        if (!hidden) {
            viewStartTime = System.currentTimeMillis();
            refreshTime = System.currentTimeMillis();
        }


        // refresh if no data is loaded
        if (items.size() == 0) {
            new StringBuilder("@").append(state.launch).append("/onResume - call refresh because list is empty");
            // A refresh here is still deferred if the page is hidden.
            refresh(false);
        }

        // run a refresh that was requested while the page was not shown
        if (!hidden && resumed) {
            if (refreshOnShown) {
                new StringBuilder("@").append(state.launch).append("/onResume - call refresh on shown");
                refresh(false);
            } else if (forceRefreshOnShown) {
                new StringBuilder("@").append(state.launch).append("/onResume - call force refresh on shown");
                refresh(true);
            }
        }

        // Set by the delayed refresh for home vectors. It is always run as a clearing refresh.
        if (refreshOnResume) {
            new StringBuilder("@").append(state.launch).append("/onResume - call refresh on resume");
            refresh(true);
        }

        // refresh if pending network failure is cleared
        int messageTag = mMessageTextView.getTag() != null ? (int) mMessageTextView.getTag() : 0;
        boolean shouldRefresh = mMessageTextView.isShown() && (messageTag == stateNoConnection);

        // If AppUtils.isNetworkConnected() is false, the no-connection banner is shown. Otherwise a
        // clearing refresh runs only if that banner is the one currently visible.
        if (AppUtils.isNetworkConnected()) {
            if (shouldRefresh) {
                refresh(true);
            }
        } else {
            showMessage(stateNoConnection);
        }

        if (mListView != null) {
            mListView.scrollBy(0, 1);
        }
    }

    /**
     * resumed is cleared before anything else, so a refresh arriving after this point is deferred
     * to the next show or resume.
     */
    @Override
    public void onPause() {
        resumed = false;

        if (((MainPage) context).playerContainer != null) {
            ((MainPage) context).playerContainer.stopAutoplay();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Rebinds the rows so they are redrawn for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the layout, binds the views and wires the swipe refresh, scroll listeners and
     * footer. It must run before any view field is used.
     */
    public final View setupContentView(int layoutID, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutID, container, false);

        ButterKnife.bind(this, view);

        VectorFragment self = this;
        mSwipeRefreshLayout.setOnRefreshListener(() -> self.onSwipeRefresh());

        // Local lists turn off pull-to-refresh.
        if (state.from.equals("recentPlays") || state.from.equals("favorites")) {
            mSwipeRefreshLayout.setEnabled(false);
        }

        // Routes scroll stops to finishListener. The null check matters because onCreateView
        // assigns finishListener only after this method returns.
        ImageScrollListener.StopListener stopListener = new ImageScrollListener.StopListener() {
            @Override
            public void onStop() {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        };

        // Only onBottom does work here. It triggers paging through actionListener, which is also
        // assigned after this method returns.
        ImageScrollListener.EdgeListener edgeListener = new ImageScrollListener.EdgeListener() {
            @Override
            public void onTop() {
                if (actionListener != null) {
                    ActionListener listener = actionListener;
                }
            }

            @Override
            public void onBottom() {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        };

        ImageScrollListener imageScrollListener = new ImageScrollListener();
        imageScrollListener.stopListener = stopListener;
        imageScrollListener.edgeListener = edgeListener;
        mListView.setOnScrollListener(imageScrollListener);

        View footerView = LayoutInflater.from(context).inflate(R.layout.listview_load_more_footer, null);
        loadMoreFooter = footerView.findViewById(R.id.listview_load_more_footer);
        // Local lists get no load-more footer.
        if (!state.from.equals("recentPlays") && !state.from.equals("favorites")) {
            mListView.addFooterView(footerView);
        }

        return view;
    }

    /**
     * Viewed cards are reported before refresh replaces the map, otherwise they would be lost.
     */
    private void onSwipeRefresh() {
        if (viewedItems.length() > 0) {
            reportViewedItems();
        }

        if (AppUtils.isNetworkConnected()) {
            refresh(true);
            mListView.requestFocus();
        } else {
            // With no network the refresh is skipped, so the spinner the gesture started has to be
            // stopped here.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs a series of checks: network, attached, user viewing content, then shown and resumed. A
     * check that fails either returns or stores a flag for later. When all pass, it resets the
     * list and tracking, issues the load for the source type, and schedules the next automatic
     * refresh.
     */
    public void refresh(boolean shouldClear) {
        if (!AppUtils.isNetworkConnected()) return;

        // A detached fragment keeps a plain refresh for later, even when shouldClear was
        // requested.
        if (!isAdded()) {
            new StringBuilder("@").append(state.launch).append("/refresh after added");
            refreshOnShown = true;

            return;
        }

        // Content is playing, so the request waits for ViewingFinishedEvent. The clear choice is
        // kept in separate flags.
        if (AppPrefs.isUserViewingContent(context)) {
            new StringBuilder("@").append(state.launch).append("/refresh after user finished viewing content");
            if (shouldClear) {
                forceRefreshAfterViewing = true;
            } else {
                refreshAfterViewing = true;
            }

            return;
        }

        hideMessage();
        if (state.from.equals("recentPlays") || state.from.equals("favorites")) {
            if (!AppUtils.isNetworkConnected()) {
                showMessage(stateNoConnection);
            }
        }

        // Only a visible and resumed page loads now. Otherwise the request becomes a show or
        // resume flag.
        boolean shouldRefresh = !hidden && resumed;

        if (shouldRefresh) {
            if (((MainPage) context).playerContainer != null) {
                ((MainPage) context).playerContainer.stopAutoplay();
            }

            new StringBuilder("@").append(state.launch).append("/refreshing...");

            JSONObject data = state.vectorSource;
            // Without a source there is nothing to load, so only the spinner and refreshing flag
            // are reset.
            if (data == null) {
                setRefreshing(false);
                return;
            } else {
                if (refreshing) {
                    new StringBuilder("@").append(state.launch).append("/skip this request, still refreshing");
                    return;
                } else {
                    refreshing = true;
                }
            }

            // The old rows and all tracking are dropped before the new load. Rows from an
            // in-flight related fetch may still be added to the new list.
            items.clear();
            trackedImpressions.clear();
            viewedItems = new JSONObject();
            clickedItems = new JSONObject();

            refreshTime = System.currentTimeMillis();
            // optInt returns 0 when the setting is missing, which turns off related-video fetches
            // until the next refresh.
            relatedLimit = AppPrefs.getFeedSettings(context).optInt("relatedVideosQueryLimit");

            // A clearing refresh scrolls to the top and resets paging. Without it, the load below
            // refetches every page already shown, so pageIndex 2 gives limit 90, offset 0.
            if (shouldClear) {
                clearState();

                pageIndex = 0;
                hasMore = true;
                loadMoreFooter.setVisibility(View.GONE);
            }

            String key = state.key;
            // The stored time is read before it is overwritten further down, so posts are compared
            // with the previous visit's time.
            if (!key.isEmpty()) {
                latestPostTime = AppUtils.getStoredLong(context, key);
                filterPosts = true;
            }

            String type = data.optString("type");
            // In seconds, which is the unit stored as the timestamp flag and later compared with
            // post "created" values.
            long current = System.currentTimeMillis() / 1000;

            if (type.equals("section")) {
                String ref = data.optString("ref");
                String vectorId = data.optString("vectorId");
                ApiClient.loadSection(context, this, ref, vectorId, 30 * (pageIndex + 1), 0);
            } else if (type.equals("category")) {
                String ref = data.optString("ref");
                String vectorId = data.optString("vectorId");
                ApiClient.loadCategory(context, this, ref, vectorId, 30 * (pageIndex + 1), 0);
            } else if (type.equals("vector")) {
                String ref = data.optString("ref");
                if (state.tab.equals("programList")) {
                    ApiClient.loadVector(context, this, ref, 80 * (pageIndex + 1), 0);
                } else {
                    ApiClient.loadVector(context, this, ref, 30 * (pageIndex + 1), 0);
                }
            } else if (type.equals("recentPlays")) {
                // Local sources load synchronously and call onItemsLoaded directly, which also
                // clears refreshing.
                List<FeedItem> recent = loadRecentPlays();
                onItemsLoaded(recent);
            } else if (type.equals("favorites")) {
                onItemsLoaded(loadFavorites());
            }

            if (!key.isEmpty()) {
                AppUtils.saveTimestampFlag(context, key, current);
            }

            // Every pending deferred refresh is satisfied by this one.
            refreshOnResume = false;
            refreshOnShown = false;
            forceRefreshOnShown = false;

            refreshAfterViewing = false;
            forceRefreshAfterViewing = false;

            String ref = data.optString("ref");
            long startRefreshDuration = ref.contains("_home") ? 600000 : 1800000; // 10 or 30 minutes
            // Removing all callbacks first keeps at most one automatic refresh pending.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(refreshRunnable, startRefreshDuration);
        } else {
            // The clear choice is kept so the deferred run matches the original request.
            new StringBuilder("@").append(state.launch).append("/refresh after on shown");
            if (shouldClear) {
                forceRefreshOnShown = true;
            } else {
                refreshOnShown = true;
            }
        }
    }

    /**
     * Runs from the handler after the delay. Home vectors wait for a resume, others refresh at
     * once, which may itself be deferred.
     */
    private void refreshAfterResume() {
        if (state.vectorSource != null) {
            // home vectors wait for the next resume, others refresh now
            String ref = state.vectorSource.optString("ref");
            if (ref.contains("_home")) {
                new StringBuilder("@").append(state.launch).append("/refresh after resume");
                refreshOnResume = true;
            } else {
                refresh(false);
            }
        }
    }

    /**
     * The adapter starts with the expanded form of whatever is already in items.
     */
    public final void setupAdapter() {
        adapter = new ItemListAdapter(context, expandClientItems(items));
        mListView.setAdapter(adapter);
    }

    /**
     * Sets the source and sets from to its type, builds the trace extras for that type, and builds
     * the storage key only for section, category and vector. Other types keep their previous key.
     */
    public void applyVectorInfo(JSONObject data) {
        state.vectorSource = data;
        state.from = data.optString("type");
        state.extraJson = new JSONObject();

        try {
            String type = state.from;
            switch (type) {
                case "section": {
                    state.launch = data.optString("ref");
                    state.extraJson.put("vectorId", data.optString("vectorId"));
                    state.extraJson.put("section", data.optString("section"));
                    state.buildKey(state.from, data.optString("vectorId"), state.launch);

                    break;
                }

                case "category": {
                    state.launch = data.optString("ref");
                    state.extraJson.put("vectorId", data.optString("vectorId"));
                    state.extraJson.put("category", data.optString("ref"));
                    state.buildKey(state.from, data.optString("vectorId"), state.launch);

                    break;
                }

                case "vector": {
                    state.launch = data.optString("ref");
                    // For vectors the trace vectorId is the ref, but buildKey still receives the
                    // vectorId field.
                    state.extraJson.put("vectorId", data.optString("ref"));
                    state.buildKey(state.from, data.optString("vectorId"), state.launch);

                    break;
                }

                case "interest": {

                    state.launch = data.optString("ref");
                    state.extraJson.put("interestId", data.optString("_id"));
                    state.extraJson.put("ref", data.optString("ref"));
                    state.extraJson.put("country", data.optString("country"));

                    break;
                }

                case "interestsPage": {
                    state.launch = "freetv_app_interests";
                    state.extraJson.put("vectorId", "freetv_app_interests");

                    break;
                }

                case "searchResult": {
                    state.launch = "freetv_app_search";
                    state.extraJson.put("vectorId", "freetv_app_search");
                    state.extraJson.put("searchCategory", data.optString("category"));
                    state.extraJson.put("searchQuery", data.optString("q"));

                    break;
                }

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void setPageTag(String tag) {
        pageTag = tag;
    }

    public final void setTab(String tabName) {
        state.tab = tabName;
    }

    public final void setTabPage(String tabPage) {
        state.tabPage = tabPage;
    }

    public final void setSectionName(String sectionName) {
        state.label = sectionName;
    }

    /**
     * Only sets state.flag. Nothing shown here reads it.
     */
    public final void requestRefresh() {
        state.flag = true;
    }

    /**
     * Read by updateAdapter, which scrolls to the default divider once and then clears it.
     */
    public final void setScrollToDefault(boolean enabled) {
        state.enabled = enabled;
    }

    public final TabTrace getState() {
        return state;
    }

    /**
     * Marks unread posts, drops items already instant-played, appends the rest, updates the empty
     * state and the end-of-list detection, and rebuilds the adapter.
     */
    public void onItemsLoaded(List<FeedItem> newItems) {
        // Cleared before the isAdded check, so a response that arrives after detaching still
        // unblocks later refreshes.
        refreshing = false;

        if (!isAdded()) return;

        boolean hasPost = false;
        boolean keepFiltering = true;

        // check post timestamps
        for (int i = newItems.size() - 1; i >= 0; i--) {
            FeedItem item = newItems.get(i);

            if (item instanceof PostItem) {
                JSONObject data = item.getData();
                if (filterPosts) {
                    boolean unread = false;
                    if (data != null && data.optString("type").equals("post")) {
                        JSONObject extra = data.optJSONObject("extra");
                        // The created time is read from the extra object when there is one.
                        data = extra != null ? extra : data;
                        if (data.optLong("created") >= latestPostTime) {
                            unread = true;
                        }
                    }

                    if (unread || hasPost) {
                        hasPost = true;
                        ((PostItem) item).setRead(false);
                    } else {
                        ((PostItem) item).setRead(true);
                    }
                } else {
                    ((PostItem) item).setRead(true);
                }
            }

            // stop filtering the next pages if the last item is not an unread post
            if (!hasPost && i == newItems.size() - 1) {
                keepFiltering = false;
            }
        }
        filterPosts = keepFiltering;

        // remove already played
        Iterator<FeedItem> iterator = newItems.iterator();
        while (iterator.hasNext()) {
            JSONObject data = iterator.next().getData();
            if (adapter.isInstantPlayed(data)) {
                iterator.remove();
            }
        }

        // New rows are appended after the existing ones. Paging and a non-clearing refresh both go
        // through here.
        items.addAll(newItems);

        if (items.size() == 0) {
            // For favorites and recentPlays, showMessage adds a placeholder row to items, so the
            // list shows it instead of a banner.
            showMessage(stateEmpty);
            mListView.setEmptyView(mEmptyViewForListView);
        } else {
            mListView.setEmptyView(null);
        }

        // check end of page
        // 1. if no new items, it is the end of page
        // 2. if list does not fill up the screen, it is the end of page (determined in global layout listener)
        if (newItems.isEmpty()) {
            hasMore = false;
            loadMoreFooter.setVisibility(View.INVISIBLE);
        } else {
            loadMoreFooter.setVisibility(View.VISIBLE);
            // A one-shot layout check after the new rows are drawn. If the last visible row ends
            // above the list bottom, for example bottom 1500 against height 1800 giving diff -300,
            // the list does not fill the screen and paging stops.
            mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    View view = mListView.getChildAt(mListView.getLastVisiblePosition());
                    if (view == null) {
                        return;
                    }

                    int diff = view.getBottom() - mListView.getHeight();
                    if (diff < 0) {
                        hasMore = false;
                        loadMoreFooter.setVisibility(View.GONE);
                    }
                }
            });
        }

        updateAdapter(items);
    }

    /**
     * Expands client-local rows and gives the result to the adapter. It then scrolls to the
     * default divider once if that was requested.
     */
    public void updateAdapter(List<FeedItem> items) {
        if (!isAdded()) return;

        List<FeedItem> expandedItems = expandClientItems(items);
        adapter.setItems(expandedItems);

        // scroll to default position when necessary
        if (state.enabled) {
            scrollToItem("default", "");
            setScrollToDefault(false);
        }
    }

    /**
     * Rebuilds the adapter only when the fragment is attached and has rows, so an empty list is
     * left as it is.
     */
    @Override
    public final void notifyAction() {
        if (isAdded() && hasItems()) {
            updateAdapter(items);
        }
    }

    /**
     * Each EmptyItem of type clientLocal is replaced by rows built from local data: recent plays,
     * favorites or the push center. Any other EmptyItem is left out, and every other row is kept
     * in order.
     */
    private List<FeedItem> expandClientItems(List<FeedItem> items) {
        List<FeedItem> result = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            if (item instanceof EmptyItem) {
                EmptyItem emptyItem = (EmptyItem) item;
                if (emptyItem.type.equals("clientLocal")) {
                    String name = emptyItem.getData().optString("name");
                    String title = emptyItem.getData().optString("title");
                    String style = emptyItem.getData().optString("style", "small");
                    boolean separator = emptyItem.getData().optBoolean("separator", true);

                    if (name.equals("recentPlays")) {
                        result.addAll(buildContinueWatching(title, style, separator));
                    } else if (name.equals("favorites")) {
                        result.addAll(buildFavorites(title, style, separator));
                    } else if (name.equals("pushCenter")) {
                        // Defaults allow 10 pushes and an age of 259200 seconds, which is three
                        // days, since the age is computed in seconds.
                        result.addAll(buildPushCenter(title, style, emptyItem.getData().optInt("maxCount", 10), emptyItem.getData().optLong("expiredTime", 259200), separator)) ;
                    }
                }
            } else {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Each stored entry gets the "remove" action, and the rows are then reversed so the last
     * stored entry comes first.
     */
    private List<FeedItem> loadRecentPlays() {
        List<FeedItem> result = new ArrayList<>();

        try {
            JSONObject historyObject = LocalDataStore.getHistory(context);
            JSONArray array = historyObject.optJSONArray("recentPlayedChannels");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    data.put("forceShowActionType", "remove");

                    AppUtils.addRowForType(context, data, result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // reverse the stored order
        Collections.reverse(result);
        return result;
    }

    /**
     * If the history has no recentPlayedChannels array, getJSONArray throws and an empty array is
     * returned. Entries are tagged "history" and listed newest first.
     */
    private JSONArray getRecentPlayedJson() {
        JSONArray recentPlayedJson = new JSONArray();

        try {
            JSONObject data = LocalDataStore.getHistory(context);
            JSONArray array = data.getJSONArray("recentPlayedChannels");

            // reversed order, from bottom to top
            for (int i = array.length() - 1; i >= 0; i--) {
                JSONObject item = array.getJSONObject(i);
                item.put("vectorName", "history");
                recentPlayedJson.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recentPlayedJson;
    }

    /**
     * Keeps only playable entries. If none remain it returns no rows, otherwise a divider followed
     * by a carousel with the time-progress setting.
     */
    private List<FeedItem> buildContinueWatching(String sectionTitle, String style, boolean separator) {
        List<FeedItem> result = new ArrayList<>();

        try {
            JSONArray array = getRecentPlayedJson();
            JSONArray filtered = new JSONArray();

            for (int i = 0; i < array.length(); i++) {
                JSONObject data = array.optJSONObject(i);
                if (data != null && AppUtils.isPlayableType(data.optString("type"))) {
                    filtered.put(data);
                }
            }
            if (filtered.length() == 0) {
                return result;
            }

            String title = sectionTitle;

            // Without a given title, the default one is used, with the nickname appended only
            // after the user has edited it.
            if (title == null || title.isEmpty()) {
                title = context.getString(R.string.divider_continue_watching);
                if (AppPrefs.hasEditedNickname(context)) {
                    title += ", " + AppPrefs.getUserNickname(context);
                }
            }

            JSONObject divider = new JSONObject();
            divider.put("type", "divider");
            divider.put("title", title);
            divider.put("separator", separator);
            AppUtils.addRowForType(context, divider, result);

            JSONObject carousel = new JSONObject();
            carousel.put("type", "carousel");
            carousel.put("style", style);
            carousel.put("items", filtered);

            JSONObject progressInfo = AppPrefs.getTimeProgressSettings(context);

            carousel.put("shouldShowTimeProgress", progressInfo.optBoolean("enable"));
            AppUtils.addRowForType(context, carousel, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each favorite gets the "favorite" action, and the row list is reversed so the last stored
     * favorite comes first.
     */
    private List<FeedItem> loadFavorites() {
        List<FeedItem> result = new ArrayList<>();

        try {
            JSONArray array = LocalDataStore.getFavorites(context);
            if (array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    data.put("forceShowActionType", "favorite");

                    AppUtils.addRowForType(context, data, result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // reverse the stored order
        Collections.reverse(result);
        return result;
    }

    /**
     * Tags each stored favorite with vectorName "favorite" and returns the same array.
     */
    private JSONArray getFavoritesJson() {
        JSONArray array = LocalDataStore.getFavorites(context);

        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                try {
                    item.put("vectorName", "favorite");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return array;
    }

    /**
     * An empty favorites list gives no rows. Otherwise it returns a divider, with an edit link in
     * its "more" field, followed by a carousel of all favorites.
     */
    private List<FeedItem> buildFavorites(String sectionTitle, String style, boolean separator) {
        List<FeedItem> result = new ArrayList<>();
        try {
            JSONArray array = getFavoritesJson();
            if (array.length() == 0) {
                return result;
            }

            String title = sectionTitle;

            if (title == null || title.isEmpty()) {
                title = context.getString(R.string.divider_favorite);
            }

            JSONObject embedded = new JSONObject();
            embedded.put("type", "internal");
            embedded.put("title", context.getString(R.string.sort_edit));
            embedded.put("ref", "edit-favorites");

            JSONObject divider = new JSONObject();
            divider.put("type", "divider");
            divider.put("title", title);
            divider.put("more", embedded);
            divider.put("separator", separator);
            AppUtils.addRowForType(context, divider, result);

            JSONObject carousel = new JSONObject();
            carousel.put("type", "carousel");
            carousel.put("style", style);
            carousel.put("items", array);
            AppUtils.addRowForType(context, carousel, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Walks the push history from its end and collects up to maxCount play links younger than
     * expiredTime seconds. Each is turned into a push item, and the result is a divider with a
     * carousel, or no rows when nothing qualifies.
     */
    private List<FeedItem> buildPushCenter(String sectionTitle, String style, int maxCount, long expiredTime, boolean separator) {
        List<FeedItem> result = new ArrayList<>();
        try {
            JSONArray array = PushManager.getInstance().getHistory(context);
            JSONArray all = new JSONArray();
            for (int i = array.length() - 1; i >= 0; i--) {
                // maxCount counts only accepted pushes. Skipped ones do not use up the limit.
                if (all.length() >= maxCount) {
                    break;
                }

                JSONObject object = array.getJSONObject(i);
                PushNotification push = new PushNotification(context, object);
                String uri = push.getLaunchUri();
                // push.time is in milliseconds and age is in seconds. With the default limit, a
                // push four days old (345600 s) is skipped.
                long age = (System.currentTimeMillis() - push.time) / 1000;
                if (uri.startsWith("mbfreetv://play?") && age < expiredTime) {
                    JSONObject appearance = new JSONObject();
                    appearance.put("mainTitle", push.title + " " + push.body);
                    appearance.put("thumbnail", push.image);
                    appearance.put("subTitle", push.getCategoryName());

                    JSONObject extra = new JSONObject();
                    // Stored in seconds, matching how onItemsLoaded compares "created" with
                    // latestPostTime.
                    extra.put("created", push.time / 1000);

                    JSONObject json = new JSONObject();
                    json.put("type", "push");
                    json.put("appearance", appearance);
                    json.put("extra", extra);
                    json.put("category", push.category);
                    json.put("actionURL", uri);

                    all.put(json);
                }
            }

            if (all.length() == 0) {
                return result;
            }

            String title = sectionTitle;
            if (title == null || title.isEmpty()) {
                title = context.getString(R.string.push_center);
            }

            JSONObject divider = new JSONObject();
            divider.put("type", "divider");
            divider.put("title", title);
            divider.put("separator", separator);
            AppUtils.addRowForType(context, divider, result);

            JSONObject carousel = new JSONObject();
            carousel.put("type", "carousel");
            carousel.put("style", style);
            carousel.put("items", all);
            AppUtils.addRowForType(context, carousel, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;

        if (mSwipeRefreshLayout == null) {
            return;
        }

        // The spinner is changed only while it is spinning or the list is empty, so a background
        // refresh does not start it over a filled list.
        if (mSwipeRefreshLayout.isRefreshing() || items.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * The parameter shadows the TabTrace field, so the source type is read through this.state.
     */
    public final void showMessage(int state) {
        if (context == null) return;

        ((MainPage) context).resetAppBar();

        // Empty local lists get an inline placeholder row. Other sources show the blue banner
        // without a button.
        if (state == stateEmpty) {
            if (this.state.from.equals("favorites")) {
                String message = context.getString(R.string.message_favorite_tutorial_like);
                int imageHeight = AppUtils.dpToPx(context, 80);
                int textColor = AppUtils.dpToPx(context, 20);
                int padding = AppUtils.dpToPx(context, 20);

                items.add(new CenterImageItem(context, message, context.getResources().getDrawable(R.drawable.favorite_tutorial_like), imageHeight, textColor, padding));
            } else if (this.state.from.equals("recentPlays")) {
                String message = context.getString(R.string.message_history_empty);
                int textColor = AppUtils.dpToPx(context, 180);
                int padding = AppUtils.dpToPx(context, 20);

                items.add(new CenterTextItem(context, message, textColor, padding));
            } else {
                mMessageTextView.setText(R.string.message_vector_empty);
                mMessageButtonTextView.setVisibility(View.GONE);
                mMessageViewGroup.setBackgroundResource(R.color.freetv_blue);
                mMessageViewGroup.setVisibility(View.VISIBLE);
            }
        } else if (state == stateError) {
            mMessageTextView.setText(context.getString(R.string.error_load_failed));
            // The tag lets onResume tell which banner is showing. Retry runs a clearing refresh.
            mMessageTextView.setTag(state);

            mMessageButtonTextView.setText(context.getString(R.string.error_load_failed_action));

            VectorFragment self = this;
            mMessageButtonTextView.setOnClickListener(v -> self.onErrorRetry(v));

            mMessageButtonTextView.setVisibility(View.VISIBLE);
            mMessageViewGroup.setBackgroundResource(R.color.freetv_yellow);
            mMessageViewGroup.setVisibility(View.VISIBLE);
        } else if (state == stateNoConnection) {
            mMessageTextView.setText(context.getString(R.string.error_no_connection));
            // Here the button opens the system settings instead of retrying.
            mMessageTextView.setTag(state);

            mMessageButtonTextView.setText(context.getString(R.string.error_no_connection_action));

            VectorFragment self = this;
            mMessageButtonTextView.setOnClickListener(v -> self.onOpenSettings(v));

            mMessageButtonTextView.setVisibility(View.VISIBLE);
            mMessageViewGroup.setBackgroundResource(R.color.freetv_red);
            mMessageViewGroup.setVisibility(View.VISIBLE);
        }
    }

    private void onErrorRetry(View v) {
        refresh(true);
    }

    private void onOpenSettings(View v) {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    public final void hideMessage() {
        mMessageViewGroup.setVisibility(View.GONE);
    }

    public final boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * Scrolls back to the first row and resets the app bar. refresh calls it for clearing
     * refreshes.
     */
    @Override
    public void clearState() {
        if (!isAdded()) return;

        mListView.setSelectionFromTop(0, 0);
        ((MainPage) context).resetAppBar();
    }

    /**
     * Jumps to the divider found by findItemPosition, then resets the app bar in every case.
     */
    public final void scrollToItem(String type, String title) {
        if (!isAdded()) return;

        int position = findItemPosition(type, title);
        if (position >= 0) {
            mListView.setSelectionFromTop(position, 0);
        }

        ((MainPage) context).resetAppBar();
    }

    /**
     * "default" gives the last divider whose nonzero timestamp is before
     * System.currentTimeMillis(). "button" gives the first divider whose title matches. Anything
     * not found gives 0, the top.
     */
    private int findItemPosition(String type, String title) {
        if (type.equals("default")) {
            Long curTimestamp = System.currentTimeMillis();
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i) instanceof DividerItem) {
                    Long timestamp = ((DividerItem) items.get(i)).timestamp;
                    if (timestamp != 0) {
                        if (timestamp < curTimestamp) {
                            return i;
                        }
                    }
                }
            }
        } else if (type.equals("button")) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof DividerItem) {
                    String itemTitle = ((DividerItem) items.get(i)).title;
                    if (itemTitle.equals(title)) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Opens the hour picker for this tab page and logs the button click.
     */
    private void showTimeDialog(List<Pair<String, String>> item, View v){
        DialogFactory.createTimeSelectionDialog(context, item, state.tabPage, this).show();
        TvAnalytics.logBtnClick(context, "selectTime");
    }

    /**
     * Logs the visible range, the row count without headers and footers, and the seconds since the
     * page was shown. It then flushes the viewed cards.
     */
    public void reportPageView() {
        if (!isAdded()) return;

        Map<String, Object> map = new ArrayMap<>();
        map.put("firstItemIndex", mListView.getFirstVisiblePosition());
        map.put("lastItemIndex", mListView.getLastVisiblePosition());
        map.put("totalItemCount", mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount());

        long curTime = System.currentTimeMillis();
        long diff = (curTime - viewStartTime) / 1000;
        map.put("time", diff);

        map.put("tab", state.tab);
        map.put("tabPage", state.tabPage);
        map.put("pageType", state.from);
        map.put("pageInfo", state.extraJson.toString());
        TvAnalytics.logPageImpression(context, map);

        if (viewedItems.length() > 0) {
            reportViewedItems();
        }
    }

    /**
     * Keeps viewed and clicked entries at 50 combined by trimming viewed ones. With 45 viewed and
     * 10 clicked, only the first 40 viewed keys are kept, and the trimmed map replaces
     * viewedItems.
     */
    private void reportViewedItems() {
        if (!isAdded()) return;

        Map<String, Object> map = new ArrayMap<>();
        map.put("tab", state.tab);
        map.put("tabPage", state.tabPage);
        map.put("pageType", state.from);
        map.put("pageInfo", state.extraJson.toString());

        long curTime = System.currentTimeMillis();
        long diff = (curTime - refreshTime) / 1000;
        map.put("time", diff);

        if (viewedItems.length() + clickedItems.length() > 50) {
            JSONObject items = new JSONObject();

            int limit = 50 - clickedItems.length();
            int index = 0;
            Iterator<String> iterator = viewedItems.keys();
            while (index < limit && iterator.hasNext()) {
                String cardIndex = iterator.next();
                try {
                    items.put(cardIndex, viewedItems.optJSONObject(cardIndex));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                index++;
            }

            viewedItems = items;
        }

        map.put("viewedItemCount", viewedItems.length());
        map.put("clickedItemCount", clickedItems.length());

        map.put("viewedItemInfo", viewedItems.toString());
        map.put("clickedItemInfo", clickedItems.toString());

        TvAnalytics.logFeedImpression(context, map);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChannelUpdateEvent event) {
        applyVectorInfo(event.vectorInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataChangedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewingFinishedEvent event) {
        if (forceRefreshAfterViewing) {
            new StringBuilder("@").append(state.launch).append("/onUserFinishedViewingContentEvent - call false refresh on user finished viewing content");
            refresh(true);
        } else if (refreshAfterViewing) {
            new StringBuilder("@").append(state.launch).append("/onUserFinishedViewingContentEvent - call refresh on user finished viewing content");
            refresh(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionEvent event) {
        if (event.connected) {
            refresh(false);
        } else {
            showMessage(stateNoConnection);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ListUpdateEvent event) {
        adapter.notifyDataSetChanged();
    }
}
