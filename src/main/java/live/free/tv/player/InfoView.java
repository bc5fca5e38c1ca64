/*
 * Builds the player's info panel: a ViewPager whose pages are an episode list or a program list,
 * plus an optional comment list, each list topped by its own copy of a header that holds the
 * titles, a favorite row and sort or refresh rows. The host must call bindActionButtons first,
 * because hideAll, showInfo and setInfoButtons all use the tab views it stores. showInfo picks the
 * pages and the episode data for a channel, fetching episodes through ApiClient when the channel
 * belongs to a stored TV list. setInfoButtons then wires the tabs and favorite rows and opens the
 * starting tab. Episode rows are rebuilt from the shared episodes and recommendedChannels lists by
 * rebuildItems and pushed into the adapter on the UI thread.
 */
package live.free.tv.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.free.tv.R;
import live.free.tv.balloon.BalloonManager;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.ProgramWrapper;
import live.free.tv.classes.Show;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields are filled once, in init or bindActionButtons, and are reused for every channel
 * that is shown afterwards.
 */
public class InfoView extends RelativeLayout {
    /**
     * Stored by each constructor before init runs. The fetch callbacks and onRecommendExpired cast
     * it to Activity to reach the UI thread, so the view must be created with an Activity context.
     */
    private Context context;
    // episode tab property
    private RelativeLayout sortRowLayout;
    /**
     * Lives in the comment header; tapping it reloads the comment thread.
     */
    private RelativeLayout refreshRowLayout;
    private RelativeLayout emptyMessageLayout;
    private TextView pageNameTv;
    private TextView infoText;
    /**
     * Description block in the episode header. showInfo makes it visible only for plain channels
     * that have a description.
     */
    private RelativeLayout episodeInfoLayout;
    private RelativeLayout infoExpandLayout;
    private TextView infoExpandText;
    private ImageView infoExpandIcon;
    /**
     * The list and its adapter are recreated for each channel in showInfo, but the ListView itself
     * is inflated once.
     */
    private ListView episodeListView;
    private RecommendAdapter episodeAdapter;

    // program tab property
    private ListView programListView;
    private TextView programsNameTv;
    private ProgramAdapter programAdapter;

    // comment tab property
    private ListView commentListView;
    private TextView commentEmptyTv;
    /**
     * Comment adapter, built anew by showInfo only when the channel has a comment thread type.
     * Otherwise it keeps the previous channel's adapter, so the code reads it only while
     * hasComments is true.
     */
    public CommentListAdapter infoPagesController;
    private RelativeLayout sendCommentLayout;
    private RelativeLayout postCommentToSocialAppLayout;
    // stored choice of the social app a comment is also posted to
    private final int socialAppNone = 0;
    private final int socialAppFacebook = 1;
    private final int socialAppTwitter = 2;
    private final int socialAppLine = 3;

    // action button property
    private List<RelativeLayout> actionButtonRows;
    RelativeLayout mainActionLayout;
    TextView mainActionText;
    ImageView mainActionIcon;
    RelativeLayout episodeTabLayout;
    ImageView episodeTabIcon;
    TextView episodeTabText;
    RelativeLayout commentTabLayout;
    ImageView commentTabIcon;
    TextView commentTabText;

    // common property
    LinearLayout infoButtonsLayout;
    /**
     * Set by showInfo from the channel's comment thread type. It gates the comment tab, its
     * colours, the comment adapter and the refresh row.
     */
    public boolean hasComments;
    private TextView episodeNameTv1;
    private TextView channelNameTv1;
    private TextView channelNameTv3;
    private TextView channelNameTv2;
    private TextView episodeNameTv2;
    private TextView episodeNameTv3;
    /**
     * Inflated once in init. showInfo only chooses which of these three views go into pageViews.
     */
    private View episodePage;
    private View programPage;
    private View commentPage;
    /**
     * Pages currently in the pager, where list index equals pager position. The first entry is the
     * episode or program page, and a comment page, when present, is second.
     */
    private List<View> pageViews = new ArrayList<>();
    private InfoPagerAdapter pagerAdapter = new InfoPagerAdapter();
    /**
     * When true, rebuildItems folds a long episode list behind a More row. Only the plain-channel
     * branch of showInfo turns it on, and tapping More turns it off.
     */
    private boolean recommendActive = false;
    /**
     * Rows handed to episodeAdapter; rebuilt from scratch each time by rebuildItems.
     */
    private List<ItemView> itemList = new ArrayList<>();
    private List<Show> recommendedChannels = new ArrayList<>();
    private List<Episode> episodes = new ArrayList<>();
    private List<ProgramWrapper> programs = new ArrayList<>();
    /**
     * False until showInfo has run to its end. The sort row ignores taps while it is false, which
     * covers taps made before the first channel is shown.
     */
    private boolean ready = false;

    /**
     * Same view as backButton. Its Integer tag at view_tag_info_fullscreen_state holds the panel
     * state that the tab clicks unbox, so that tag must be set before any tab is tapped.
     */
    ImageView fullscreenIcon;
    /**
     * The player's info arrow; clicking it collapses the half-screen info panel.
     */
    public View backButton;

    /**
     * Both views are filled by ButterKnife.bind in init and are null before it runs.
     */
    @BindView(R.id.info_pages_rl)
    RelativeLayout mInfoPagesRelativeLayout;

    @BindView(R.id.info_view_pager)
    ViewPager mInfoViewPager;

    /**
     * Serves the prebuilt views in pageViews instead of creating pages. Each page object is the
     * view itself, which isViewFromObject matches by identity.
     */
    private class InfoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // No inflation happens here: the same view instance is attached each time the pager
            // asks for this position.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-create all pages.
            // showInfo needs this because it swaps which views fill positions 0 and 1.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }

    /**
     * Called by every constructor after context is set. Inflates the panel, the three pages and
     * one header per page, then wires the listeners that do not depend on a channel.
     */
    private void init() {
        inflate(context, R.layout.layout_infoview, this);
        ButterKnife.bind(this);

        // The pages are inflated without a parent; the pager attaches them in instantiateItem. The
        // episode and program pages share one layout, so each lookup below is scoped to its own
        // page.
        episodePage = LayoutInflater.from(context).inflate(R.layout.infopage_list, null);
        programPage = LayoutInflater.from(context).inflate(R.layout.infopage_list, null);
        commentPage = LayoutInflater.from(context).inflate(R.layout.infopage_comment_list, null);
        episodeListView = episodePage.findViewById(R.id.infopage_lv);
        programListView = programPage.findViewById(R.id.infopage_lv);
        commentListView = commentPage.findViewById(R.id.infopage_comment_lv);
        commentEmptyTv = commentPage.findViewById(R.id.infopage_comment_empty_tv);
        sendCommentLayout = commentPage.findViewById(R.id.infopage_send_comment_rl);
        postCommentToSocialAppLayout = commentPage.findViewById(R.id.infopage_post_comment_to_social_app_rl);
        // Starts hidden; isCommentVisible reports this row's visibility.
        sendCommentLayout.setVisibility(GONE);

        // A separate header is inflated for each list because a view can have only one parent. The
        // same ids are then looked up in each copy.
        View episodeHeader = LayoutInflater.from(context).inflate(R.layout.infopage_list_header, null);
        View programHeader = LayoutInflater.from(context).inflate(R.layout.infopage_list_header, null);
        View commentHeader = LayoutInflater.from(context).inflate(R.layout.infopage_list_header, null);

        ConstraintLayout episodeHeaderInfo = episodeHeader.findViewById(R.id.infopage_header_info_cl);
        ConstraintLayout programHeaderInfo = programHeader.findViewById(R.id.infopage_header_info_cl);
        ConstraintLayout commentHeaderInfo = commentHeader.findViewById(R.id.infopage_header_info_cl);
        episodeHeaderInfo.setVisibility(VISIBLE);
        programHeaderInfo.setVisibility(VISIBLE);
        commentHeaderInfo.setVisibility(VISIBLE);

        // Info
        pageNameTv = episodeHeader.findViewById(R.id.infopage_episode_page_name_tv);
        sortRowLayout = episodeHeader.findViewById(R.id.infopage_episode_sort_rl);
        episodeInfoLayout = episodeHeader.findViewById(R.id.infopage_episode_information_rl);
        infoExpandLayout = episodeInfoLayout.findViewById(R.id.infopage_episode_information_expand_rl);
        infoExpandText = infoExpandLayout.findViewById(R.id.infopage_episode_information_expand_tv);
        infoExpandIcon = infoExpandLayout.findViewById(R.id.infopage_episode_information_expand_iv);
        infoText = episodeInfoLayout.findViewById(R.id.infopage_episode_information_tv);
        sortRowLayout.setVisibility(VISIBLE);

        // Program
        programsNameTv = programHeader.findViewById(R.id.infopage_episode_page_name_tv);

        // Comment / Empty comment
        refreshRowLayout = commentHeader.findViewById(R.id.infopage_page_header_refresh_rl);
        emptyMessageLayout = commentHeader.findViewById(R.id.infopage_header_empty_message_rl);
        // The program page title is set once here because it never changes with the channel.
        AppUtils.setTextOrHide(getContext().getString(R.string.info_programs), programsNameTv);

        refreshRowLayout.setVisibility(VISIBLE);
        emptyMessageLayout.setVisibility(VISIBLE);

        RelativeLayout episodeSortRow = episodeHeader.findViewById(R.id.infopage_page_header_sort_rl);
        RelativeLayout programSortRow = programHeader.findViewById(R.id.infopage_page_header_sort_rl);
        episodeSortRow.setVisibility(VISIBLE);
        programSortRow.setVisibility(VISIBLE);

        channelNameTv1 = episodeHeader.findViewById(R.id.infopage_header_channel_name_tv);
        episodeNameTv1 = episodeHeader.findViewById(R.id.infopage_header_episode_name_tv);
        channelNameTv2 = programHeader.findViewById(R.id.infopage_header_channel_name_tv);
        episodeNameTv2 = programHeader.findViewById(R.id.infopage_header_episode_name_tv);
        channelNameTv3 = commentHeader.findViewById(R.id.infopage_header_channel_name_tv);
        episodeNameTv3 = commentHeader.findViewById(R.id.infopage_header_episode_name_tv);
        // A TextView runs a marquee only while it is selected, so long channel and episode names
        // can scroll when the layout asks for marquee ellipsizing.
        channelNameTv1.setSelected(true);
        episodeNameTv1.setSelected(true);
        channelNameTv2.setSelected(true);
        episodeNameTv2.setSelected(true);
        channelNameTv3.setSelected(true);
        episodeNameTv3.setSelected(true);

        actionButtonRows = new ArrayList<>();
        actionButtonRows.add(episodeHeader.findViewById(R.id.infopage_header_action_button_rl));
        actionButtonRows.add(programHeader.findViewById(R.id.infopage_header_action_button_rl));
        actionButtonRows.add(commentHeader.findViewById(R.id.infopage_header_action_button_rl));

        // Headers are added before any adapter is set, because showInfo sets adapters later. Each
        // header becomes the first, scrolling row of its list.
        episodeListView.addHeaderView(episodeHeader);
        programListView.addHeaderView(programHeader);
        commentListView.addHeaderView(commentHeader);

        mInfoViewPager.setAdapter(pagerAdapter);
        // The listener recolours the tabs when the user swipes between pages.
        mInfoViewPager.addOnPageChangeListener(new InfoViewPageListener(this));

        // Toggles the list order. The pressed tag flips, the arrow rotates 180 degrees for
        // reversed order, the order preference is stored as 1 or 0, and the in-memory episodes are
        // reversed. For example, A,B,C becomes C,B,A on the first tap and A,B,C again on the next.
        sortRowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ready) return;
                // The pressed tag must hold a Boolean. showInfo resets it to false for every
                // channel, so the first tap after showInfo always stores order 1.
                boolean pressed = !(boolean) sortRowLayout.getTag(R.id.view_tag_pressed);
                sortRowLayout.setTag(R.id.view_tag_pressed, pressed);
                if (pressed) {
                    sortRowLayout.findViewById(R.id.infopage_episode_sort_iv).setRotation(180);
                    AppPrefs.setEpisodeListOrder(context, 1);
                } else {
                    sortRowLayout.findViewById(R.id.infopage_episode_sort_iv).setRotation(0);
                    AppPrefs.setEpisodeListOrder(context, 0);
                }
                // Reversing before rebuildItems matters: a folded list keeps the first foldCount
                // entries, so after a reversal it shows the other end of the list.
                Collections.reverse(episodes);
                rebuildItems();
                episodeAdapter.clear();
                episodeAdapter.addAll(itemList);
            }
        });

        refreshRowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // For channels with comments, greys the refresh row while loading and reloads the
                // thread with the ids already held by the adapter.
                if(!hasComments) return;
                CommentListAdapter adapter = infoPagesController;
                adapter.refreshText.setTextColor(adapter.context.getResources().getColor(R.color.gray50));
                adapter.refreshIcon.setColorFilter(adapter.context.getResources().getColor(R.color.gray50));
                adapter.loadCommentThread(adapter.context, adapter.channelId, adapter.videoId, adapter.extraId, "");
            }
        });

        // The pressed tag is true while the description is expanded. A tap hides or shows the text
        // and swaps the label and icon between expand (plus) and collapse (minus). showInfo resets
        // the tag to false whenever it shows a description.
        infoExpandLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean expanded = (boolean) infoExpandLayout.getTag(R.id.view_tag_pressed);
                if (expanded) {
                    infoText.setVisibility(GONE);
                    AppUtils.setTextOrHide(context.getString(R.string.information_expand), infoExpandText);
                    AppUtils.applyIconState(infoExpandIcon, GoogleMaterial.Icon.gmd_add);
                } else {
                    infoText.setVisibility(VISIBLE);
                    AppUtils.setTextOrHide(context.getString(R.string.information_collapse), infoExpandText);
                    AppUtils.applyIconState(infoExpandIcon, CommunityMaterial.Icon.cmd_minus);
                }
                infoExpandLayout.setTag(R.id.view_tag_pressed, !expanded);
            }
        });

        CheckBox facebookCheckBox = postCommentToSocialAppLayout.findViewById(R.id.infopage_post_comment_to_facebook_cb);
        CheckBox twitterCheckBox = postCommentToSocialAppLayout.findViewById(R.id.infopage_post_comment_to_twitter_cb);
        CheckBox lineCheckBox = postCommentToSocialAppLayout.findViewById(R.id.infopage_post_comment_to_line_cb);
        // Restores the saved choice. A value of 0 or an unknown code leaves all three boxes
        // unchecked.
        int socialAppChoice = AppPrefs.getPostCommentToSocialApp(context);
        if(socialAppChoice == socialAppFacebook){
            facebookCheckBox.setChecked(true);
        } else if(socialAppChoice == socialAppTwitter){
            twitterCheckBox.setChecked(true);
        } else if(socialAppChoice == socialAppLine){
            lineCheckBox.setChecked(true);
        }

        if("live.free.tv".contains("us")){
            postCommentToSocialAppLayout.setVisibility(VISIBLE);
            facebookCheckBox.setVisibility(VISIBLE);
            twitterCheckBox.setVisibility(VISIBLE);
            lineCheckBox.setVisibility(GONE);
        } else if("live.free.tv".contains("tw")){
            postCommentToSocialAppLayout.setVisibility(VISIBLE);
            facebookCheckBox.setVisibility(VISIBLE);
            twitterCheckBox.setVisibility(GONE);
            lineCheckBox.setVisibility(VISIBLE);
        } else {
            postCommentToSocialAppLayout.setVisibility(GONE);
        }

        // The three boxes act as one optional choice. Checking a box stores its code and unchecks
        // the other two; unchecking the checked box stores 0. setChecked does not fire click
        // listeners, so the cleared boxes do not overwrite the stored code. For example, with box
        // 1 checked, tapping box 3 stores 3 and clears box 1.
        facebookCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(facebookCheckBox.isChecked()){
                    AppPrefs.setPostCommentToSocialApp(context, socialAppFacebook);
                    twitterCheckBox.setChecked(false);
                    lineCheckBox.setChecked(false);
                } else {
                    AppPrefs.setPostCommentToSocialApp(context, socialAppNone);
                }
            }
        });

        twitterCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(twitterCheckBox.isChecked()){
                    AppPrefs.setPostCommentToSocialApp(context, socialAppTwitter);
                    facebookCheckBox.setChecked(false);
                    lineCheckBox.setChecked(false);
                } else {
                    AppPrefs.setPostCommentToSocialApp(context, socialAppNone);
                }
            }
        });

        lineCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lineCheckBox.isChecked()){
                    AppPrefs.setPostCommentToSocialApp(context, socialAppLine);
                    facebookCheckBox.setChecked(false);
                    twitterCheckBox.setChecked(false);
                } else {
                    AppPrefs.setPostCommentToSocialApp(context, socialAppNone);
                }
            }
        });
    }

    /**
     * Puts the panel in its empty state: hides the action rows, the button bar, the pages and the
     * description, clears both tab highlights and returns the pager to page 0. It needs
     * bindActionButtons to have run, since it touches infoButtonsLayout and the tab views.
     */
    public void hideAll() {
        for(RelativeLayout row : actionButtonRows){
            row.setVisibility(GONE);
        }
        infoButtonsLayout.setVisibility(GONE);
        setInfoButtonSelected(false, false);

        mInfoPagesRelativeLayout.setVisibility(GONE);
        episodeInfoLayout.setVisibility(GONE);
        mInfoViewPager.setCurrentItem(0);
    }

    /**
     * Picks the pages and data for a channel in three exclusive cases. A channel whose tvListId
     * has a stored entry gets an episode page filled asynchronously. A channel with programs gets
     * the program page. Any other channel gets its own episodes plus recommended channels. A
     * comment page follows when the channel has a comment thread type. A null channel leaves
     * everything unchanged.
     */
    public void showInfo(final Show channel) {
        if (channel == null) {
            return;
        }

        ready = false;

        // Emptying the pager first makes it destroy the old pages, which detaches the reused views
        // before they are added again below.
        pageViews.clear();
        pagerAdapter.notifyDataSetChanged();

        List<View> allPageViews = new ArrayList<>();
        // Hidden by default; only the plain-channel branch shows the description again.
        episodeInfoLayout.setVisibility(GONE);

        final String tvListId = channel.tvListId;
        if (tvListId != null && AppPrefs.getTvListMapEntry(context, tvListId) != null) {
            channel.setCommentsOn(false);
            episodes.clear();
            itemList.clear();
            recommendedChannels.clear();
            recommendActive = false;
            // A fresh adapter over the just-emptied itemList. requestAdapter remembers it so that
            // a late response can tell whether it still belongs to the channel on screen.
            episodeAdapter = new RecommendAdapter(context, channel, itemList);
            final RecommendAdapter requestAdapter = episodeAdapter;
            episodeListView.setAdapter(episodeAdapter);
            allPageViews.add(episodePage);
            sortRowLayout.setTag(R.id.view_tag_pressed, false);
            String episodeText = context.getString(R.string.info_episodes);
            AppUtils.setTextOrHide(episodeText, episodeTabText);
            AppUtils.setTextOrHide(episodeText, pageNameTv);
            sortRowLayout.setVisibility(VISIBLE);

            JSONObject tvList = AppPrefs.getTvListMapEntry(context, tvListId);
            // An entry whose type is neither vector nor section leaves the episode page empty,
            // with no request sent.
            String type = tvList.optString("type");
            String sectionId = tvList.optString("ref");
            String vectorId = tvList.optString("vectorId");

            if (type != null && type.equals("vector") && vectorId != null) {
                // The parsed list is passed to the UI thread before it touches the shared lists or
                // the adapter.
                ApiClient.fetchVector(context, vectorId, 0, new ApiCallback(context) {
                    @Override
                    public void reportSuccess(Request call, Response response, String data) {
                        super.reportSuccess(call, response, data);
                        final List<Episode> fetched = new ArrayList<>();
                        try {
                            // Flattens two levels. Each top-level item of a channel type becomes
                            // an episode, followed by each channel-type child in its items array,
                            // all tagged with the TV list id. For example, item X with children Y
                            // (channel) and Z (not a channel) yields X, Y.
                            JSONObject json = new JSONObject(data);
                            JSONObject getVector = json.optJSONObject("getVector");
                            if (getVector != null) {
                                JSONArray items = getVector.optJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = new JSONObject(items.get(i).toString());
                                    String subEpisodeType = item.optString("type");
                                    if (AppUtils.isChannelType(subEpisodeType)) {
                                        Show episode = new Show(AppUtils.normalizeItem(item));
                                        episode.setTvListId(tvListId);
                                        fetched.add(new Episode(episode.getJson()));
                                    }

                                    JSONArray subItems = item.optJSONArray("items");
                                    if (subItems != null) {
                                        for (int ii = 0; ii < subItems.length(); ii++) {
                                            JSONObject subItem = new JSONObject(subItems.get(ii).toString());
                                            String subSubEpisodeType = subItem.optString("type");
                                            if (!AppUtils.isChannelType(subSubEpisodeType)) {
                                                continue;
                                            }
                                            Show episode = new Show(AppUtils.normalizeItem(subItem));
                                            episode.setTvListId(tvListId);
                                            fetched.add(new Episode(episode.getJson()));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the result if showInfo has since built a new episode
                                // adapter, so a slow response for an earlier channel cannot fill
                                // the current list.
                                if (requestAdapter != episodeAdapter) return;
                                episodes.addAll(fetched);
                                rebuildItems();
                                // recommendActive is false in this branch, so the fetched episodes
                                // are listed in full, with no More row.
                                refreshListItems();
                            }
                        });
                    }

                    @Override
                    public void reportFailure(Request call, Response response, String errorMsg, Throwable throwable) {
                        super.reportFailure(call, response, errorMsg, throwable);
                        // Retries through onRetry2 while the callback's retryCount is below 2.
                        if(retryCount < 2) {
                            onRetry2(call, this);
                        }
                    }
                });
            } else if (type != null && type.equals("section") && sectionId != null && vectorId != null) {
                // Needs sectionId as well as vectorId. The response is parsed the same way as the
                // vector branch, reading getSection instead of getVector.
                ApiClient.fetchSection(context, sectionId, vectorId, new ApiCallback(context) {
                            @Override
                            public void reportSuccess(Request call, Response response, String data) {
                                super.reportSuccess(call, response, data);
                                final List<Episode> fetched = new ArrayList<>();
                                try {
                                    JSONObject json = new JSONObject(data);
                                    JSONObject getSection = json.optJSONObject("getSection");
                                    if (getSection != null) {
                                        JSONArray items = getSection.optJSONArray("items");
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject item = new JSONObject(items.get(i).toString());
                                            String subEpisodeType = item.optString("type");
                                            if (AppUtils.isChannelType(subEpisodeType)) {
                                                Show episode = new Show(AppUtils.normalizeItem(item));
                                                episode.setTvListId(tvListId);
                                                fetched.add(new Episode(episode.getJson()));
                                            }

                                            JSONArray subItems = item.optJSONArray("items");
                                            if (subItems != null) {
                                                for (int ii = 0; ii < subItems.length(); ii++) {
                                                    JSONObject subItem = new JSONObject(subItems.get(ii).toString());
                                                    String subSubEpisodeType = subItem.optString("type");
                                                    if (!AppUtils.isChannelType(subSubEpisodeType)) {
                                                        continue;
                                                    }
                                                    Show episode = new Show(AppUtils.normalizeItem(subItem));
                                                    episode.setTvListId(tvListId);
                                                    fetched.add(new Episode(episode.getJson()));
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (requestAdapter != episodeAdapter) return;
                                        episodes.addAll(fetched);
                                        rebuildItems();
                                        refreshListItems();
                                    }
                                });
                            }
                            @Override
                            public void reportFailure(Request call, Response response, String errorMsg, Throwable throwable) {
                                super.reportFailure(call, response, errorMsg, throwable);
                                if(retryCount < 2) {
                                    onRetry2(call, this);
                                }
                            }
                        });
            }
        } else if (channel.hasPrograms()) {
            // Program channels get only the program page. The episode tab is relabelled, and since
            // the tab opens page 0, it opens this page.
            programs = channel.getPrograms();
            programAdapter = new ProgramAdapter(context, programs);
            programListView.setAdapter(programAdapter);
            allPageViews.add(programPage);
            String episodeText = context.getString(R.string.info_programs);
            AppUtils.setTextOrHide(episodeText, episodeTabText);
        } else {
            // Appearance episodes take precedence over the channel's regular episodes whenever
            // there are any.
            if(channel.getAppearanceEpisodes().size() > 0) {
                episodes = channel.getAppearanceEpisodes();
            } else {
                episodes = channel.getEpisodes() ;
            }
            JSONObject recommend = channel.recommend;
            recommendedChannels.clear();
            if (recommend != null) {
                JSONArray json = recommend.optJSONArray("items");
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jo = json.optJSONObject(i);
                    // Only items of a channel type become recommended channels; other entries and
                    // null entries are skipped.
                    if(jo != null && AppUtils.isChannelType(jo.optString("type"))) {
                        recommendedChannels.add(new Show(jo));
                    }
                }
            }

            // Set before rebuildItems so that the first build can fold a long list behind More.
            recommendActive = true;
            rebuildItems();
            episodeAdapter = new RecommendAdapter(context, channel, itemList);
            episodeListView.setAdapter(episodeAdapter);
            allPageViews.add(episodePage);
            sortRowLayout.setTag(R.id.view_tag_pressed, false);
            String infoText = "";
            // Relevant content is labelled as more news and has no sort row; all other content
            // gets the episodes label and the sort row.
            if(AppUtils.isContentRelevant(context, channel)){
                infoText = context.getString(R.string.info_more_news);
                sortRowLayout.setVisibility(GONE);
            } else {
                infoText = context.getString(R.string.info_episodes);
                sortRowLayout.setVisibility(VISIBLE);
            }

            AppUtils.setTextOrHide(infoText, this.episodeTabText);
            AppUtils.setTextOrHide(infoText, this.pageNameTv);

            // The description block appears only when description plus suffix is non-empty. It
            // always starts collapsed: tag false, expand label, plus icon, text hidden.
            String html = channel.description + channel.descriptionSuffixHtml;
            if(!html.equals("")){
                AppUtils.setHtmlTextWithLinks(context, this.infoText, html);
                infoExpandLayout.setTag(R.id.view_tag_pressed, false);
                AppUtils.setTextOrHide(context.getString(R.string.information_expand), infoExpandText);
                AppUtils.applyIconState(infoExpandIcon, GoogleMaterial.Icon.gmd_add);
                this.infoText.setVisibility(GONE);
                episodeInfoLayout.setVisibility(VISIBLE);
            }
        }

        // The adapter gets all the comment views and the button bar. Its page is appended last, so
        // it sits at position 1 after the single episode or program page, which the comment tab
        // relies on.
        if(!channel.commentThreadType.equals("")) {
            infoPagesController = new CommentListAdapter(
                    context, mInfoPagesRelativeLayout, infoButtonsLayout, commentListView, commentEmptyTv,
                    emptyMessageLayout, sendCommentLayout, postCommentToSocialAppLayout, refreshRowLayout
            );
            commentListView.setAdapter(infoPagesController);
            allPageViews.add(commentPage);
            hasComments = true;
        } else {
            hasComments = false;
        }
        // The new page list is published and the pager notified once, after every branch has
        // finished.
        pageViews.addAll(allPageViews);
        pagerAdapter.notifyDataSetChanged();

        ready = true;
    }

    /**
     * Index 0 refreshes the episode adapter and 1 the program adapter. Other indices, or an
     * adapter not built yet, do nothing.
     */
    public void refreshAdapter(int pageIndex) {
        switch (pageIndex) {
            case 0:
                if(episodeAdapter != null){
                    episodeAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if(programAdapter != null){
                    programAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Takes the action buttons that live in the player's layout: the episode tab, the share button
     * (the main action) and the comment tab, with their icons and labels, and the info arrow.
     */
    public void bindActionButtons(LinearLayout buttonsLayout, RelativeLayout episodeButton, RelativeLayout shareButton,
                                  RelativeLayout commentButton, ImageView arrow) {
        // Must run before hideAll, showInfo or setInfoButtons. The arrow is kept under two fields,
        // fullscreenIcon and backButton, and both refer to the same view.
        infoButtonsLayout = buttonsLayout;
        episodeTabLayout = episodeButton;
        episodeTabIcon = episodeButton.findViewById(R.id.episode_button_iv);
        episodeTabText = episodeButton.findViewById(R.id.episode_button_tv);
        mainActionLayout = shareButton;
        mainActionIcon = shareButton.findViewById(R.id.share_button_iv);
        mainActionText = shareButton.findViewById(R.id.share_button_tv);
        commentTabLayout = commentButton;
        commentTabIcon = commentButton.findViewById(R.id.comment_button_iv);
        commentTabText = commentButton.findViewById(R.id.comment_button_tv);
        fullscreenIcon = arrow;
        backButton = arrow;
    }

    /**
     * True while the info panel is pulled up to half screen (arrow state 50).
     */
    public boolean isSubPageOpen() {
        // Comparing through Integer.equals avoids unboxing, so a missing or non-Integer tag gives
        // false instead of throwing.
        return fullscreenIcon != null && Integer.valueOf(50).equals(fullscreenIcon.getTag(R.id.view_tag_info_fullscreen_state));
    }

    public boolean isCommentVisible() {
        // The send-comment row starts hidden in init, so this is false until something else shows
        // it.
        return sendCommentLayout.getVisibility() == VISIBLE;
    }

    /**
     * Each page has its own header copy, so the same names are written to all three.
     */
    public void setInfoTitle(final String channelNameText, final String episodeNameText) {
        AppUtils.setTextOrHide(channelNameText, channelNameTv1);
        AppUtils.setTextOrHide(channelNameText, channelNameTv2);
        AppUtils.setTextOrHide(channelNameText, channelNameTv3);
        AppUtils.setTextOrHide(episodeNameText, episodeNameTv1);
        AppUtils.setTextOrHide(episodeNameText, episodeNameTv2);
        AppUtils.setTextOrHide(episodeNameText, episodeNameTv3);
    }

    public void setInfoButtons(final Show channel, final Episode episode) {
        // Delegates with a null builder.
        setInfoButtons(channel, episode, null);
    }

    /**
     * Wires the player's buttons for this channel and episode, then opens the starting tab. It
     * should follow showInfo for the same channel, because it reads hasComments and
     * infoPagesController, which showInfo sets.
     */
    public void setInfoButtons(final Show channel, final Episode episode, ContentItem.VectorBuilder builderMaybeNull) {
        // button
        if(!channel.getType().equals("video")) {
            for(RelativeLayout row : actionButtonRows){
                row.setVisibility(VISIBLE);
                AppUtils.bindFavoriteToggle(context, channel, row,
                        () -> showFavorited(),
                        () -> showNotFavorited(),
                        "player");
            }
        }

        // Ids starting with standalone get a main action with no click listener, drawn in the
        // neutral colour.
        if(!channel.id.startsWith("standalone")) {
            AppUtils.bindTrackedClick(context, channel.id, episode.id, episode.getTitle(), episode.subTitle,
                    mainActionLayout,
                    null,
                    () -> openPlayer(channel, episode));
            mainActionText.setTextColor(context.getResources().getColor(R.color.white));
            AppUtils.setIconColor(mainActionIcon, context.getResources().getColor(R.color.white));
        } else {
            mainActionLayout.setOnClickListener(null);
            mainActionText.setTextColor(context.getResources().getColor(R.color.freetv_neutral_image));
            AppUtils.setIconColor(mainActionIcon, context.getResources().getColor(R.color.freetv_neutral_image));
        }

        episodeTabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tags are read before the tab is reselected, so selected means this tab was
                // already active. For fullscreenWeb episodes, the arrow is clicked when the panel
                // is in state 0 or when the active tab is tapped again.
                int fullscreenState = (int) fullscreenIcon.getTag(R.id.view_tag_info_fullscreen_state);
                boolean selected = (boolean) episodeTabIcon.getTag(R.id.view_tag_selected_page);
                mInfoViewPager.setCurrentItem(0);
                setInfoButtonSelected(true, false);
                if (episode.source.equals("fullscreenWeb")) {
                    if(fullscreenState == 0 || selected) {
                        fullscreenIcon.performClick();
                    }
                }
            }
        });

        if(hasComments) {
            CommentListAdapter adapter = infoPagesController;
            // For the same channel passed to showInfo, this matches the condition that set
            // hasComments. It hands the adapter the current channel and episode and makes its
            // header open the post-comment flow.
            if(!channel.commentThreadType.equals("")){
                adapter.channel = channel;
                adapter.video = episode;
                adapter.headerLayout.setOnClickListener(new PostCommentClickListener(adapter));
            }
            // The thread is reloaded on every call, using the channel's thread type, ids and
            // caption.
            infoPagesController.loadCommentThread(context, channel.commentThreadType, channel.id, episode.id, channel.caption);
            commentTabLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same arrow rule as the episode tab, but this listener moves the pager to
                    // page 1, the comment page.
                    int fullscreenState = (int) fullscreenIcon.getTag(R.id.view_tag_info_fullscreen_state);
                    boolean selected = (boolean) commentTabIcon.getTag(R.id.view_tag_selected_page);
                    mInfoViewPager.setCurrentItem(1);
                    setInfoButtonSelected(false, true);
                    if (episode.source.equals("fullscreenWeb")) {
                        if(fullscreenState == 0 || selected) {
                            fullscreenIcon.performClick();
                        }
                    }

                }
            });
        } else {
            // Without comments, the tab loses its listener and is drawn in the neutral colour.
            commentTabLayout.setOnClickListener(null);
            commentTabText.setTextColor(context.getResources().getColor(R.color.freetv_neutral_image));
            AppUtils.setIconColor(commentTabIcon, context.getResources().getColor(R.color.freetv_neutral_image));
        }

        // Starting tab, where the first match wins: a non-empty caption with comments opens
        // comments; then episodesOn opens episodes; then commentsOn opens comments; otherwise the
        // fallback below runs.
        if (channel.caption != null && !channel.caption.isEmpty() && hasComments) {
            commentTabLayout.performClick();
        } else if (channel.episodesOn) {
            episodeTabLayout.performClick();
        } else if (channel.commentsOn) {
            commentTabLayout.performClick();
        } else {
            // For a fullscreenWeb episode in state 0 that is not upcoming, the episode tab is
            // marked selected but drawn unhighlighted. No click is simulated there, so the arrow
            // is not toggled. Every other case clicks the episode tab.
            mInfoPagesRelativeLayout.setVisibility(VISIBLE);
            if (episode.source.equals("fullscreenWeb")) {
                int fullscreenState = (int) fullscreenIcon.getTag(R.id.view_tag_info_fullscreen_state);
                if (fullscreenState == 0) {
                    if(channel.isComing(context)){
                        episodeTabLayout.performClick();
                    } else {
                        episodeTabIcon.setTag(R.id.view_tag_selected_page, true);
                        commentTabIcon.setTag(R.id.view_tag_selected_page, false);
                        setInfoButtonAppearance(false, false);
                    }
                } else {
                    episodeTabLayout.performClick();
                }
            } else {
                episodeTabLayout.performClick();
            }
        }
        // The button bar is shown last, after its tabs and colours are set.
        infoButtonsLayout.setVisibility(VISIBLE);
    }

    /**
     * Paints every row as favorited: pressed tag true, pink outline, filled heart, pink label. The
     * icon padding is 1 dp on the sides, 2 dp on top and 0 at the bottom.
     */
    private void showFavorited() {
        for(RelativeLayout row : actionButtonRows) {
            row.setTag(R.id.view_tag_pressed, true);
            row.setBackgroundResource(R.drawable.bg_capsule_outline_pink);
            TextView textView = row.findViewById(R.id.action_button_tv);
            ImageView iconView = row.findViewById(R.id.action_button_iv);
            AppUtils.applyIconState(iconView, GoogleMaterial.Icon.gmd_favorite);
            AppUtils.setIconColor(iconView, context.getResources().getColor(R.color.freetv_pink));
            textView.setText(context.getString(R.string.favorited));
            textView.setTextColor(context.getResources().getColor(R.color.freetv_pink));
            int iconPadding = AppUtils.dpToPx(context, 1);
            iconView.setPadding(iconPadding, iconPadding * 2, iconPadding, 0);
        }
    }

    /**
     * Mirror of showFavorited for the unfavorited state: pressed tag false, gradient background,
     * outlined heart, white label, same padding.
     */
    private void showNotFavorited() {
        for(RelativeLayout row : actionButtonRows) {
            row.setBackgroundResource(R.drawable.bg_capsule_pink_gradient);
            row.setTag(R.id.view_tag_pressed, false);
            TextView textView = row.findViewById(R.id.action_button_tv);
            ImageView iconView = row.findViewById(R.id.action_button_iv);
            AppUtils.applyIconState(iconView, GoogleMaterial.Icon.gmd_favorite_border);
            AppUtils.setIconColor(iconView, context.getResources().getColor(R.color.white));
            textView.setText(context.getString(R.string.favorite));
            textView.setTextColor(context.getResources().getColor(R.color.white));
            int iconPadding = AppUtils.dpToPx(context, 1);
            iconView.setPadding(iconPadding, iconPadding * 2, iconPadding, 0);
        }
    }

    /**
     * Runs after the tracked click on the main action. It logs a share from the player and
     * dismisses the share-instruction balloon if it is showing.
     */
    private void openPlayer(Show channel, Episode content) {
        TvAnalytics.logUserShare(context, channel, content, "player");
        if(BalloonManager.getInstance().isBalloonShowing(BalloonManager.TYPE_SHARE_INSTRUCTION)) {
            BalloonManager.getInstance().getBalloon(context, BalloonManager.TYPE_SHARE_INSTRUCTION).dismiss();
        }
    }

    /**
     * Stores each tab's selected flag in its icon tag, where the tab click listeners read it, then
     * recolours. The comment tab can be selected only when the channel has comments.
     */
    public void setInfoButtonSelected(Boolean episodeTabActive, Boolean commentTabActive) {
        Boolean commentPageSelected = hasComments ? commentTabActive : Boolean.FALSE;

        episodeTabIcon.setTag(R.id.view_tag_selected_page, episodeTabActive);
        commentTabIcon.setTag(R.id.view_tag_selected_page, commentPageSelected);
        setInfoButtonAppearance(episodeTabActive, commentPageSelected);
    }

    /**
     * An active tab is yellow and an inactive one white. The comment tab is neutral whenever the
     * channel has no comments, whatever commentTabActive says.
     */
    public void setInfoButtonAppearance(Boolean episodeTabActive, Boolean commentTabActive) {
        int freetvYellow = ContextCompat.getColor(context, R.color.freetv_yellow);
        int white = ContextCompat.getColor(context, R.color.white);
        int freetvNeutralImage = ContextCompat.getColor(context, R.color.freetv_neutral_image);

        int episodeIconColor = episodeTabActive ? freetvYellow : white;
        episodeTabText.setTextColor(episodeIconColor);
        AppUtils.setIconColor(episodeTabIcon, episodeIconColor);
        int commentIconColor = hasComments ?
                (commentTabActive ? freetvYellow : white)
                : freetvNeutralImage;
        commentTabText.setTextColor(commentIconColor);
        AppUtils.setIconColor(commentTabIcon, commentIconColor);
    }

    /**
     * Rebuilds itemList from episodes and recommendedChannels. Reads foldCount (default 3) and the
     * recommendation switch from the topic config on every call.
     */
    private void rebuildItems() {
        itemList.clear();
        JSONObject topicConfig = live.free.tv.util.AppPrefs.getExternalSubscribeTopicConfig(context);
        int initEpisodeListCount = topicConfig.optInt("foldCount", 3);
        // With recommendations disabled in the config, only episodes are listed, even if
        // recommended channels exist.
        if (!topicConfig.optBoolean("recommendInPlayerEnable")) {
            for (Episode episode : episodes) {
                itemList.add(new EpisodeItemView(context, episode));
            }
            return;
        }

        // Folding needs all three conditions. For example, 5 episodes, 2 channels and foldCount 3
        // give 3 episodes, More, a divider and 2 channels, for 7 rows.
        if (recommendActive && !recommendedChannels.isEmpty() && episodes.size() > initEpisodeListCount) {
            for (int i = 0; i < initEpisodeListCount; i++) {
                itemList.add(new EpisodeItemView(context, episodes.get(i)));
            }

            itemList.add(new MoreItemView(() -> onRecommendExpired()));
            itemList.add(new DividerItem());
            for (Show channel : recommendedChannels) {
                itemList.add(new RecommendChannelView(context, channel));
            }
        } else {
            for (Episode episode : episodes) {
                itemList.add(new EpisodeItemView(context, episode));
            }

            if (!recommendedChannels.isEmpty()) {
                itemList.add(new DividerItem());
                for (Show channel : recommendedChannels) {
                    itemList.add(new RecommendChannelView(context, channel));
                }
            }
        }
    }

    /**
     * Called from the More row. It unfolds the list until showInfo turns recommendActive on again,
     * rebuilds at once and updates the adapter on the UI thread.
     */
    private void onRecommendExpired() {
        recommendActive = false;
        rebuildItems();
        ((Activity) context).runOnUiThread(() -> refreshListItems());
    }

    /**
     * Must run on the UI thread; both of its callers post it there.
     */
    private void refreshListItems() {
        episodeAdapter.clear();
        episodeAdapter.addAll(itemList);
    }

    /**
     * Every constructor stores context before init, because init and its listeners read that
     * field.
     */
    public InfoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
}
