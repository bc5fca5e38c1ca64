/*
 * Binds one JSON feed item into a recycled card view with a header, thumbnail, titles, time and
 * view count, an optional team scoreboard with voting, an overflow action menu and inline YouTube
 * autoplay. createView reuses a ViewHolder kept in the root view's tag and points its reusable
 * click listeners at the current item. It also records which scoreboard layout and adapter
 * position it last bound, so the refresh runnable can tell whether that layout still shows this
 * card. Once started, scoreboard polling re-runs on a main-looper handler every 60 seconds until
 * release() stops it. Voting writes to the item JSON, the stored voted-event list and the vote
 * API. Autoplay hands the card's views to the MainPage's player container.
 */
package live.free.tv.items;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionItem;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.classes.TabTrace;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.player.PlayerContainer;
import live.free.tv.services.events.ListUpdateEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance wraps one item's JSON, but the view it fills may be recycled between instances, so
 * the fields below that point at views are replaced on every bind.
 */
public class VectorItemCard implements FeedItem {
    /**
     * Adapter position from the most recent createView call. The refresher compares it with the
     * position tag on scoreboardLayout to detect that the layout was rebound to another item.
     */
    protected int position = 0;
    protected Context context;
    /**
     * Receives onItemBound on every bind and onItemClicked on card taps and autoplay starts; may
     * be null.
     */
    private FeedItem.ItemListener listener;
    /**
     * The item JSON. It is changed in place here: refreshed or voted scores, the votable flag, and
     * follow entries rewritten as favorite.
     */
    protected JSONObject data;
    /**
     * Scoreboard container of the last view bound by this instance. After recycling it may be
     * showing another card, so writes from callbacks check its tag first.
     */
    protected LinearLayout scoreboardLayout;
    /**
     * Keeps repeated binds from restarting the refresh loop. startScoreboardPolling sets it and
     * stopScoreboardPolling clears it.
     */
    protected boolean pollingActive = false;
    /**
     * Bound to the main looper, so the refresher's run() executes on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run requests the scoreboard for this item's eventId, stores the returned scores in
     * data, updates the visible score texts and schedules itself again.
     */
    protected Runnable scoreboardRefresher = new Runnable() {
        @Override
        public void run() {
            try {
                Map<String, Object> apiParams = new ArrayMap<>();
                // If extra.scoreboard.eventId is absent, the exception is only logged and the
                // request goes out without an eventId.
                try {
                    apiParams.put("eventId", data.getJSONObject("extra").getJSONObject("scoreboard").getString("eventId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.getWithParams(ApiClient.buildScoreboardUrl(context), apiParams, new ApiCallback(context, true) {
                    @Override
                    public void reportSuccess(Request request, Response response, String jsonData) {
                        super.reportSuccess(request, response, jsonData);
                        try {
                            // Parsing data
                            JSONObject responseJSON = new JSONObject(jsonData);
                            // A response without getScoreboard throws here. The outer catch logs
                            // it, and neither data nor the view changes.
                            JSONObject scoreboard = responseJSON.getJSONObject("getScoreboard");
                            try {
                                // Saving the scores in data lets a later rebind render the fresh
                                // numbers without another request.
                                data.getJSONObject("extra").getJSONObject("scoreboard").put("scores", scoreboard.getJSONArray("scores"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Update view item
                            if (scoreboardLayout.isShown()
                                    && (int)scoreboardLayout.getTag(R.id.view_tag_position) == position) {

                                // Reached only while the layout is on screen and its position tag
                                // matches this card's position. Otherwise the layout belongs to
                                // another item, and only data was updated.
                                JSONArray scores = scoreboard.optJSONArray("scores");
                                if (scores != null) {
                                    // Pairs the i-th child row with the i-th score by index. A row
                                    // with no matching score throws inside the per-row try, so
                                    // only that row is skipped.
                                    for (int i = 0; i < scoreboardLayout.getChildCount(); i++) {
                                        View rl = scoreboardLayout.getChildAt(i);
                                        TextView tv = rl.findViewById(R.id.scoreboard_card_item_score_tv);
                                        try {
                                            tv.setText(scores.getJSONObject(i).getString("score"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void reportFailure(Request request, Response response, String errorString, Throwable t) {
                        super.reportFailure(request, response, errorString, t);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rescheduled whether the request succeeded, failed or threw. The loop ends only when
            // stopScoreboardPolling removes the pending callback.
            handler.postDelayed(scoreboardRefresher, 60000);
        }
    };

    /**
     * Stores the context and the item; no view work happens until createView.
     */
    public VectorItemCard(Context context, JSONObject data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Picks the card or landscape-card view type from the current orientation, so one item reports
     * a different type after rotation.
     */
    @Override
    public int getViewType() {
        if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            return ItemListAdapter.ViewType.CARD_LANDSCAPE - 1;
        } else {
            return ItemListAdapter.ViewType.CARD - 1;
        }
    }

    /**
     * Fills a new or recycled card view for this item. It resets each optional section to hidden
     * first, then shows only what the item's JSON supports.
     */
    @Override
    public View createView(LayoutInflater inflater, View v, int position) {
        View view = v;

        // Fires on every bind, including rebinds of the same item while scrolling.
        if (listener != null) {
            listener.onItemBound(data);
        }

        ViewHolder holder;
        // A null convertView means a fresh inflate. All child lookups are done once here and
        // cached in the holder.
        if (view == null) {
            holder = new ViewHolder();

            // Inflate
            view = inflater.inflate(R.layout.vectoritem_card, null);

            holder.moreButton = view.findViewById(R.id.vectoritem_card_action_more_iv);

            holder.header = view.findViewById(R.id.vectoritem_card_header_cl);
            holder.headerIcon = view.findViewById(R.id.vectoritem_card_header_icon_iv);
            holder.headerTitle = view.findViewById(R.id.vectoritem_card_header_title_tv);
            holder.thumbnail = view.findViewById(R.id.vectoritem_card_thumbnail_iv);
            holder.castVoteLayout = view.findViewById(R.id.vectoritem_card_cast_vote_ll);
            holder.scoreboardCardLayout = view.findViewById(R.id.vectoritem_card_scoreboard_ll);
            holder.tagText = view.findViewById(R.id.vectoritem_card_tag_tv);
            holder.subscriptText = view.findViewById(R.id.vectoritem_card_subscript_tv);
            holder.brandIcon = view.findViewById(R.id.vectoritem_card_brand_iv);
            holder.mainTitleText = view.findViewById(R.id.vectoritem_card_main_title_tv);
            holder.subTitleText = view.findViewById(R.id.vectoritem_card_sub_title_tv);
            holder.timeText = view.findViewById(R.id.vectoritem_card_time_tv);
            holder.viewCountText = view.findViewById(R.id.vectoritem_card_view_count_tv);
            holder.autoplayLayout = view.findViewById(R.id.vectoritem_card_autoplay_rl);
            holder.autoplayClickLayout = view.findViewById(R.id.vectoritem_card_autoplay_onclick_rl);
            holder.soundIcon = view.findViewById(R.id.vectoritem_card_autoplay_sound_iv);
            // Seeds the autoplay flag with false, so the unboxing cast of this tag later in the
            // bind never meets null. startAutoplay later sets it to true on this same layout.
            holder.autoplayLayout.setTag(R.id.player_autoplaying_open, false);
            holder.autoplayPlayLayout = view.findViewById(R.id.vectoritem_card_autoplay_play_rl);
            // Recycled views come back through the else branch and read the holder from this tag.
            view.setTag(R.id.view_tag_holder, holder);
        } else {
            holder = (ViewHolder)view.getTag(R.id.view_tag_holder);
        }

        // May be null. The header listener is then built or retargeted with null, and the header
        // stays hidden below.
        final JSONObject header = this.data.optJSONObject("header");

        // Listeners are created once per holder and afterwards only get their item reassigned, so
        // a recycled view acts on the current item rather than the previous one.
        if (holder.headerClickListener == null) {
            holder.headerClickListener = new ActionListener(context, header);
        } else {
            holder.headerClickListener.item = header;
        }

        if (holder.thumbnailClickListener == null) {
            holder.thumbnailClickListener = new ActionListener(context, this.data);
        } else {
            holder.thumbnailClickListener.item = this.data;
        }

        // The card click runs the thumbnail ActionListener first and then notifies the item
        // listener. All three fields are reassigned on every bind.
        if (holder.cardClickListener == null) {
            holder.cardClickListener = new CardClickListener();
        }
        holder.cardClickListener.data = this.data;
        holder.cardClickListener.actionListener = this.listener;
        holder.cardClickListener.itemListener = holder.thumbnailClickListener;
        view.setOnClickListener(holder.cardClickListener);

        // Set values
        JSONObject appearance = this.data.optJSONObject("appearance");
        // Without an appearance object the item itself is read. Each field below tries appearance
        // first and falls back to the same key at the top level of data.
        if (appearance == null) {
            appearance = this.data;
        }
        AppUtils.loadImage(context, appearance.optString("thumbnail", data.optString("thumbnail")), holder.thumbnail, -1, null, appearance.optString("imageGravity"));

        AppUtils.setStickerTag(context, appearance, holder.tagText);
        AppUtils.setTextOrHide(appearance.optString("subscript", data.optString("subscript")), holder.subscriptText);
        AppUtils.setBrandIcon(context, appearance.optString("brand", data.optString("brand")), "", holder.brandIcon);
        AppUtils.setTextOrHide(appearance.optString("mainTitle", data.optString("mainTitle")), holder.mainTitleText);
        AppUtils.setTextOrHide(appearance.optString("subTitle", data.optString("subTitle")), holder.subTitleText);

        // extra supplies the time, view count, scoreboard and availability data. Without it, time
        // and view count are cleared and no scoreboard is built.
        JSONObject extra = this.data.optJSONObject("extra");
        if (extra != null) {
            // created is read as seconds and scaled to milliseconds. A missing value gives 0.
            String timeText = AppUtils.formatRelativeTime(context, extra.optLong("created") * 1000);
            String viewCountText = AppUtils.formatCount(extra.optLong("viewCount"));
            // A zero or missing viewCount becomes an empty string, so no "0 views" text is
            // formatted.
            if (viewCountText.equals("0")) {
                viewCountText = "";
            } else {
                viewCountText = String.format(context.getString(R.string.view_count_text), viewCountText);
            }
            // Depends on the subtitle visibility just set above, so the subtitle must be bound
            // before this check. With a visible subtitle, the time is shown as " • " followed by
            // the time.
            if (holder.subTitleText.getVisibility() == View.VISIBLE) {
                timeText = " • " + timeText;
            }
            // The separator is added unless the text is empty or the formatted string already
            // begins with it, so it never appears twice.
            if (!viewCountText.isEmpty() && !viewCountText.startsWith(" • ")) {
                viewCountText = " • " + viewCountText;
            }
            AppUtils.setTextOrHide(timeText, holder.timeText);
            AppUtils.setTextOrHide(viewCountText, holder.viewCountText);
        } else {
            AppUtils.setTextOrHide(null, holder.timeText);
            AppUtils.setTextOrHide(null, holder.viewCountText);
        }

        // Show interest header
        holder.header.setVisibility(View.GONE);
        // Clears any listener left from the item this recycled view showed before. The header is
        // made clickable again only in the branches below.
        holder.header.setOnClickListener(null);
        holder.header.setClickable(false);
        if (header != null) {
            String type = header.optString("type");
            // Only an "interest" header with an appearance object, or a "display" header, makes
            // the header visible. Any other type leaves it hidden.
            if (type.equals("interest")) {
                JSONObject interestAppearance = header.optJSONObject("appearance");
                if (interestAppearance != null) {
                    holder.header.setVisibility(View.VISIBLE);
                    holder.header.setOnClickListener(holder.headerClickListener);
                    List<Transformation> transformations = new ArrayList<>();
                    // The header icon is cropped to a circle before it is shown.
                    transformations.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
                    AppUtils.loadImage(context, interestAppearance.optString("thumbnail"),
                            holder.headerIcon, -1, transformations, interestAppearance.optString("imageGravity"));
                    AppUtils.setTextOrHide(interestAppearance.optString("mainTitle"), holder.headerTitle);
                }
            } else if (type.equals("display")) {
                holder.header.setVisibility(View.VISIBLE);
                // A display header reacts to taps only when it carries action or actionURL.
                if (header.has("action") || header.has("actionURL")) {
                    holder.header.setOnClickListener(holder.headerClickListener);
                }
                List<Transformation> transformations = new ArrayList<>();
                transformations.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
                AppUtils.loadImage(context, header.optString("thumbnail"),
                        holder.headerIcon, -1, transformations, header.optString("imageGravity"));
                AppUtils.setTextOrHide(header.optString("title"), holder.headerTitle);
            }
        }

        // For scoreboard polling
        scoreboardLayout = holder.scoreboardCardLayout;
        // The position tag and this.position are written together. The refresher's match check
        // depends on both coming from this same bind.
        scoreboardLayout.setTag(R.id.view_tag_position, position);
        this.position = position;

        // Cast vote/scoreboard
        holder.scoreboardCardLayout.setVisibility(View.GONE);
        // Both scoreboard rows and vote overlays start hidden, and the thumbnail gets 8dp on all
        // four corners. A scoreboard with scores shown later flattens its bottom corners.
        holder.castVoteLayout.setVisibility(View.GONE);
        holder.thumbnail.setCornerRadius(AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 8));
        if (extra != null) {
            JSONObject scoreboard = extra.optJSONObject("scoreboard");
            if (scoreboard != null) {
                // Removes rows and overlays inflated for the previous item on this recycled view.
                holder.scoreboardCardLayout.removeAllViews();
                holder.castVoteLayout.removeAllViews();
                // Overlays use lp, full height with weight 1, so they cover the rows. Rows use
                // lp2, wrap content with weight 1. Each option therefore gets an equal share of
                // the width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                // check votable
                boolean votable = scoreboard.optBoolean("votable");
                // An empty eventId never matches the stored list and also keeps polling from
                // starting.
                String eventId = scoreboard.optString("eventId");
                // Voting is switched off if this eventId is already in the stored list. The flag
                // is written back into the scoreboard JSON so the click handlers also see it.
                JSONArray castVotedEventIds = AppPrefs.getCastVotedEventId(context);
                for(int i = 0; votable && i < castVotedEventIds.length(); i++) {
                    try {
                        if (eventId.equals(castVotedEventIds.get(i))) {
                            votable = false;
                            scoreboard.put("votable", false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // start polling
                if (!scoreboard.optString("eventId").equals("") && !pollingActive) {
                    // Starts only for a non-empty eventId and only if this instance is not already
                    // polling. Later binds leave the running loop alone.
                    startScoreboardPolling();
                }

                // generate view
                JSONArray scores = scoreboard.optJSONArray("scores");
                // Without a scores array, nothing is added and the scoreboard stays hidden.
                if (scores != null) {
                    for (int i = 0; i < scores.length(); i++) {
                        JSONObject jsonObj = scores.optJSONObject(i);
                        // Non-object entries add no row, so child indexes stop lining up with
                        // score indexes after such an entry.
                        if (jsonObj == null) {
                            continue;
                        }

                        String name = jsonObj.optString("name");
                        String color = jsonObj.optString("color");
                        String score = jsonObj.optString("score");

                        // Inflated with no parent; its layout params are set by hand further down.
                        View rl = LayoutInflater.from(context).inflate(R.layout.scoreboard_card_item, null);

                        TextView team = rl.findViewById(R.id.scoreboard_card_item_name_tv);
                        TextView teamScore = rl.findViewById(R.id.scoreboard_card_item_score_tv);
                        team.setText(name);
                        teamScore.setText(score);

                        RoundedImageView iv = rl.findViewById(R.id.scoreboard_card_item_iv);
                        // Only the outer rows get a rounded bottom corner, to match the
                        // thumbnail's flattened bottom edge. With three options, the first rounds
                        // bottom-left, the middle none and the last bottom-right. A single option
                        // rounds both.
                        if (i == 0) {
                            if (scores.length() == 1) {
                                iv.setCornerRadius(0, 0, AppUtils.dpToPx(context, 8),
                                        AppUtils.dpToPx(context, 8));
                            } else {
                                iv.setCornerRadius(0, 0, AppUtils.dpToPx(context, 8), 0);
                            }
                        } else if (i == scores.length() - 1) {
                            iv.setCornerRadius(0, 0, 0, AppUtils.dpToPx(context, 8));
                        } else {
                            iv.setCornerRadius(0, 0, 0, 0);
                        }

                        // Color.parseColor throws StringIndexOutOfBoundsException for an empty
                        // "color" and IllegalArgumentException for a malformed one; such a row
                        // keeps its default background.
                        try {
                            iv.setBackgroundColor(Color.parseColor(color));
                        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        rl.setLayoutParams(lp2);

                        // In voting mode the score stays hidden until a vote is cast. Both the row
                        // and an overlay cell added to castVoteLayout in the same order lead to
                        // castVote.
                        if (votable) {
                            String optionId = jsonObj.optString("optionId");

                            teamScore.setVisibility(View.GONE);
                            // Both handlers receive the scoreboard object stored inside data.
                            // castVote sets its votable to false, so further taps on either target
                            // do nothing.
                            rl.setOnClickListener((v1 -> favoriteClick(scoreboard, eventId, optionId, holder, v1)));

                            RelativeLayout clickLayout = new RelativeLayout(context);
                            clickLayout.setLayoutParams(lp);
                            clickLayout.setOnClickListener(v1 -> voteClick(scoreboard, eventId, optionId, holder, v1));

                            holder.castVoteLayout.addView(clickLayout);
                            holder.castVoteLayout.setVisibility(View.VISIBLE);
                        }

                        holder.scoreboardCardLayout.addView(rl);
                    }

                    // Squares the thumbnail's bottom corners so it joins the scoreboard rows
                    // beneath it.
                    holder.thumbnail.setCornerRadius(AppUtils.dpToPx(context, 8), AppUtils.dpToPx(context, 8), 0, 0);
                    holder.scoreboardCardLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Show action buttons
        holder.moreButton.setVisibility(View.GONE);
        // The more button stays hidden unless at least one favorite, follow, share or comment
        // entry carries its matching info object.
        JSONArray actionBtns = this.data.optJSONArray("actionBtns");
        if (actionBtns != null) {
            boolean showMoreButton = false;
            boolean showMoreButtonFollow = false;
            boolean showMoreButtonFavorite = false;
            JSONObject followItem = null;
            JSONObject favoriteItem = null;

            // If several entries share a type, favoriteItem and followItem keep the last one seen.
            for (int j = 0; j < actionBtns.length(); j++) {
                JSONObject btn = actionBtns.optJSONObject(j);
                if (btn == null) {
                    continue;
                }

                String btnType = btn.optString("type");
                if (btnType.equals("favorite")) {
                    JSONObject info = btn.optJSONObject("favoriteInfo");
                    if (info != null) {
                        showMoreButton = true;
                        showMoreButtonFavorite = true;
                        favoriteItem = btn;
                    }
                } else if (btnType.equals("follow")) {
                    JSONObject info = btn.optJSONObject("followInfo");
                    if (info != null) {
                        showMoreButton = true;
                        showMoreButtonFollow = true;
                        followItem = btn;
                    }
                } else if (btnType.equals("share")) {
                    JSONObject info = btn.optJSONObject("shareInfo");
                    if (info != null) {
                        showMoreButton = true;
                    }
                } else if (btnType.equals("comment")) {
                    JSONObject info = btn.optJSONObject("commentInfo");
                    if (info != null) {
                        showMoreButton = true;
                    }
                }
            }

            // Change follow into favorite if favorite not exist
            if (!showMoreButtonFavorite && showMoreButtonFollow && followItem != null) {
                // Rewrites the follow entry inside data itself. The menu, built on click from the
                // same array, then offers it as a favorite, and the change persists for later
                // binds.
                try {
                    followItem.put("type", "favorite");
                    followItem.put("favoriteInfo", followItem.optJSONObject("followInfo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (showMoreButton) {
                // Holds the card's main title. The share item uses it as the label of its tracked
                // event.
                final String actionIcon = appearance.optString("mainTitle", data.optString("mainTitle"));
                holder.moreButton.setVisibility(View.VISIBLE);
                // The menu items are built on each click rather than at bind time, so the favorite
                // entry reflects the store's state when the menu opens.
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    private void removeFavorite(Show channel) {
                        LocalDataStore.removeFavorite(context, channel);
                    }

                    private void addFavorite(Show channel) {
                        LocalDataStore.addFavorite(context, channel, "list");
                    }

                    private void trackEvent(String category, String action, String label) {
                        AppUtils.trackEvent(context, category, action, label, data);
                    }

                    // Builds launch trace info from MainPage's current tab when the context is a
                    // MainPage. feedSource comes from data, or from extra.feedSource when data has
                    // none.
                    private void openScheme(JSONObject play) {
                        ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo();
                        traceInfo.launch = "list";
                        if (context instanceof MainPage) {
                            TabTrace tabTrace = ((MainPage) context).getCurrentTabTrace();
                            if (tabTrace != null) {
                                traceInfo.from = tabTrace.tab;
                                traceInfo.tab = tabTrace.tab;
                                traceInfo.tabPage = tabTrace.tabPage;
                            }
                        }
                        traceInfo.feedSource = data.optJSONObject("feedSource");
                        if (traceInfo.feedSource == null && data.optJSONObject("extra") != null) {
                            traceInfo.feedSource = data.optJSONObject("extra").optJSONObject("feedSource");
                        }
                        SchemeRouter.openSchemeWithParams(context, play, traceInfo);
                    }

                    @Override
                    public void onClick(View v) {
                        // follow entries that were not rewritten to favorite add no item here. A
                        // comment item also needs action.play in data.
                        List<ActionItem> actionItems = new ArrayList<>();
                        for (int j = 0; j < actionBtns.length(); j++) {
                            JSONObject btn = actionBtns.optJSONObject(j);
                            if (btn == null) {
                                continue;
                            }

                            String btnType = btn.optString("type");
                            if (btnType.equals("favorite")) {
                                JSONObject info = btn.optJSONObject("favoriteInfo");
                                if (info != null) {
                                    final Show show = new Show(info);
                                    // The label, icon and color follow the current favorite state,
                                    // and the item toggles it: a favorited show offers removal,
                                    // any other show offers adding.
                                    if (LocalDataStore.isFavorite(context, show.id)) {
                                        actionItems.add(new ActionItem(context.getString(R.string.favorited),
                                                context.getString(R.string.gmd_favorite),
                                                context.getResources().getColor(R.color.freetv_pink),
                                                () -> {
                                                    removeFavorite(show);
                                                }));
                                    } else {
                                        actionItems.add(new ActionItem(context.getString(R.string.favorite),
                                                context.getString(R.string.gmd_favorite_border),
                                                context.getResources().getColor(R.color.black_alpha60),
                                                () -> {
                                                    addFavorite(show);
                                                }));
                                    }
                                }
                            } else if (btnType.equals("share")) {
                                JSONObject info = btn.optJSONObject("shareInfo");
                                if (info != null) {
                                    final String channel = info.optString("channel");
                                    final String video = info.optString("video");
                                    actionItems.add(new ActionItem(context.getString(R.string.info_share),
                                            context.getString(R.string.gmd_share),
                                            context.getResources().getColor(R.color.black_alpha60),
                                            () -> {
                                                // The share item records an analytics event with the
                                                // channel, the video and the title label, together
                                                // with the card data.
                                                trackEvent(channel, video, actionIcon);
                                            }));
                                }
                            } else if (btnType.equals("comment")) {
                                JSONObject info = btn.optJSONObject("commentInfo");
                                if (info != null) {
                                    JSONObject play = null;
                                    JSONObject action = data.optJSONObject("action");
                                    if (action != null) {
                                        play = action.optJSONObject("play");
                                        if (play != null) {
                                            JSONObject newPlay = play;
                                            try {
                                                // The play object is copied through its string form,
                                                // so setting commentsOn does not change data. If
                                                // parsing fails, the uncopied play is used.
                                                newPlay = new JSONObject(play.toString());
                                                newPlay.put("commentsOn", true);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            JSONObject commentPlay = newPlay;
                                            actionItems.add(new ActionItem(context.getString(R.string.info_comment),
                                                    context.getString(R.string.gmd_chat),
                                                    context.getResources().getColor(R.color.black_alpha60),
                                                    () -> {
                                                        openScheme(commentPlay);
                                                    }));
                                        }
                                    }
                                }
                            }
                        }

                        // The dialog opens even when no entry produced an item, in which case the
                        // list is empty.
                        Dialog dialog = DialogFactory.createCardActionDialog(context, actionItems);
                        dialog.show();
                    }
                });
            }
        }

        // Add to localDB
        try {
            // Requires the context to be a MainPage; only JSONException is caught. The record is a
            // parsed copy of data, so later in-place changes to data do not reach it.
            String cardType = AppUtils.getTabName(((MainPage) context).currentTabIndex);
            JSONObject cloneJson = new JSONObject(data.toString());
            LocalDataStore.addRecentBrowsedCard(context, cloneJson, cardType);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Autoplay online video
        boolean autoplaying = (boolean)holder.autoplayLayout.getTag(R.id.player_autoplaying_open);
        // Both autoplay layers start hidden; the flag read just above decides what comes back.
        holder.autoplayLayout.setVisibility(View.GONE);
        holder.autoplayClickLayout.setVisibility(View.GONE);

        // A view still flagged as autoplaying keeps its player layer visible and hides the
        // subscript, brand and play button.
        if (autoplaying) {
            holder.autoplayLayout.setVisibility(View.VISIBLE);
            holder.subscriptText.setVisibility(View.GONE);
            holder.brandIcon.setVisibility(View.GONE);
            holder.autoplayPlayLayout.setVisibility(View.GONE);

        } else {
            // Non-autoplaying views show the muted icon.
            AppUtils.applyIconState(holder.soundIcon, GoogleMaterial.Icon.gmd_volume_off);
            // Inline play is allowed by the item's own flag, or by the stored config, whose
            // inlinePlayEnable defaults to true when the key is absent.
            if (this.data.optBoolean("inlinePlay") || AppPrefs.getAutoplayConfig(context).optBoolean("inlinePlayEnable", true)) {
                // The autoplay overlay is offered only in portrait.
                if (AppUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    try {
                        // An item without action.instantPlay throws here. The catch leaves the
                        // overlay hidden.
                        JSONObject action = data.getJSONObject("action");
                        JSONObject instantPlay = action.getJSONObject("instantPlay");
                        String source = instantPlay.optString("source");
                        String ref = instantPlay.optString("ref");
                        // Only YouTube sources with a non-empty ref get the play button and tap
                        // target.
                        if (source.equals("youtube") && !ref.equals("")) {
                            ContentItem.TraceInfo traceInfo = new ContentItem.TraceInfo();
                            traceInfo.launch = "list";
                            TabTrace tabTrace = ((MainPage) context).getCurrentTabTrace();
                            if (tabTrace != null) {
                                traceInfo.from = tabTrace.tab;
                                traceInfo.tab = tabTrace.tab;
                                traceInfo.tabPage = tabTrace.tabPage;
                            }
                            traceInfo.feedSource = data.optJSONObject("feedSource");
                            if (traceInfo.feedSource == null && data.optJSONObject("extra") != null) {
                                traceInfo.feedSource = data.optJSONObject("extra").optJSONObject("feedSource");
                            }
                            // Rebuilt from the string form of the trace info and captured,
                            // together with the view, holder, position and ref, by the click
                            // lambda.
                            final ContentItem.TraceInfo newTraceInfo = new ContentItem.TraceInfo(traceInfo.toString());
                            holder.autoplayPlayLayout.setVisibility(View.VISIBLE);
                            holder.autoplayClickLayout.setVisibility(View.VISIBLE);
                            final View cardView = view;
                            holder.autoplayClickLayout.setOnClickListener((clickedView) -> {
                                startAutoplay(holder, cardView, position, ref, newTraceInfo, clickedView);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Show dynamic Subscription/brandIcon by nDays
        int showOnDay = 0;
        // Days since install, compared with extra.available.onDay. With onDay 3 and ndays 1, the
        // subscript and brand are hidden. Without onDay the threshold is 0.
        int ndays = AppUtils.getDaysSinceInstall(context);
        if (this.data != null) {
            JSONObject extraInfo = this.data.optJSONObject("extra");
            if (extraInfo != null) {
                JSONObject available = extraInfo.optJSONObject("available");
                if (available != null) {
                    showOnDay = available.optInt("onDay");
                }
            }
        }
        if (ndays < showOnDay) {
            holder.subscriptText.setVisibility(View.GONE);
            holder.brandIcon.setVisibility(View.GONE);
        }

        // Returns the bound view, which the caller displays and may pass back later as the
        // convertView.
        return view;
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public void release() {
        stopScoreboardPolling();
    }

    @Override
    public final void setListener(FeedItem.ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Re-reads votable on each tap so that a vote already cast, or stored earlier, is ignored.
     */
    private void favoriteClick(JSONObject scoreboard, String eventId, String optionId, final ViewHolder holder, View v) {
        boolean votable = scoreboard.optBoolean("votable");
        if (votable) {
            castVote(eventId, optionId, holder.castVoteLayout);
        }
    }

    /**
     * Same check and call as favoriteClick, used by the overlay cells instead of the rows.
     */
    void voteClick(JSONObject scoreboard, String eventId, String optionId, final ViewHolder holder, View v) {
        boolean votable = scoreboard.optBoolean("votable");
        if (votable) {
            castVote(eventId, optionId, holder.castVoteLayout);
        }
    }

    /**
     * Moves playback into this card: stops any current autoplay, fills the player container's
     * autoplay fields, binds the playback service, opens the player and sends playVideo followed
     * by unmute.
     */
    private void startAutoplay(ViewHolder holder, View view, int position, String ref, ContentItem.TraceInfo traceInfo, View v) {
        // Auto Play show update
        if (listener != null && this.data != null) {
            // The listener is notified before any blocked-channel check, so it fires even when
            // nothing plays.
            listener.onItemClicked(this.data);
        }
        holder.subscriptText.setVisibility(View.GONE);
        holder.brandIcon.setVisibility(View.GONE);
        holder.autoplayClickLayout.setVisibility(View.GONE);
        ((MainPage) context).playerContainer.stopAutoplay();
        // Requires the context to be a MainPage; the container is read from it.
        PlayerContainer playerContainer = ((MainPage) context).playerContainer;

        // Executing autoplay
        RelativeLayout autoplayLayout = holder.autoplayLayout;
        // The Show is built from the card data. A blocked show skips everything down to the
        // ListUpdateEvent.
        playerContainer.playingChannel = new Show(this.data);
        if (!playerContainer.playingChannel.isBlocked(playerContainer.context)) {
            try {
                // The episode combines instantPlay's source and ref with the show's title and
                // thumbnail. A missing key leaves playingEpisode as it was.
                JSONObject episode = new JSONObject();
                episode.put("source", data.getJSONObject("action").getJSONObject("instantPlay").getString("source"));
                episode.put("ref", data.getJSONObject("action").getJSONObject("instantPlay").getString("ref"));
                episode.put("mainTitle", playerContainer.playingChannel.getTitle());
                episode.put("thumbnail", playerContainer.playingChannel.thumbnail);
                playerContainer.playingEpisode = new Episode(episode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These fields let the container find this card's view, its layout and its adapter
            // position while it autoplays.
            playerContainer.autoplayState = PlayerContainer.STATE_AUTOPLAYING;
            playerContainer.autoplayItemView = view;
            playerContainer.autoplayLayout = autoplayLayout;
            playerContainer.autoplayPosition = position;
            playerContainer.autoplayVolumeImageView = view.findViewById(R.id.vectoritem_card_autoplay_sound_iv);
            try {
                // The channel and video ids come from action.play. If either is missing, the id
                // fields keep their earlier values.
                playerContainer.autoplayChannelId = data.getJSONObject("action").getJSONObject("play").getString("channel");
                playerContainer.autoplayEpisodeId = data.getJSONObject("action").getJSONObject("play").getString("video");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This is the same layout whose tag createView reads, so rebinding this view keeps the
            // player layer shown.
            playerContainer.autoplayLayout.setTag(R.id.player_autoplaying_open, true);
            // reset runs before the service bind and open.
            playerContainer.reset();
            playerContainer.mShrinkImageView.setVisibility(View.GONE);
            playerContainer.mToolbarRelativeLayout.setVisibility(View.GONE);
            playerContainer.context.bindService(playerContainer.nowPlayingServiceIntent, playerContainer.serviceConnection, Context.BIND_AUTO_CREATE);
            if (traceInfo != null) {
                playerContainer.playingChannel.mergeTrace(traceInfo);
            }
            playerContainer.open();
            // Leaves the player view with no parent, detaching it from wherever it was attached.
            if (playerContainer.mPlayerRelativeLayout.getParent() != null) {
                ((ViewGroup) playerContainer.mPlayerRelativeLayout.getParent()).removeView(playerContainer.mPlayerRelativeLayout);
            }
            // Any exception in this block is logged and reported through showError with the
            // can't-play-channel message.
            try {
                playerContainer.startAutoplayTracking();
                playerContainer.setPlayerType(0);
                playerContainer.progressHandler.removeCallbacks(playerContainer.progressRunnable);
                playerContainer.progressHandler.post(playerContainer.progressRunnable);
                try {
                    JSONObject params = new JSONObject();
                    params.put("id", ref);
                    params.put("startTime", 0);
                    playerContainer.sendCommand("playVideo", params);
                    // playerType was just set to 0, so the ref is recorded as a recent YouTube
                    // video together with the episode and channel ids.
                    if (playerContainer.playerType == 0) {
                        LocalDataStore.addRecentYoutubeVideo(playerContainer.context, ref, playerContainer.autoplayEpisodeId, playerContainer.autoplayChannelId);
                    }
                    // soundOn is forced to true, so this path shows the volume-up icon and
                    // unmutes. The attached SoundClickListener handles later toggles.
                    playerContainer.soundOn = true;
                    if (playerContainer.soundOn) {
                        AppUtils.applyIconState(playerContainer.autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_up);
                        playerContainer.sendCommand("unMutePlayer", null);
                    } else {
                        AppUtils.applyIconState(playerContainer.autoplayVolumeImageView, GoogleMaterial.Icon.gmd_volume_off);
                        playerContainer.sendCommand("mutePlayer", null);
                    }
                    playerContainer.autoplayVolumeImageView.setVisibility(View.VISIBLE);
                    playerContainer.autoplayVolumeImageView.setOnClickListener(new PlayerContainer.SoundClickListener(playerContainer));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                playerContainer.showError(playerContainer.context.getString(R.string.error_cant_play_channel));
            }
        }

        // Posted whether or not the channel was blocked.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ListUpdateEvent());
    }

    /**
     * Order matters: the item is marked not votable first, so repeated taps are ignored, then the
     * eventId is stored and the vote request is sent. The response updates scoreboardLayout, the
     * layout from this instance's most recent bind.
     */
    public final void castVote(final String eventId, final String optionId, final LinearLayout layout) {
        try {
            // This is the same scoreboard object the click handlers check.
            this.data.getJSONObject("extra").getJSONObject("scoreboard").put("votable", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Storing into preferences
        JSONArray castVoteEventIds = AppPrefs.getCastVotedEventId(context);
        // Appended without a duplicate check. The stored list is what later binds use to disable
        // voting for this event.
        castVoteEventIds.put(eventId);
        AppPrefs.setCastVotedEventId(context, castVoteEventIds);

        // Call API
        Map<String, Object> apiParams = new ArrayMap<>();
        apiParams.put("eventId", eventId);
        apiParams.put("optionId", optionId);
        // The device's stored UUID is sent with the vote.
        apiParams.put("uuid", AppPrefs.getUniqueUuid(context));

        ApiClient.getWithParams(ApiClient.buildCastVoteUrl(context), apiParams, new ApiCallback(context, true) {
            @Override
            public void reportSuccess(Request request, Response response, String jsonData) {
                super.reportSuccess(request, response, jsonData);

                try {
                    // Parsing data
                    JSONObject responseJSON = new JSONObject(jsonData);
                    // A response without castVote throws into the outer catch. The overlays then
                    // stay visible, but their taps no longer vote.
                    JSONObject castVote = responseJSON.getJSONObject("castVote");
                    JSONArray scores = castVote.optJSONArray("scores");
                    // If the response has no scores, the cached ones are shown; otherwise the
                    // returned scores replace the cache in data.
                    if (scores == null) {
                        try {
                            scores = data.getJSONObject("extra").getJSONObject("scoreboard").getJSONArray("scores");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            data.getJSONObject("extra").getJSONObject("scoreboard").put("scores", scores);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Closing poll
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        // Detaches the overlay cells' vote handlers before hiding their layout.
                        layout.getChildAt(i).setOnClickListener(null);
                    }
                    layout.setVisibility(View.GONE);

                    // Cast vote result
                    String optionName = "";
                    if (scores != null) {
                        // Each row's vote handler is replaced by an ActionListener on data, and
                        // its score is revealed. optionName is taken from the score whose optionId
                        // matches the vote.
                        for (int i = 0; i < scoreboardLayout.getChildCount(); i++) {
                            View rl = scoreboardLayout.getChildAt(i);
                            rl.setOnClickListener(new ActionListener(context, data));
                            TextView tv = rl.findViewById(R.id.scoreboard_card_item_score_tv);
                            try {
                                JSONObject score = scores.getJSONObject(i);
                                String scoreNum = score.getString("score");
                                tv.setText(scoreNum);
                                String scoreOptionId = score.getString("optionId");
                                if (scoreOptionId.equals(optionId)) {
                                    optionName = score.getString("name");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            tv.setVisibility(View.VISIBLE);
                        }
                    }

                    // Tracking event
                    Map<String, Object> eventValue = new ArrayMap<>();
                    // optionName stays empty if no score matched the voted optionId.
                    eventValue.put("eventId", eventId);
                    eventValue.put("optionId", optionId);
                    eventValue.put("name", optionName);
                    TvAnalytics.logVoteCast(context, eventValue);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void reportFailure(Request request, Response response, String errorString, Throwable t) {
                super.reportFailure(request, response, errorString, t);
                // Closing poll
                for (int i = 0; i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).setOnClickListener(null);
                }
                layout.setVisibility(View.GONE);

                try {
                    // Example: a cached score of 41 on the voted optionId shows 42; the other
                    // options show their cached numbers. A missing score reads as 0.
                    JSONArray scores = data.getJSONObject("extra").getJSONObject("scoreboard").getJSONArray("scores");
                    for (int i = 0; i < scoreboardLayout.getChildCount(); i++) {
                        View rl = scoreboardLayout.getChildAt(i);
                        rl.setOnClickListener(new ActionListener(context, data));
                        // If there are more rows than cached scores, this throws and the remaining
                        // rows stay unchanged.
                        JSONObject score = scores.getJSONObject(i);
                        if (score != null) {
                            TextView tv = rl.findViewById(R.id.scoreboard_card_item_score_tv);
                            tv.setText(String.valueOf((long) score.optLong("score") + (score.optString("optionId").equals(optionId) ? 1 : 0)));
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null token removes every pending callback and message on this instance's handler,
     * including the next refresh.
     */
    protected final void stopScoreboardPolling() {
        pollingActive = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears anything pending before posting, so only one refresh is queued. The first refresh
     * comes 60 seconds after the start, not immediately.
     */
    protected final void startScoreboardPolling() {
        pollingActive = true;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(scoreboardRefresher, 60000);
    }

    /**
     * Holds the view lookups and reusable listeners for one inflated card. It is stored on the
     * root view and shared by every item later bound to that view.
     */
    static final class ViewHolder {
        ViewGroup header;
        ImageView headerIcon;
        TextView headerTitle;
        RoundedImageView thumbnail;
        LinearLayout castVoteLayout;
        LinearLayout scoreboardCardLayout;
        TextView tagText;
        TextView subscriptText;
        ImageView brandIcon;
        TextView mainTitleText;
        TextView subTitleText;
        TextView timeText;
        TextView viewCountText;
        ImageView moreButton;
        RelativeLayout autoplayLayout;
        RelativeLayout autoplayClickLayout;
        RelativeLayout autoplayPlayLayout;
        ImageView soundIcon;

        /**
         * Reused across binds; only their target JSON and listener fields change.
         */
        ActionListener headerClickListener;
        CardClickListener cardClickListener;
        ActionListener thumbnailClickListener;
    }

    /**
     * The card's root click: it runs the thumbnail ActionListener, then notifies the item listener
     * when both the listener and data are set.
     */
    static final class CardClickListener implements View.OnClickListener {
        ItemListener actionListener;
        JSONObject data;
        ActionListener itemListener;

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onClick(v);
            }
            if (actionListener != null && data != null) {
                actionListener.onItemClicked(data);
            }
        }
    }
}
