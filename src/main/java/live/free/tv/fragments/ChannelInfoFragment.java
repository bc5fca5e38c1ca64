/*
 * Shows one channel's detail page. onCreateView picks one of three header layouts from stored
 * settings, then fetches the channel asynchronously, and the success callback fills the header,
 * sets up the favorite or reminder button, orders the episodes and builds the InfoItem list behind
 * an InfoItemAdapter. listItems, episodes, itemCount, savedItemCount, needsRebuild and
 * recommendJson are shared by buildItems and addTrailersAndFooter, which must run in that order on
 * a freshly cleared listItems. Sort clicks and MoreClickedEvent rerun that same sequence and swap
 * the adapter's contents. Visibility timestamps from onResume and onHiddenChanged feed the
 * duration sent by reportPageView.
 */
package live.free.tv.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.Episode;
import live.free.tv.classes.ProgramWrapper;
import live.free.tv.classes.Show;
import live.free.tv.classes.TabTrace;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.infoitem.AdBannerItem;
import live.free.tv.infoitem.DescriptionItem;
import live.free.tv.infoitem.EpisodeItem;
import live.free.tv.infoitem.HeaderItem;
import live.free.tv.infoitem.InfoItem;
import live.free.tv.infoitem.MoreItem;
import live.free.tv.infoitem.ProgramItem;
import live.free.tv.infoitem.RecommendItem;
import live.free.tv.infoitem.RedirectItem;
import live.free.tv.player.InfoItemAdapter;
import live.free.tv.services.events.MoreClickedEvent;
import live.free.tv.theme.ThemeUtils;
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

public class ChannelInfoFragment extends ActionFragment {
  @BindView(R.id.fragment_channel_info_lv)
  ListView mChannelInfoListView;
  @BindView(R.id.fragment_channel_info_srl)
  SwipeRefreshLayout mSwipeRefreshLayout;

  Context context;
  ImageView thumbnailIv;
  ImageView backgroundIv;
  View backgroundShadowIv;
  View listHeader;
  View secondListHeader;
  RelativeLayout episodeInformationRl;
  RelativeLayout episodeInformationExpandRl;
  RelativeLayout episodeSortRl;
  TextView episodePageNameTv;
  TextView episodeInformationTv;
  ConstraintLayout newEpisodeReminderCl;
  TextView newEpisodeTimeTv;
  ImageView mapButtonIv;
  TextView reminderTv;
  TextView nextUpdateTv;
  LinearLayout reminderTimeLl;
  TextView relatedTimeTv;
  TextView absoluteTimeTv;
  ConstraintLayout circleBackgroundCl;
  View playButtonCl;
  private RelativeLayout pageHeaderRl;
  private RelativeLayout pageHeaderSortRl;
  private TextView pageNameTv;
  private TextView episodeInformationExpandTv;
  private ImageView episodeInformationExpandIv;
  private TextView episodeInformationNameTv;
  private ImageView episodeSortIv;
  private TextView episodeSortTv;
  private TextView newEpisodeActionTv;
  private ViewGroup actionButtonLl;
  LinearLayout shareButtonLl;
  ImageView brandIv;
  TextView subscriptTv;
  /**
   * Tab and tab page reported with every page impression.
   */
  public TabTrace tabState = new TabTrace();
  public boolean openedFromList = false;

  /**
   * May already be set before the view is created; in that case the fetched JSON is merged into it
   * instead of replacing it.
   */
  public Show channel;
  /**
   * Episode id2 to open once episodes load. It is cleared after one lookup whether or not a match
   * is found, so it acts only once.
   */
  public String pendingPlayId;
  TextView mainTitleTv;
  TextView subTitleTv;
  TextView playTv;
  InfoItemAdapter adapter;
  /**
   * Reference passed to ApiClient.fetchChannel to load this channel.
   */
  public String channelRef;
  private String tag = getClass().getSimpleName();
  /**
   * Backing list handed to the adapter; every rebuild clears it and refills it in the same order.
   */
  List<InfoItem> listItems = new ArrayList<>();
  /**
   * Episodes in displayed order: rotated once after loading, then reversed by each sort click.
   */
  List<Episode> episodes = new ArrayList<>();

  /**
   * Time the page last became visible; reportPageView subtracts it to get seconds on screen.
   */
  private long visibleSince = 0;
  private boolean hidden = false;
  String infoText = "";
  /**
   * Set only when the fetch callback reaches the adapter setup; until then sort clicks are
   * ignored.
   */
  boolean channelLoaded = false;
  /**
   * Set by refreshAdapter. Afterwards updateActionButton only reads the stored favorite state and
   * stops binding toggles again.
   */
  private boolean reminderLoaded = false;
  /**
   * While true, addTrailersAndFooter trims the episode rows to savedItemCount and appends a
   * MoreItem. MoreClickedEvent clears it so the full list is shown.
   */
  private boolean needsRebuild = true;
  /**
   * Count of rows the last buildItems call appended or inserted, including ad banners but not the
   * header row. addTrailersAndFooter uses it to locate the tail it may trim.
   */
  private int itemCount = 0;
  /**
   * Number of episode rows shown before "more"; taken from channel.defaultEpisodeDisplayCount.
   */
  int savedItemCount;
  /**
   * Recommendation block for the footer. It is null for coupon channels or when the channel has
   * none, and addTrailersAndFooter then adds only the paid item.
   */
  JSONObject recommendJson = new JSONObject();
  /**
   * Layout variant 1, 2 or 3. Many branches below look up or touch views only for a specific
   * variant.
   */
  int headerVersion = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_channel_info,
            container, false);
    ButterKnife.bind(this, root);
    JSONObject channelInfoSettings = AppPrefs.getChannelInfoSettings(context);

    // A nonzero "headerVersion" setting wins; otherwise "newHeader" selects 2, and anything else
    // gives 1. Examples: {"headerVersion":3} gives 3, {"newHeader":true} gives 2, {} gives 1.
    // Because optInt defaults to 0, the result is never 0.
    headerVersion = channelInfoSettings.optInt("headerVersion") != 0
      ? channelInfoSettings.optInt("headerVersion")
      : channelInfoSettings.optBoolean("newHeader") ? 2 : 1;

    View header = null;
    if (headerVersion != 0) {
      int layout = R.layout.channel_info_profile_header;
      // Only 2 and 3 have their own layouts; 1 and any other value keep the default profile
      // header.
      switch (headerVersion) {
        case 2:
          layout = R.layout.channel_info_profile_header2;
          break;
        case 3:
          layout = R.layout.channel_info_profile_header3;
      }
      header = LayoutInflater.from(context).inflate(layout, null);
    }
    if (header == null) {
      getTag();
      return null;
    }

    thumbnailIv = header.findViewById(R.id.fragment_channel_info_thumbnail_iv);
    backgroundIv = header.findViewById(R.id.fragment_channel_info_background_iv);
    backgroundShadowIv = header.findViewById(R.id.fragment_channel_info_background_shadow_iv);
    mainTitleTv = header.findViewById(R.id.fragment_channel_info_main_title_tv);
    subTitleTv = header.findViewById(R.id.fragment_channel_info_sub_title_tv);
    actionButtonLl = header.findViewById(R.id.fragment_channel_info_action_button_ll);
    shareButtonLl = header.findViewById(R.id.fragment_channel_info_share_button_ll);
    playTv = header.findViewById(R.id.fragment_channels_info_play_tv);
    circleBackgroundCl = header.findViewById(R.id.fragment_channel_info_circle_background_cl);

    ImageView backIv = header.findViewById(R.id.fragment_channel_info_back_iv);
    // setOnClickListener marks a view clickable even with a null listener, so taps on empty header
    // space are absorbed by the header.
    header.setOnClickListener(null);
    backIv.setOnClickListener(this::onBackClicked);

    // The play button container exists only in the version 2 layout. It stays null otherwise, so
    // later uses check headerVersion == 2 first.
    if (headerVersion == 2)
      playButtonCl = header
        .findViewById(R.id.fragment_channel_info_play_button_cl);

    // Added before the fetch so the header shows while loading. Header views are all added before
    // setAdapter runs in the callback.
    mChannelInfoListView.addHeaderView(header);

    // These views exist only in the version 3 header and stay null for other versions. buildItems
    // relies on reminderTv being null to skip its update there.
    if (headerVersion == 3) {
      subscriptTv = header.findViewById(R.id.fragment_channel_info_subscript_tv);
      brandIv = header.findViewById(R.id.fragment_channel_info_brand_iv);
      reminderTv = header.findViewById(R.id.fragment_channel_info_reminder_tv);
      nextUpdateTv = header.findViewById(R.id.fragment_channel_info_next_update_tv);
      reminderTimeLl = header.findViewById(R.id.fragment_channel_info_reminder_time_ll);
      relatedTimeTv = reminderTimeLl.findViewById(R.id.player_reminder_related_time_tv);
      absoluteTimeTv = reminderTimeLl.findViewById(R.id.player_reminder_absolute_time_tv);
      mapButtonIv = header.findViewById(R.id.fragment_channel_info_map_button_iv);
    }

    // The episodes header holds the page name, sort toggle, collapsible description and
    // new-episode reminder row. It is attached to the list only for channels without programs.
    listHeader = LayoutInflater.from(context).inflate(R.layout.infopage_list_header, null);
    // Version 3 uses its own page-header container and name view inside the same inflated layout.
    pageHeaderRl = listHeader.findViewById(headerVersion == 3
      ? R.id.infopage_page_header_v3_rl
      : R.id.infopage_page_header_sort_rl);
    if (headerVersion != 3) pageHeaderRl.setVisibility(View.VISIBLE);
    episodeSortRl = listHeader
      .findViewById(R.id.infopage_episode_sort_rl)
      .findViewById(R.id.infopage_episode_sort_rl);
    episodeSortIv = episodeSortRl.findViewById(R.id.infopage_episode_sort_iv);
    episodeSortTv = episodeSortRl.findViewById(R.id.infopage_episode_sort_tv);
    AppUtils.tintImage(episodeSortIv, ThemeUtils.getAttrColor(context, R.attr.textColorPrimary),
      false);
    episodeSortTv.setTextColor(ThemeUtils.getAttrColor(context, R.attr.textColorPrimary));
    // Version 3 leaves the sort row at its layout default and removes the divider under the header
    // bar instead.
    if (headerVersion != 3) episodeSortRl.setVisibility(View.VISIBLE);
    else listHeader
      .findViewById(R.id.infopage_header_bar_divider)
      .setVisibility(View.GONE);
    episodePageNameTv =
      pageHeaderRl.findViewById(headerVersion == 3
        ? R.id.infopage_episode_page_name_v3_tv
        : R.id.infopage_episode_page_name_tv);
    episodePageNameTv.setTextColor(ThemeUtils.getAttrColor(context, R.attr.textColorPrimary));

    // A second copy of the same layout, used only as the "programs" title when the channel has
    // programs.
    secondListHeader = LayoutInflater.from(context).inflate(R.layout.infopage_list_header, null);
    pageHeaderSortRl = secondListHeader
      .findViewById(R.id.infopage_page_header_sort_rl);
    pageHeaderSortRl.setVisibility(View.VISIBLE);
    pageNameTv = pageHeaderSortRl.findViewById(R.id.infopage_episode_page_name_tv);
    pageNameTv.setTextColor(ThemeUtils.getAttrColor(context, R.attr.textColorPrimary));
    AppUtils.setTextOrHide(context.getString(R.string.info_programs), pageNameTv);

    episodeInformationRl = listHeader.findViewById(R.id.infopage_episode_information_rl);
    episodeInformationExpandRl = episodeInformationRl
      .findViewById(R.id.infopage_episode_information_expand_rl);
    episodeInformationExpandTv = episodeInformationExpandRl
      .findViewById(R.id.infopage_episode_information_expand_tv);
    episodeInformationExpandIv = episodeInformationExpandRl
      .findViewById(R.id.infopage_episode_information_expand_iv);
    episodeInformationNameTv = episodeInformationRl
      .findViewById(R.id.infopage_episode_information_name_tv);
    episodeInformationTv = episodeInformationRl.findViewById(R.id.infopage_episode_information_tv);
    episodeInformationTv.setTextColor(ThemeUtils.getAttrColor(context, R.attr.textColorPrimary));
    episodeInformationNameTv.setTextColor(ThemeUtils.getAttrColor(context, R.attr.textColorPrimary));
    episodeInformationExpandTv.setTextColor(ThemeUtils.getAttrColor(context, R.attr.textColorPrimary));
    AppUtils.tintImage(episodeInformationExpandIv,
      ThemeUtils.getAttrColor(context, R.attr.textColorPrimary), false);

    newEpisodeReminderCl = listHeader.findViewById(R.id.infopage_new_episode_reminder_cl);
    newEpisodeTimeTv = newEpisodeReminderCl.findViewById(R.id.infopage_new_episode_time_tv);
    newEpisodeActionTv = newEpisodeReminderCl.findViewById(R.id.infopage_new_episode_action_tv);
    newEpisodeActionTv.setTextColor(ThemeUtils.getAttrColor(context, R.attr.textColorPrimary));
    // Theme id 1 gets the dark gradient over the background image; any other theme gets the light
    // one.
    if (headerVersion == 1)
      backgroundShadowIv.setBackground(AppPrefs.getThemeId(context) == 1
        ? ContextCompat.getDrawable(context, R.drawable.gradient_over_image_dark)
        : ContextCompat.getDrawable(context, R.drawable.gradient_over_image_light)
      );


    // These handlers read view tags that are first set in the fetch callback (see the setTag calls
    // there), so they depend on that callback having run.
    episodeSortRl.setOnClickListener(this::onEpisodeSortClicked);
    episodeInformationExpandRl.setOnClickListener(this::onInfoExpandClicked);

    // Hidden until data arrives; the callback reveals each view through setTextOrHide or explicit
    // visibility changes.
    mainTitleTv.setVisibility(View.GONE);
    subTitleTv.setVisibility(View.GONE);
    actionButtonLl.setVisibility(View.GONE);
    shareButtonLl.setVisibility(View.GONE);
    playTv.setVisibility(View.GONE);
    // The spinner shows during the fetch. Refresh is disabled afterwards, so pull-to-refresh never
    // starts another load.
    mSwipeRefreshLayout.setRefreshing(true);

    ApiClient.fetchChannel(context, channelRef,
      new ApiCallback(context) {
        @Override
        public void reportSuccess(Request request, Response response, String body) {
          // A preset channel is re-parsed from the deep merge of the fetched, normalized JSON with
          // its existing JSON; otherwise a new Show is built from the fetched data.
          super.reportSuccess(request, response, body);
          try {
            JSONObject responseJson = new JSONObject(body);
            JSONObject channelJson = responseJson.optJSONObject("getChannel");
            JSONObject normalizedChannelJson = AppUtils.normalizeItem(channelJson);

            if (channel != null) {
              JSONObject mergedChannelJson = AppUtils.deepMergeJson(normalizedChannelJson,
                channel.getJson());
              channel.parse(mergedChannelJson);
            } else {
              channel = new Show(normalizedChannelJson);
            }

            // set paid channel data
            try {
              String paidVideoUrl = normalizedChannelJson.getJSONObject("extra").getJSONObject("raw")
                .getString("paidVideoUrl");

              // check paid video
              if (!paidVideoUrl.equals("")) {
                channel.brand2 = paidVideoUrl;
                showPaidItem = true;
                String description = normalizedChannelJson.getJSONObject("extra").getJSONObject("raw")
                  .optString("paidVideoSource");

                if (description.equals("")) {
                  description = channel.subTitle;
                }
                channel.description2 = description;
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }

            if ("live.free.tv".contains("_jp")) {
              if (headerVersion == 3) {
                JSONObject extraJson = normalizedChannelJson.optJSONObject("extra");
                if (extraJson != null) {
                  if (!extraJson.optBoolean("shouldShowUpdateReminder", true)) {
                    reminderTv.setVisibility(View.GONE);
                    nextUpdateTv.setVisibility(View.GONE);
                  } else {
                    reminderTv.setTextSize(12);
                    if (extraJson.has("estimatedUpdate")) {
                      String estimatedUpdate = extraJson.getString("estimatedUpdate");
                      nextUpdateTv.setTextSize(12);
                      nextUpdateTv.setText(
                        String.format(context.getString(R.string.info_next_update),
                          estimatedUpdate));
                    } else {
                      nextUpdateTv.setVisibility(View.GONE);
                    }
                  }
                } else {
                  reminderTv.setTextSize(12);
                  nextUpdateTv.setVisibility(View.GONE);
                }
                newEpisodeReminderCl.setVisibility(View.GONE);
              } else {
                // 更新提醒
                JSONObject extraJson = normalizedChannelJson.optJSONObject("extra");
                if (extraJson != null) {
                  if (extraJson.optBoolean("shouldShowUpdateReminder", true)) {
                    newEpisodeReminderCl.setVisibility(View.VISIBLE);
                    if (extraJson.has("estimatedUpdate")) {
                      String estimatedUpdate = extraJson.getString("estimatedUpdate");
                      newEpisodeTimeTv.setVisibility(View.VISIBLE);
                      newEpisodeTimeTv.setText(
                        String.format(context.getString(R.string.infopage_estimated_update_title),
                          estimatedUpdate));
                    }
                  }
                } else {
                  newEpisodeReminderCl.setVisibility(View.VISIBLE);
                }

              }
            } else {
              if (headerVersion == 3) {
                nextUpdateTv.setVisibility(View.GONE);
              }
            }

            // The same JSONObject as channel.recommend, so the "fromChannelRef" put below also
            // changes the channel's copy. Coupons drop recommendations entirely.
            recommendJson = channel.recommend;
            savedItemCount = channel.defaultEpisodeDisplayCount;
            if (channel.isCoupon)
              recommendJson = null;
            if (recommendJson != null) {
              Map<String, Object> analyticsMap = new ArrayMap<>();
              // optJSONArray and optJSONObject return null at a missing level, and the next call
              // then throws. The broad catch lets the log still go out with only "ref".
              try {
                analyticsMap.put("recommend", recommendJson
                  .optJSONArray("items")
                  .optJSONObject(0)
                  .optJSONObject("_meta")
                  .optString("recommend"));
              } catch (Exception e) {
                e.printStackTrace();
              }
              analyticsMap.put("ref", channel.ref);
              TvAnalytics.logChannelRecommend(context, analyticsMap);
              try {
                recommendJson.put("fromChannelRef", channel.ref);
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            infoText = channel.description + channel.descriptionSuffixHtml;
            AppUtils.setTextOrHide(channel.getTitle(), mainTitleTv);
            AppUtils.setTextOrHide(channel.subTitle, subTitleTv);

            if (headerVersion == 3) {
              AppUtils.setTextOrHide(channel.subscript, subscriptTv);
              AppUtils.setBrandIcon(context, channel.brand, channel.source, brandIv);
            }

            // The thumbnail is loaded twice: sharp and fitCenter in the thumbnail view, and
            // blurred with radius 10 as the header background.
            AppUtils.loadImage(context, channel.thumbnail, thumbnailIv, -1, null, "fitCenter");
            List<Transformation> transformations = new ArrayList<>();
            transformations.add(new BlurTransformation(context, 10));
            AppUtils.loadImage(context, channel.thumbnail, backgroundIv, -1, transformations, null);

            // show play button
            if (headerVersion == 1) {
              if (channel.playable) playTv.setVisibility(View.VISIBLE);
            }
            // initialize reminder status
            if (channel.trace != null) channel.mergeTrace(channel.trace);
            // A non-empty itemsHeader replaces the page name from the layout; an empty one keeps
            // the layout text.
            if (!channel.itemsHeader.isEmpty())
              AppUtils.setTextOrHide(channel.itemsHeader, episodePageNameTv);

            if (!channel.playable) {
              playTv.setVisibility(View.GONE);
              if (headerVersion == 2)
                playButtonCl.setVisibility(View.GONE);
            }
            // Share is visible unless the share settings explicitly set channelInfoEnable to
            // false.
            boolean shareEnable = AppPrefs.getShareSettings(context)
              .optBoolean("channelInfoEnable", true);
            shareButtonLl.setOnClickListener(v -> onShareClicked(v));
            shareButtonLl.setVisibility(shareEnable ? View.VISIBLE : View.GONE);
            // Must run after the reminder row's visibility is decided, because it binds and styles
            // the row's action text only when that row is VISIBLE.
            updateActionButton();

            // setup map button for coupon
            if (channel.isCoupon && headerVersion == 3) {
              String address = channel.getTitle();
              if (!address.equals("")) {
                mapButtonIv.setOnClickListener(v -> openMap(address, v));
                mapButtonIv.setVisibility(View.VISIBLE);
              }
            }

            // add listview item
            listItems.clear();

            // Version 3 shows the description as the first list row. Other versions put it in the
            // collapsible header block, starting collapsed with tag false, which
            // onInfoExpandClicked expects to find.
            if (headerVersion == 3) {
              addInfoItem();
            } else if (!infoText.equals("")) {
              AppUtils.setHtmlTextWithLinks(context, episodeInformationTv, infoText);
              episodeInformationExpandRl.setTag(R.id.view_tag_pressed, false);
              episodeInformationTv.setVisibility(View.GONE);
              episodeInformationRl.setVisibility(View.VISIBLE);
            }

            // add separator
            if (channel.hasPrograms()) {
              mChannelInfoListView.addHeaderView(secondListHeader);
              buildItems(channel.getPrograms());
            } else {
              mChannelInfoListView.addHeaderView(listHeader);
              // Appearance episodes are preferred whenever there are any; otherwise the regular
              // episode list is used.
              episodes = channel.getAppearanceEpisodes().size() > 0
                ? channel.getAppearanceEpisodes()
                : channel.getEpisodes();
              // Returns before the adapter is created, so the list stays empty and channelLoaded
              // stays false.
              if (episodes.size() == 0) {
                AppUtils.showToast(context, context.getString(R.string.error_cant_play_channel),
                  Toast.LENGTH_LONG);
                return;
              }

              // 順序の判定
              {
                JSONObject lastPlayedJson = LocalDataStore.getLastPlayedVideo(context,
                  channel.ref);
                if (lastPlayedJson != null) {
                  String lastPlayedId = lastPlayedJson.optString("lastPlayedId");
                  // An id that is not found becomes index 0, which later rotates by the full size
                  // and leaves the order unchanged.
                  int lastPlayedIndex = AppUtils.indexOfItemId(episodes, lastPlayedId);
                  if (lastPlayedIndex < 0) lastPlayedIndex = 0;

                  // 未視聴設定の判定
                  boolean isFirstOldPolicy = channel.playingOrder == 1;
                  // An explicit playFirstIfNotViewed flag overrides the older rule, which treats
                  // playingOrder == 1 as "play first if not viewed".
                  boolean isFirst = channel.getJson().has("playFirstIfNotViewed")
                    ? channel.getJson().optBoolean("playFirstIfNotViewed")
                    : isFirstOldPolicy;

                  // 未視聴の判定
                  Episode firstEpisode = episodes.get(0);
                  boolean watched = LocalDataStore.hasWatched(context, channel.ref,
                    firstEpisode.id);

                  // The list stays in order only when the first episode is unwatched, the channel
                  // plays the first unwatched episode, and the last played one is not the first.
                  // Otherwise it rotates when the playingOrder bit checked by isBit1Set is on.
                  if (watched || !isFirst || lastPlayedIndex == 0) {
                    if (AppUtils.isBit1Set(channel.playingOrder)) {
                      // Rotating by size minus index puts the last played episode first. Example:
                      // 5 episodes with last played at index 3 rotate by 2, index 3 goes to
                      // (3+2)%5 = 0, giving [3,4,0,1,2].
                      Collections.rotate(episodes, episodes.size() - lastPlayedIndex);
                    }
                  }
                }
              }

              // buildItems must come first, because addTrailersAndFooter trims the tail using the
              // itemCount it leaves behind.
              buildItems(episodes);
              addTrailersAndFooter();
              // Finds the requested episode by id2. A match opens a network error dialog when
              // offline, a coupon dialog for coupon channels, or the player otherwise. The labeled
              // break skips the rest of the loop and the reset after it.
              if (pendingPlayId != null && !pendingPlayId.isEmpty()) {
                Main:
                {
                  for (Episode e : episodes) {
                    if (e.id2.equals(pendingPlayId)) {
                      pendingPlayId = null;
                      if (!AppUtils.isNetworkConnected()) {
                        DialogFactory.createNetworkErrorDialog(context).show();
                      } else if (channel.isCoupon) {
                        DialogFactory.createCouponDialog(context, channel, e, channel.getTitle())
                          .show();
                      } else
                        ((MainPage) context).playerContainer.openChannel(channel.id, e.id, false, null,
                          channel.trace);
                      break Main;
                    }
                  }
                  pendingPlayId = null;
                }
              }
              // Starts in ascending state; onEpisodeSortClicked casts this tag and needs it set.
              episodeSortRl.setTag(R.id.view_tag_pressed, false);
            }
            // An upcoming version 3 channel shows a countdown instead of the play circle. With a
            // duration it shows relative time plus the local "yyyy-MM-dd HH:mm" start.
            if (headerVersion == 3 && channel.isComing(context)) {
              backgroundShadowIv.setBackgroundResource(R.drawable.gradient_around_image_darker);
              reminderTimeLl.setVisibility(View.VISIBLE);
              circleBackgroundCl.setVisibility(View.GONE);
              long startTime = channel.getExpiryTime(context);
              if (channel.getDuration() != null) {
                String relatedTime = AppUtils.formatRelativeTime(context, startTime);
                relatedTimeTv.setText(relatedTime);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                Date startDate = new Date(startTime);
                absoluteTimeTv.setText(format.format(startDate));
              } else {
                // Integer division truncates at each step. Example: 50 hours ahead gives minutes
                // 3000, hours 50, days 2, so the days text with 2. At 90 minutes ahead hours is 1,
                // so the minutes text with 90. Anything at or below one minute, including past
                // times, shows the starting text.
                long minutes = (startTime - System.currentTimeMillis()) / 1000L / 60L;
                long hours = minutes / 60L;
                long days = hours / 24L;
                String availableText = days > 1L
                  ? String.format(context.getString(R.string.available_in_days), days)
                  : hours > 1L ? String.format(context.getString(R.string.available_in_hours), hours)
                  : minutes > 1L ? String.format(context.getString(R.string.available_in_minutes), minutes)
                  : context.getString(R.string.live_starting);
                relatedTimeTv.setText(availableText);
                absoluteTimeTv.setVisibility(View.GONE);
                subscriptTv.setVisibility(View.GONE);
                brandIv.setVisibility(View.GONE);
              }
            } else if (headerVersion == 3 && channel.isCoupon) {
              circleBackgroundCl.setVisibility(View.GONE);
            } else if (headerVersion != 2 || channel.playable) {
              View playView = headerVersion == 1 ? playTv : thumbnailIv;
              playView.setOnClickListener(this::onPlayClicked);
            }
            // The adapter is created last, over the fully built list, and channelLoaded then lets
            // sort clicks through.
            adapter = new InfoItemAdapter(context, listItems);
            mChannelInfoListView.setAdapter(adapter);
            channelLoaded = true;
          } catch (final Exception e) {
            ((Activity) context).runOnUiThread(() -> {
              e.printStackTrace();
              AppUtils.showToast(context, context.getString(R.string.error_cant_play_channel),
                Toast.LENGTH_LONG);
            });
          }
          // Runs after success or a caught error (not after the empty-episodes return): it stops
          // the spinner and disables further pull-to-refresh.
          mSwipeRefreshLayout.setRefreshing(false);
          mSwipeRefreshLayout.setEnabled(false);
        }

        // Plays the whole channel rather than a chosen episode, and logs the click with the
        // channel title.
        private void onPlayClicked(View v) {
          ((MainPage) context).playerContainer.playChannel(channel);
          TvAnalytics.logPlayBtnClick(context, "channelInfo", channel.getTitle());
        }

        @Override
        public void reportFailure(Request request, Response response, String body, Throwable error) {
          super.reportFailure(request, response, body, error);
        }
      });
    return root;
  }

  /**
   * Toggles the tag, turns the icon 180 degrees when reversed, and stores order 1 for reversed or
   * 0 otherwise. It then reverses the current order, including any earlier rotation, and rebuilds
   * the list the same way MoreClickedEvent does. needsRebuild is left unchanged, so an expanded
   * list stays expanded.
   */
  private void onEpisodeSortClicked(View v) {
    if (!channelLoaded) return;

    boolean newValue = !(boolean) episodeSortRl.getTag(R.id.view_tag_pressed);
    episodeSortRl.setTag(R.id.view_tag_pressed, newValue);
    View sort = episodeSortRl.findViewById(R.id.infopage_episode_sort_iv);
    sort.setRotation(newValue ? 180 : 0);
    AppPrefs.setEpisodeListOrder(context, newValue ? 1 : 0);
    Collections.reverse(episodes);
    listItems.clear();
    addInfoItem();
    buildItems(episodes);
    addTrailersAndFooter();
    adapter.clear();
    adapter.addAll(listItems);
  }

  /**
   * A true tag means expanded, so clicking collapses the text. The label and icon show the action
   * the next click will take.
   */
  private void onInfoExpandClicked(View v) {
    boolean isInfoExpand = (boolean) episodeInformationExpandRl.getTag(R.id.view_tag_pressed);
    episodeInformationTv.setVisibility(isInfoExpand ? View.GONE : View.VISIBLE);
    String informationExpandText = context.getString(isInfoExpand
      ? R.string.information_expand
      : R.string.information_collapse);
    AppUtils.setTextOrHide(informationExpandText, episodeInformationExpandTv);
    AppUtils.applyIconState(episodeInformationExpandIv,
      isInfoExpand ? GoogleMaterial.Icon.gmd_add : CommunityMaterial.Icon.cmd_minus);
    episodeInformationExpandRl.setTag(R.id.view_tag_pressed, !isInfoExpand);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only between onStart and onStop, so MoreClickedEvent is received only while the
    // fragment is started.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fragment resumed while hidden does not restart the visibility timer; onHiddenChanged
    // starts it when the fragment is shown.
    if (!hidden) {
      visibleSince = System.currentTimeMillis();
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    this.hidden = hidden;
    if (!this.hidden) {
      visibleSince = System.currentTimeMillis();
    }
  }

  private void onBackClicked(View v) {
    ((MainPage) context).goBack();
  }

  /**
   * Only version 3 shows the description as a list row, and only when there is text.
   */
  final void addInfoItem() {
    if (headerVersion == 3 && !infoText.isEmpty()) {
      listItems.add(new DescriptionItem(context, infoText));
    }
  }

  /**
   * Takes a raw List whose element type is judged from its first element. ProgramWrapper elements
   * become ProgramItems; Episode elements become an optional version 3 HeaderItem followed by
   * EpisodeItems. Any other type adds nothing and leaves itemCount at 0.
   */
  private void buildItems(List _episodes) {
    if (_episodes == null) return;
    // Hides the reminder text for single-item channels; reminderTv is non-null only with the
    // version 3 header.
    if (_episodes.size() == 1 && reminderTv != null)
      reminderTv.setVisibility(View.INVISIBLE);
    itemCount = 0;
    if (_episodes.get(0) instanceof ProgramWrapper) {
      for (Object item : _episodes) {
        listItems.add(new ProgramItem(context, (ProgramWrapper) item));
        itemCount += 1;
      }
    } else if (_episodes.get(0) instanceof Episode) {
      if (headerVersion == 3)
        listItems.add(new HeaderItem(context, headerVersion));
      for (Object item : _episodes) {
        listItems.add(new EpisodeItem(context, channel, (Episode) item));
        itemCount += 1;
      }
    } else {
      return;
    }

    // insert an ad banner at index 2 and then after every 8 items
    int ad_index = 2;
    if (_episodes.size() < ad_index) {
      ad_index = _episodes.size() + 1;
    }
    while (ad_index <= _episodes.size()) {
      listItems.add(ad_index, new AdBannerItem(context, channel.id));
      itemCount += 1;
      ad_index += 8;
    }
  }

  boolean showPaidItem = false;

  /**
   * With recommendations, the first pass while needsRebuild is true trims the list. Example:
   * listSize 25, itemCount 23, savedItemCount 10 removes indices 12 to 24, leaving the 2 leading
   * rows plus 10 counted ones, then adds a MoreItem. A pass that starts with needsRebuild false
   * adds the paid item instead.
   */
  final void addTrailersAndFooter() {
    if (recommendJson != null) {
      if (needsRebuild) {
        int listSize = listItems.size();
        if (itemCount > savedItemCount) {
          listItems.subList(listSize - itemCount + savedItemCount, listSize).clear();
          listItems.add(new MoreItem(context));
          needsRebuild = true;
        } else {
          // Everything already fits, so later rebuilds skip trimming and add the paid item.
          needsRebuild = false;
        }
      } else {
        addPaidItem();
      }

      JSONArray trailers = channel.getJson().optJSONArray("trailers");
      // The trailer count defaults to Integer.MAX_VALUE, which means show every trailer.
      int trailersCount = AppPrefs.getChannelInfoSettings(context)
        .optInt("trailersCount", Integer.MAX_VALUE);

      // Only version 3 shows trailers: a title row, up to trailersCount trailer episodes with
      // non-object entries skipped, then one ad banner.
      boolean showTrailers = headerVersion == 3 && trailers != null;
      if (showTrailers) {
        listItems.add(new HeaderItem(context, headerVersion,
          context.getString(R.string.info_trailer_title)));

        int count = Math.min(trailersCount, trailers.length());
        for (int i = 0; i < count; i++) {
          JSONObject json = trailers.optJSONObject(i);
          if (json != null)
            listItems.add(new EpisodeItem(context, channel,
              new Episode(json)));
        }
        listItems.add(new AdBannerItem(context, channel.id));
      }
      // The recommendation row always comes last among the list items.
      listItems.add(new RecommendItem(context, headerVersion, recommendJson));
    } else {
      // Without recommendations there is no trimming or MoreItem; only the paid redirect, if any,
      // is appended.
      addPaidItem();
    }

    // Adds the attribution footer once. The footer-count check stops sort and "more" rebuilds from
    // stacking duplicates.
    if (channel != null && channel.attributions != null && channel.attributions.contains("tmdb")
      && mChannelInfoListView.getFooterViewsCount() == 0
    ) {
      View footer = LayoutInflater.from(context).inflate(R.layout.infoitem_tmdb, null);
      footer.setOnClickListener(null);
      mChannelInfoListView.addFooterView(footer);
    }
  }

  /**
   * Appends a redirect row built from the paid URL in brand2 and the text in description2, set
   * during the fetch.
   */
  private void addPaidItem() {
    if (showPaidItem) {
      RedirectItem redirectItem = new RedirectItem(context, channel.getTitle(), channel.brand2, channel.description2);
      listItems.add(redirectItem);
    }
  }

  /**
   * Records the channel click and logs a share event with source "channel_info".
   */
  private void onShareClicked(View v) {
    AppUtils.trackChannelClick(context, channel);
    TvAnalytics.logUserShare(context, channel, null, "channel_info");
  }

  /**
   * Upcoming channels get a reminder toggle and others a favorite toggle. The two Runnables render
   * the enabled and disabled looks and are handed to the AppUtils binders, which switch between
   * them.
   */
  final void updateActionButton() {
    TextView actionTv = actionButtonLl.findViewById(R.id.action_button_tv);
    ImageView actionIv = actionButtonLl.findViewById(R.id.action_button_iv);
    if (channel.isComing(context)) {
      // init icon gap
      int unit = AppUtils.dpToPx(context, 2);
      if (headerVersion == 3) {
        if (reminderTv.getVisibility() != View.GONE)
          reminderTv.setVisibility(View.INVISIBLE);
      } else {
        actionIv.setPadding(unit * 2, unit, 0, unit);
      }

      Runnable enabledView = () -> showReminderOff(actionIv, actionTv);
      Runnable disabledView = () -> showReminderOn(actionIv, actionTv);
      AppUtils.bindReminderToggle(
        context, channel, actionButtonLl, enabledView, disabledView, "channelInfo");
    } else {
      // init icon gap
      int unit = AppUtils.dpToPx(context, 1);
      actionIv.setPadding(unit, unit * 2, unit, 0);

      Runnable enabledView = () -> showFavorited(actionIv, actionTv);
      Runnable disabledView = () -> showFavoriteOff(actionIv, actionTv);
      // The first call binds toggles on the action button, and on the reminder row's text when
      // that row is visible. Calls after refreshAdapter only read the stored favorite flag, sync
      // the pressed tags and repaint.
      if (!reminderLoaded) {
        AppUtils.bindFavoriteToggle(
          context, channel, actionButtonLl, enabledView, disabledView, "channelInfo");
        if (newEpisodeReminderCl.getVisibility() == View.VISIBLE)
          AppUtils.bindFavoriteToggle(
            context, channel, newEpisodeActionTv, enabledView, disabledView, "newEpisodeReminder");
      } else {
        boolean favorite = LocalDataStore.isFavorite(context, channel.id);
        actionButtonLl.setTag(R.id.view_tag_pressed, favorite);
        if (newEpisodeReminderCl.getVisibility() == View.VISIBLE)
          newEpisodeActionTv.setTag(R.id.view_tag_pressed, favorite);
        if (favorite) enabledView.run();
        else disabledView.run();
      }
    }
    actionButtonLl.setVisibility(View.VISIBLE);
  }

  /**
   * Look for the reminder's enabled state: yellow icon and text offering to turn the reminder off,
   * with a yellow outline capsule on version 3.
   */
  private void showReminderOff(ImageView actionIv, TextView actionTv) {
    // set notification off icon
    AppUtils.setIconColor(actionIv, context.getResources().getColor(R.color.freetv_yellow));
    AppUtils.applyIconState(actionIv, GoogleMaterial.Icon.gmd_notifications);
    actionTv.setText(context.getString(R.string.live_reminder_off));
    actionTv.setTextColor(context.getResources().getColor(R.color.freetv_yellow));
    if (headerVersion == 3)
      actionButtonLl.setBackgroundResource(R.drawable.bg_capsule_outline_yellow);
  }

  /**
   * Look for the reminder's disabled state: a theme-colored outline bell and white "reminder on"
   * text, with a filled yellow capsule on version 3.
   */
  private void showReminderOn(ImageView actionIv, TextView actionTv) {
    // set notification on icon
    AppUtils.setIconColor(actionIv,
      context.getResources().getColor(
        AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary)));
    AppUtils.applyIconState(actionIv, GoogleMaterial.Icon.gmd_notifications_none);

    actionTv.setText(context.getString(R.string.live_reminder_on));
    actionTv.setTextColor(context.getResources().getColor(R.color.white));
    if (headerVersion == 3) {
      if ("live.free.tv".contains("_jp"))
        actionButtonLl.setBackgroundResource(R.drawable.bg_capsule_yellow);
      else
        actionButtonLl.setBackgroundResource(R.drawable.bg_capsule_yellow_gradient);
    }
  }

  /**
   * Favorited look: pink filled heart and text, with a pink outline capsule on version 3. A
   * visible reminder row also switches to its outlined "notification on" style.
   */
  private void showFavorited(ImageView actionIv, TextView actionTv) {
    final int pinkColor = context.getResources().getColor(R.color.freetv_pink);
    if (headerVersion == 3) {
      actionButtonLl.setBackgroundResource(R.drawable.bg_capsule_outline_pink);
      if (reminderTv.getVisibility() != View.GONE)
        reminderTv.setVisibility(View.INVISIBLE);
    }
    AppUtils.applyIconState(actionIv, GoogleMaterial.Icon.gmd_favorite);
    AppUtils.setIconColor(actionIv, pinkColor);
    actionTv.setText(context.getString(R.string.favorited));
    actionTv.setTextColor(pinkColor);

    if (newEpisodeReminderCl.getVisibility() == View.VISIBLE) {
      newEpisodeActionTv.setText(context.getString(R.string.infopage_estimated_update_notification_on));
      newEpisodeActionTv.setTextColor(context.getResources().getColor(R.color.freetv_yellow));
      newEpisodeActionTv.setBackgroundResource(R.drawable.bg_rounded_rect_outline_yellow);
    }
  }

  /**
   * Not-favorited look: outline heart in the theme text color, a filled pink capsule on version 3,
   * and the reminder text shown again unless it is GONE. A visible reminder row gets its filled
   * "notification off" style.
   */
  private void showFavoriteOff(ImageView actionIv, TextView actionTv) {
    final int textPrimary = context.getResources().getColor(
      AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
    if (headerVersion == 3) {
      if ("live.free.tv".contains("_jp"))
        actionButtonLl.setBackgroundResource(R.drawable.bg_capsule_pink);
      else
        actionButtonLl.setBackgroundResource(R.drawable.bg_capsule_pink_gradient);
      if (reminderTv.getVisibility() != View.GONE)
        reminderTv.setVisibility(View.VISIBLE);
    }
    AppUtils.applyIconState(actionIv, GoogleMaterial.Icon.gmd_favorite_border);
    AppUtils.setIconColor(actionIv, textPrimary);
    actionTv.setText(context.getString(R.string.favorite));
    actionTv.setTextColor(textPrimary);

    if (newEpisodeReminderCl.getVisibility() == View.VISIBLE) {
      newEpisodeActionTv.setText(context.getString(R.string.infopage_estimated_update_notification_off));
      newEpisodeActionTv.setTextColor(context.getResources().getColor(R.color.white));
      newEpisodeActionTv.setBackgroundResource(R.drawable.bg_rounded_rect_yellow);
    }
  }

  /**
   * Builds a geo URI searching for the given text and limits the intent to one map package. When
   * that app is missing, startActivity throws ActivityNotFoundException and a toast is shown. The
   * map open is logged either way.
   */
  private void openMap(String address, View v) {
    Uri mapUri = Uri.parse("geo:0,0?q=" + address);
    Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
    intent.setPackage("com.google.android.apps.maps");

    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      AppUtils.showToast(context, context.getString(R.string.message_google_map_not_found),
        Toast.LENGTH_LONG);
    }

    TvAnalytics.logMapOpen(context, channel.id, channel.getTitle(), "channelInfo");
  }

  /**
   * Does nothing when detached. totalItemCount excludes header and footer views, and time is whole
   * seconds since visibleSince, e.g. 12,500 ms gives 12.
   */
  @Override
  public final void reportPageView() {
    if (!isAdded()) return;
    Map<String, Object> data = new ArrayMap<>();
    data.put("firstItemIndex", mChannelInfoListView.getFirstVisiblePosition());
    data.put("lastItemIndex", mChannelInfoListView.getLastVisiblePosition());
    data.put("totalItemCount", mChannelInfoListView.getCount()
      - mChannelInfoListView.getHeaderViewsCount()
      - mChannelInfoListView.getFooterViewsCount());
    data.put("time", (System.currentTimeMillis() - visibleSince) / 1000L);
    data.put("tab", tabState.tab);
    data.put("tabPage", tabState.tabPage);
    data.put("pageType", "channelInfo");
    data.put("pageInfo", channel.id);
    TvAnalytics.logPageImpression(context, data);
  }

  /**
   * Does nothing before the adapter exists. Afterwards it marks reminders loaded, so
   * updateActionButton repaints from stored favorite state instead of binding again.
   */
  public final void refreshAdapter() {
    if (adapter != null) {
      adapter.notifyDataSetChanged();
      reminderLoaded = true;
      updateActionButton();
    }
  }

  /**
   * Delivered on the main thread. Clearing needsRebuild makes addTrailersAndFooter keep every
   * episode row and add the paid item, so the adapter then shows the full list.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(MoreClickedEvent event) {
    if (adapter != null) {
      needsRebuild = false;
      listItems.clear();
      addInfoItem();
      buildItems(episodes);
      addTrailersAndFooter();
      adapter.clear();
      adapter.addAll(listItems);
    }
  }
}
