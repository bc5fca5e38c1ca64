/*
 * Handles a tap on a feed item by dispatching on the item JSON's "type" field. It first checks
 * connectivity, fires any analytics events listed under trace.onClick, and builds an analytics map
 * from trace.itemClick plus the current tab trace of the hosting MainPage. Card-like and post
 * types run an "action" object (navigate deep link, play, nested "more") or open an "actionURL".
 * Section, category, vector, search, interest and interests-page types push data into a MainPage
 * fragment through ApiClient. Video and channel types start playback or open a channel info page,
 * and "internal" opens local data pages. The Context must be a MainPage, because most paths cast
 * it.
 */
package live.free.tv.items;

import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;
import android.view.View;

import java.util.Iterator;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.classes.AppChecker;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.classes.TabTrace;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.fragments.ChannelInfoFragment;
import live.free.tv.fragments.InterestFragment;
import live.free.tv.fragments.LocalDataFragment;
import live.free.tv.fragments.VectorFragment;
import live.free.tv.fragments.VectorResultFragment;
import live.free.tv.services.events.DataChangedEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TabSettings;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListener implements View.OnClickListener {

    private String logTag = ActionListener.class.getSimpleName();

    private Context context;
    /**
     * Left package-visible so VectorItem can point a reused listener at a new item instead of
     * building a new one for each bind.
     */
    JSONObject item;

    /**
     * The context is later cast to MainPage, so passing any other Context makes a click throw
     * ClassCastException.
     */
    public ActionListener(Context context, JSONObject item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        // Runs before the null and type checks, so the offline dialog appears even for items that
        // would otherwise do nothing.
        if (!AppUtils.isNetworkConnected()) {
            DialogFactory.createNetworkErrorDialog(context).show();
            return;
        }

        if (item == null) {
            return;
        }
        String type = item.optString("type");
        // optString yields "" when "type" is missing, so an untyped item is ignored with no
        // analytics logged.
        if (type.equals("")) { return; }
        new StringBuilder("clicking - ").append(item.toString());

        JSONObject trace = item.optJSONObject("trace");
        // Analytics extras start empty; if trace.itemClick exists, its contents replace this map
        // wholesale rather than merging into it.
        Map<String, Object> extra = new ArrayMap<>();

        if (trace != null) {
            if (trace.has("onClick")) {
                JSONArray onClick = trace.optJSONArray("onClick");
                // Each entry of trace.onClick is logged as its own analytics event, using the
                // entry's "id" as the event name and its "arguments" as parameters.
                for (int i = 0; i < onClick.length(); i++) {
                    JSONObject e = onClick.optJSONObject(i);
                    String id = e.optString("id");
                    JSONObject arguments = e.optJSONObject("arguments");
                    TvAnalytics.logEvent(context, id, AppUtils.jsonToMap(arguments));
                }
            }

            if (trace.has("itemClick")) {
                JSONObject itemClick = trace.optJSONObject("itemClick");
                extra = AppUtils.jsonToMap(itemClick);
            }
        }

        // Tab keys are put after the itemClick map is built, so they overwrite any same-named keys
        // that came from the server trace.
        TabTrace tabTrace = ((MainPage) context).getCurrentTabTrace();
        if (tabTrace != null) {
            extra.put("from", tabTrace.tab);
            extra.put("tab", tabTrace.tab);
            extra.put("tabPage", tabTrace.tabPage);
            extra.put("pageType", tabTrace.from);
            extra.put("pageInfo", tabTrace.extraJson.toString());
        }

        // These four types share one handling path, and analytics for them is logged only after
        // the action or URL has run.
        if (type.equals("card") || type.equals("iaa") || type.equals("display") || type.equals("push")) {
            JSONObject action = item.optJSONObject("action");
            String actionUrl = item.optString("actionURL");
            // An "action" object takes precedence; actionURL is used only when the action is
            // absent.
            if (action != null) {
                JSONObject navigate = action.optJSONObject("navigate");
                if (navigate != null) {
                    // Build a navigate deep link from the action's parameters
                    String url = "mbfreetv://navigate?";
                    for (Iterator<String> iter = navigate.keys(); iter.hasNext();) {
                        String key = (String) iter.next();
                        String value = navigate.optString(key);
                        url += key + "=" + value + "&";
                    }
                    Uri uri = Uri.parse(url);
                    SchemeRouter.handleUri(context, uri);
                }

                // navigate, play and more are checked independently, so one action can trigger all
                // three in that order.
                JSONObject play = action.optJSONObject("play");
                JSONObject instantPlay = action.optJSONObject("instantPlay");
                if (play != null) {
                    ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo();
                    traceInfo.launch = "list";
                    if (tabTrace != null) {
                        traceInfo.from = tabTrace.tab;
                        traceInfo.tab = tabTrace.tab;
                        traceInfo.tabPage = tabTrace.tabPage;
                    }

                    // feedSource is read from the item's top level first, falling back to
                    // extra.feedSource.
                    traceInfo.feedSource = item.optJSONObject("feedSource");
                    if (traceInfo.feedSource == null && item.optJSONObject("extra") != null) {
                        traceInfo.feedSource = item.optJSONObject("extra").optJSONObject("feedSource");
                    }

                    if (trace != null && trace.optJSONObject("itemPlay") != null) {
                        traceInfo.itemPlay = trace.optJSONObject("itemPlay");
                    }

                    // With instantPlay present, its source and ref are written into the play
                    // object; thumbnail and title come from the item's top level, or from
                    // "appearance" when those are empty.
                    if (instantPlay != null) {
                        JSONObject appearance = item.optJSONObject("appearance");
                        try {
                            String videoSource = instantPlay.optString("source");
                            String videoSourceRef = instantPlay.optString("ref");
                            String videoThumbnail = item.optString("thumbnail");
                            String videoTitle = item.optString("mainTitle");

                            if (videoThumbnail.equals("") && appearance != null) {
                                videoThumbnail = appearance.optString("thumbnail");
                            }
                            if (videoTitle.equals("") && appearance != null) {
                                videoTitle = appearance.optString("mainTitle");
                            }

                            // These puts change the play object held inside the item's own action
                            // JSON, so the values remain on the item for later clicks.
                            play.put("videoSource", videoSource);
                            play.put("videoSourceRef", videoSourceRef);
                            play.put("videoTitle", videoTitle);
                            play.put("videoThumbnail", videoThumbnail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    SchemeRouter.openSchemeWithParams(context, play, traceInfo);
                }

                JSONObject more = action.optJSONObject("more");
                if (more != null) {
                    // The nested "more" object goes through a fresh listener, so it repeats the
                    // network check, trace logging and type dispatch and needs its own "type".
                    new ActionListener(context, more).onClick(v);
                }

                extra.put("action", action.toString());
            } else if (!actionUrl.isEmpty()) {
                // Play deep links carry the tab trace as a mediaLogParams query parameter; other
                // URLs are passed on unchanged.
                if(actionUrl.startsWith("mbfreetv://play?")) {
                    ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo();
                    traceInfo.launch = "list";
                    if (tabTrace != null) {
                        traceInfo.from = tabTrace.tab;
                        traceInfo.tab = tabTrace.tab;
                        traceInfo.tabPage = tabTrace.tabPage;
                    }

                    actionUrl = AppUtils.appendQueryParam(actionUrl, "mediaLogParams", traceInfo.toString());
                }

                // When no app takes the URL, it is shown in an in-app web view dialog instead.
                if (!AppChecker.openWithApp(context, actionUrl)) {
                    DialogFactory.createWebViewDialog(context, null, actionUrl, "inAppBrowser").show();
                }

                extra.put("url", actionUrl);
            }

            extra.put("type", type);

            TvAnalytics.logItemClick(context, extra);

        } else if (type.equals("post")) {
            // Follows the card path without navigate or "more" handling, plus read tracking and a
            // breaking-news route for actionURL.
            JSONObject action = item.optJSONObject("action");
            String actionUrl = item.optString("actionURL");

            // The first click sets isRead on the shared JSON and posts a DataChangedEvent so
            // subscribers can refresh; later clicks skip both.
            if (!item.optBoolean("isRead")) {
                try {
                    item.put("isRead", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new DataChangedEvent());
            }

            if (action != null) {
                JSONObject play = action.optJSONObject("play");
                JSONObject instantPlay = action.optJSONObject("instantPlay");
                if (play != null) {
                    ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo();
                    traceInfo.launch = "list";
                    if (tabTrace != null) {
                        traceInfo.from = tabTrace.tab;
                        traceInfo.tab = tabTrace.tab;
                        traceInfo.tabPage = tabTrace.tabPage;
                    }
                    traceInfo.feedSource = item.optJSONObject("feedSource");
                    if (traceInfo.feedSource == null && item.optJSONObject("extra") != null) {
                        traceInfo.feedSource = item.optJSONObject("extra").optJSONObject("feedSource");
                    }

                    if (trace != null && trace.optJSONObject("itemPlay") != null) {
                        traceInfo.itemPlay = trace.optJSONObject("itemPlay");
                    }

                    if (instantPlay != null) {
                        JSONObject appearance = item.optJSONObject("appearance");
                        try {
                            String videoSource = instantPlay.optString("source");
                            String videoSourceRef = instantPlay.optString("ref");
                            String videoThumbnail = item.optString("thumbnail");
                            String videoTitle = item.optString("mainTitle");

                            if (videoThumbnail.equals("") && appearance != null) {
                                videoThumbnail = appearance.optString("thumbnail");
                            }
                            if (videoTitle.equals("") && appearance != null) {
                                videoTitle = appearance.optString("mainTitle");
                            }

                            play.put("videoSource", videoSource);
                            play.put("videoSourceRef", videoSourceRef);
                            play.put("videoTitle", videoTitle);
                            play.put("videoThumbnail", videoThumbnail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    SchemeRouter.openSchemeWithParams(context, play, traceInfo);
                }
            } else if (!actionUrl.isEmpty()) {
                if(actionUrl.startsWith("mbfreetv://play?")) {
                    ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo();
                    traceInfo.launch = "list";
                    if (tabTrace != null) {
                        traceInfo.from = tabTrace.tab;
                        traceInfo.tab = tabTrace.tab;
                        traceInfo.tabPage = tabTrace.tabPage;
                    }

                    actionUrl = AppUtils.appendQueryParam(actionUrl, "mediaLogParams", traceInfo.toString());
                }

                // Push metadata is read from the item's "extra" object, or from the item itself
                // when there is none.
                JSONObject payload = item.optJSONObject("extra");
                if (payload == null) {
                    payload = item;
                }

                // Breaking-news posts go straight to SchemeRouter instead of trying an external
                // app or the web view.
                if (payload.optString("pushRef").equals("breaking_news")) {
                    if ("live.free.tv".contains("us")) {
                        actionUrl = AppUtils.appendQueryParam(actionUrl, "channelId", "channel:44f6c61521cec4ac4fd1b5844134add5");
                        actionUrl = AppUtils.appendQueryParam(actionUrl, "forceOpenChannel", "true");
                    } else if ("live.free.tv".contains("jp")) {
                        actionUrl = AppUtils.appendQueryParam(actionUrl, "channelId", "channel:5976679f45d4ec607113596c1e4cf3a6");
                        actionUrl = AppUtils.appendQueryParam(actionUrl, "forceOpenChannel", "true");
                    }
                    SchemeRouter.handleUri(context, Uri.parse(actionUrl));
                } else {
                    if (!AppChecker.openWithApp(context, actionUrl)) {
                        DialogFactory.createWebViewDialog(context, null, actionUrl, "inAppBrowser").show();
                    }
                }

                extra.put("url", actionUrl);
            }

            extra.put("type", type);

            TvAnalytics.logItemClick(context, extra);

        } else if (type.equals("section")) {
            // The tab name and vector info are applied to the shared vector fragment before the
            // load request starts.
            VectorFragment target = ((MainPage) context).getVectorFragment();
            String ref = item.optString("ref");
            String vectorId = item.optString("vectorId");

            extra.put("type", "section");
            extra.put("ref", ref);
            extra.put("vectorId", vectorId);

            TvAnalytics.logItemClick(context, extra);

            target.setTab(AppUtils.getTabName(((MainPage) context).currentTabIndex));
            target.applyVectorInfo(item);
            ApiClient.loadSection(context, target, ref, vectorId, 30, 0);

        } else if (type.equals("category")) {
            VectorFragment target = ((MainPage) context).getVectorFragment();
            String ref = item.optString("ref");
            String vectorId = item.optString("vectorId");
            extra.put("type", "category");
            extra.put("ref", ref);
            extra.put("vectorId", vectorId);

            TvAnalytics.logItemClick(context, extra);

            target.setTab(AppUtils.getTabName(((MainPage) context).currentTabIndex));
            target.applyVectorInfo(item);
            ApiClient.loadCategory(context, target, ref, vectorId, 30, 0);

        } else if (type.equals("vector")) {
            // For vectors, the item's "ref" is what gets logged as vectorId and passed to the
            // loader.
            VectorFragment target = ((MainPage) context).getVectorFragment();
            String ref = item.optString("ref");

            extra.put("type", "vector");
            extra.put("vectorId", ref);

            TvAnalytics.logItemClick(context, extra);
            target.setTab(AppUtils.getTabName(((MainPage) context).currentTabIndex));
            target.applyVectorInfo(item);
            ApiClient.loadVector(context, target, ref, 30, 0);
        } else if (type.equals("searchResult")) {
            VectorResultFragment target = ((MainPage) context).getVectorResultFragment();
            // Without a result fragment the click stops here, before anything is logged.
            if (target == null) return;

            String category = item.optString("category");
            String query = item.optString("q");
            // A missing pageToken becomes "" through optString.
            String pageToken = item.optString("pageToken");

            extra.put("type", "searchResult");
            extra.put("searchCategory", category);
            extra.put("searchQuery", query);

            TvAnalytics.logItemClick(context, extra);

            target.setTab(AppUtils.getTabName(((MainPage) context).currentTabIndex));
            target.applyVectorInfo(item);
            ApiClient.searchVideo(context, target, query, category, pageToken);
        } else if (type.equals("interest")) {
            InterestFragment target = ((MainPage) context).getInterestFragment();
            // Interests are identified by the item's "_id"; "ref" and "country" are only logged.
            String interestId = item.optString("_id");

            extra.put("type", "interest");
            extra.put("interestId", interestId);
            extra.put("ref", item.optString("ref"));
            extra.put("country", item.optString("country"));

            TvAnalytics.logItemClick(context, extra);

            target.setTab(AppUtils.getTabName(((MainPage) context).currentTabIndex));
            target.applyVectorInfo(item);
            ApiClient.loadInterest(context, target, interestId);
        }  else if (type.equals("interestsPage")) {
            InterestFragment target = ((MainPage) context).getInterestFragment();

            extra.put("type", "interestsPage");

            TvAnalytics.logItemClick(context, extra);

            target.setTab(AppUtils.getTabName(((MainPage) context).currentTabIndex));
            target.applyVectorInfo(item);
            // The interests page is built from interests kept in local storage, not from fields of
            // the clicked item.
            ApiClient.loadInterestsPage(context, target, LocalDataStore.getInterests(context));
        } else if (type.equals("video")) {
            Episode episode = new Episode(item);

            ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo();

            traceInfo.launch = "list";
            if (tabTrace != null) {
                traceInfo.from = tabTrace.tab;
                traceInfo.tab = tabTrace.tab;
                traceInfo.tabPage = tabTrace.tabPage;
            }

            JSONObject meta = episode.meta;
            // A "recommend" entry in the episode metadata replaces the tab-based "from" with
            // "recommend".
            if (meta != null && meta.has("recommend")) {
                traceInfo.recommend = meta.optString("recommend");
                traceInfo.from = "recommend";
            }

            episode.mergeTrace(traceInfo);

            extra.put("type", "video");
            extra.put("episodeTitle", episode.getTitle());
            extra.put("episodeRef", episode.id);
            extra.put("episodeSource", episode.source);
            // Overwrites the "from" put earlier from the tab trace, so recommended episodes log
            // "recommend".
            extra.put("from", traceInfo.from);
            extra.put("tab", traceInfo.tab);
            extra.put("tabPage", traceInfo.tabPage);
            if (!traceInfo.recommend.isEmpty()) {
                extra.put("recommend", traceInfo.recommend);
            }
            TvAnalytics.logItemClick(context, extra);

            JSONObject play = episode.getJson().optJSONObject("play");
            if (play != null) {
                try {
                    // The play JSON is copied through its string form so adding videoFallback
                    // leaves the episode's own JSON untouched; if the copy fails, the original
                    // play object is opened without the fallback.
                    JSONObject newTrace = new JSONObject(play.toString());
                    newTrace.put("videoFallback", episode.toString());
                    SchemeRouter.openSchemeWithParams(context, newTrace, traceInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SchemeRouter.openSchemeWithParams(context, play, traceInfo);
                }
            } else {
                ((MainPage) context).playerContainer.playEpisode(null, episode, 0, true, true);
            }
        } else if (AppUtils.isChannelType(type)) {
            // Any type that AppUtils.isChannelType accepts lands here; "internal" and unknown
            // types reach the later branches only when it rejects them.
            Show show = new Show(item);

            ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo();

            traceInfo.launch = "list";
            if (tabTrace != null) {
                traceInfo.from = tabTrace.tab;
                traceInfo.tab = tabTrace.tab;
                traceInfo.tabPage = tabTrace.tabPage;
            }

            JSONObject meta = show.meta;
            if (meta != null && meta.has("recommend")) {
                traceInfo.recommend = meta.optString("recommend");
                traceInfo.from = "recommend";
            }

            show.mergeTrace(traceInfo);

            extra.put("type", "channel");
            extra.put("channelType", show.getType());
            extra.put("mainTitle", show.getTitle());
            extra.put("subTitle", show.subTitle);
            extra.put("ref", show.ref);
            extra.put("from", traceInfo.from);
            extra.put("tab", traceInfo.tab);
            extra.put("tabPage", traceInfo.tabPage);
            if (!traceInfo.recommend.isEmpty()) {
                extra.put("recommend", traceInfo.recommend);
                // fromChannelRef is logged only for recommended channels, and only when non-empty.
                if (!item.optString("fromChannelRef").equals(""))
                    extra.put("fromChannelRef", item.optString("fromChannelRef"));
            }
            TvAnalytics.logItemClick(context, extra);

            boolean shouldShowPlayButton = item.optBoolean("shouldShowPlayButton");
            JSONObject interestPageInfo = AppPrefs.getChannelInfoSettings(context);
            // The info page requires four things: the stored setting's "enable" flag, the show's
            // infoPage flag, no play-button request on the item, and a null tvListId; anything
            // else plays the channel.
            boolean shouldShowInfoPage = interestPageInfo.optBoolean("enable");

            if (shouldShowInfoPage && show.infoPage && !shouldShowPlayButton && show.tvListId == null) {
                ChannelInfoFragment fragment = ((MainPage) context).openChannelInfo(show, null);
                fragment.openedFromList = true;
                // tabState is always set, using an empty TabTrace when no tab trace is available.
                if (tabTrace != null) {
                    fragment.tabState = tabTrace;
                } else {
                    fragment.tabState = new TabTrace();
                }
            } else {
                ((MainPage) context).playerContainer.playChannel(show);
            }
        } else if (type.equals("internal")) {
            String ref = item.optString("ref");
            extra.put("type", "internal");
            extra.put("ref", ref);

            TvAnalytics.logItemClick(context, extra);

            // Unknown internal refs are still logged but open nothing.
            if (ref.equals("edit-favorites")) {
                // The favorites page opens as a grid only when the action bar setting
                // shouldShowFavorite is true; a missing setting falls back to the list view.
                if (TabSettings.loadActionBarSettings(context).optBoolean("shouldShowFavorite", false)) {
                    ((MainPage) context).openLocalDataPage(LocalDataFragment.FAVORITES_GRID);
                } else {
                    ((MainPage) context).openLocalDataPage(LocalDataFragment.FAVORITES);
                }
            } else if (ref.equals("edit-recentPlays")) {
                ((MainPage) context).openLocalDataPage(LocalDataFragment.RECENT_PLAYED);
            } else if (ref.equals("edit-reminders")) {
                ((MainPage) context).openLocalDataPage(LocalDataFragment.REMINDER);
            } else if (ref.equals("edit-interests")) {
                ((MainPage) context).openLocalDataPage(LocalDataFragment.INTEREST);
            }
        }
    }
}
