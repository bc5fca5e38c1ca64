/*
 * Renders a list card whose slot holds a native ad, a FenneTiaManager gift view, or the card's own
 * content bound from its JSON data. createView inflates a view or reuses a recycled one, decides
 * what fills the slot and records that in adShown. Only when content is shown does bindViews fill
 * the thumbnail, texts, header, scoreboard with vote areas, the more-actions menu and the autoplay
 * overlay. The scoreboard layout, position and polling flag live in the VectorItemCard superclass;
 * bindViews starts polling and release stops it.
 */
package live.free.tv.items;

import android.content.Context;
import android.graphics.Color;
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
import java.util.Map;
import java.util.Random;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.ads.BannerAds;
import live.free.tv.classes.ActionItem;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.classes.Show;
import live.free.tv.classes.TabInfo;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.fennetia.FenneTiaManager;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class VectorCard extends VectorItemCard {
    /**
     * True while the slot shows a native ad or gift view, false when card content was bound;
     * reassigned on every createView, except in portrait mode when ads are disabled and the
     * fallback gift view is null.
     */
    public boolean adShown;

    public VectorCard(final Context context, final JSONObject data) {
        super(context, data);
        this.adShown = false;
    }

    /**
     * When getOrientation returns 2 the landscape ad type is chosen; either way the result is one
     * less than the matching ItemListAdapter constant.
     */
    @Override
    public final int getViewType() {
        if (AppUtils.getOrientation(this.context) == 2) {
            return ItemListAdapter.ViewType.CARD_AD_LANDSCAPE - 1;
        }
        return ItemListAdapter.ViewType.CARD_AD - 1;
    }

    @Override
    public final View createView(final LayoutInflater layoutInflater, View view, final int position) {
        ViewHolder viewHolder;
        // A recycled view carries its holder under view_tag_holder, so inflation and the
        // findViewById lookups happen once per view.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.vectoritem_card_ad, (ViewGroup)null);
            viewHolder.actionMoreIcon = (ImageView)view.findViewById(R.id.vectoritem_card_action_more_iv);
            viewHolder.adContainer = (ViewGroup)view.findViewById(R.id.vectoritem_card_ad_container);
            viewHolder.adPlaceholder = (ViewGroup)view.findViewById(R.id.vectoritem_card_ad_placeholder);
            viewHolder.headerLayout = (ViewGroup)view.findViewById(R.id.vectoritem_card_header_cl);
            viewHolder.headerIcon = (ImageView)view.findViewById(R.id.vectoritem_card_header_icon_iv);
            viewHolder.headerTitle = (TextView)view.findViewById(R.id.vectoritem_card_header_title_tv);
            viewHolder.thumbnail = (RoundedImageView)view.findViewById(R.id.vectoritem_card_thumbnail_iv);
            viewHolder.castVoteLayout = (LinearLayout)view.findViewById(R.id.vectoritem_card_cast_vote_ll);
            viewHolder.scoreboardLayout = (LinearLayout)view.findViewById(R.id.vectoritem_card_scoreboard_ll);
            viewHolder.tagText = (TextView)view.findViewById(R.id.vectoritem_card_tag_tv);
            viewHolder.subscriptText = (TextView)view.findViewById(R.id.vectoritem_card_subscript_tv);
            viewHolder.brandIcon = (ImageView)view.findViewById(R.id.vectoritem_card_brand_iv);
            viewHolder.mainTitleText = (TextView)view.findViewById(R.id.vectoritem_card_main_title_tv);
            viewHolder.subTitleText = (TextView)view.findViewById(R.id.vectoritem_card_sub_title_tv);
            viewHolder.timeText = (TextView)view.findViewById(R.id.vectoritem_card_time_tv);
            viewHolder.autoplayLayout = (RelativeLayout)view.findViewById(R.id.vectoritem_card_autoplay_rl);
            viewHolder.autoplayClickLayout = (RelativeLayout)view.findViewById(R.id.vectoritem_card_autoplay_onclick_rl);
            viewHolder.autoplaySoundIcon = (ImageView)view.findViewById(R.id.vectoritem_card_autoplay_sound_iv);
            // Seeds the autoplay flag with false so the Boolean cast in bindViews never unboxes
            // null on a freshly inflated view.
            viewHolder.autoplayLayout.setTag(R.id.player_autoplaying_open, (Object)false);
            view.setTag(R.id.view_tag_holder, (Object)viewHolder);
        }
        else {
            viewHolder = (ViewHolder)view.getTag(R.id.view_tag_holder);
        }
        boolean adsDisabled;
        // Ads count as disabled only when the context is a MainPage whose adState says so; any
        // other context always goes on to request one.
        if (this.context instanceof MainPage && ((MainPage)this.context).adState.adsDisabled) {
            adsDisabled = true;
        }
        else {
            adsDisabled = false;
        }
        if (!adsDisabled) {
            // The request is logged before it is known whether a native ad is available.
            TvAnalytics.logAppRequestToShowAd(this.context, "card", null);
        }
        // Only orientation 1 tries a native ad or gift view; any other orientation binds the card
        // content directly.
        if (AppUtils.getOrientation(this.context) == 1) {
            final View nativeAdView = BannerAds.getInstance().getNativeView("vectorCardNative");
            if (nativeAdView != null && !adsDisabled) {
                // The container is emptied first because a recycled view may still hold a previous
                // ad; visibility 0 is VISIBLE and 8 is GONE.
                viewHolder.adContainer.removeAllViews();
                viewHolder.adContainer.addView(nativeAdView);
                viewHolder.adContainer.setVisibility(0);
                viewHolder.adPlaceholder.setVisibility(8);
                this.adShown = true;
            }
            else {
                // Without a native ad, a fortune box gift may fill the slot.
                FenneTiaManager.getInstance();
                final double placeholderPercentage = FenneTiaManager.getAdPlaceHolderPercentage(this.context);
                View giftView = null;
                // nextInt(100) yields 0 to 99, so a percentage of 30 lets about 30 binds in 100
                // try a gift view. With 0 a gift is never tried; with 100 or more one always is.
                if (new Random().nextInt(100) < placeholderPercentage) {
                    giftView = FenneTiaManager.getInstance().createCardView(this.context);
                }
                // createCardView may return null, in which case the card falls back to its own
                // content below.
                if (giftView != null) {
                    viewHolder.adContainer.removeAllViews();
                    viewHolder.adContainer.addView(giftView);
                    viewHolder.adContainer.setVisibility(0);
                    viewHolder.adPlaceholder.setVisibility(8);
                    this.adShown = true;
                    final Map<String, Object> params = new ArrayMap<String, Object>();
                    params.put("type", "card");
                    TvAnalytics.logEvent(this.context, "fenneTiaGiftImpression", params);
                }
                else {
                    viewHolder.adContainer.setVisibility(8);
                    viewHolder.adPlaceholder.setVisibility(0);
                    this.bindViews(viewHolder, position);
                    this.adShown = false;
                }
            }
        }
        else {
            viewHolder.adContainer.setVisibility(8);
            viewHolder.adPlaceholder.setVisibility(0);
            this.bindViews(viewHolder, position);
            this.adShown = false;
        }
        return view;
    }

    @Override
    public final JSONObject getData() {
        return super.data;
    }

    /**
     * Stops the scoreboard polling that bindViews may have started, so a discarded card leaves no
     * polling running.
     */
    @Override
    public final void release() {
        super.stopScoreboardPolling();
    }

    /**
     * Binds the content from the "appearance" object, or from the data itself when that is absent.
     * Each text or image field falls back to the top-level value of the same name; for example, an
     * appearance without "thumbnail" loads data.thumbnail.
     */
    private void bindViews(final ViewHolder holder, final int position) {
        JSONObject appearance = super.data.optJSONObject("appearance");
        if (appearance == null) {
            appearance = super.data;
        }
        AppUtils.loadImage(super.context, appearance.optString("thumbnail", super.data.optString("thumbnail")), holder.thumbnail, -1, null, appearance.optString("imageGravity"));
        AppUtils.setStickerTag(super.context, appearance, holder.tagText);
        AppUtils.setTextOrHide(appearance.optString("subscript", super.data.optString("subscript")), holder.subscriptText);
        AppUtils.setBrandIcon(super.context, appearance.optString("brand"), "", holder.brandIcon);
        AppUtils.setTextOrHide(appearance.optString("mainTitle", super.data.optString("mainTitle")), holder.mainTitleText);
        AppUtils.setTextOrHide(appearance.optString("subTitle", super.data.optString("subTitle")), holder.subTitleText);
        final JSONObject extra = super.data.optJSONObject("extra");
        if (extra != null) {
            // "created" is read as seconds and scaled to milliseconds; a missing value becomes 0.
            String time = AppUtils.formatRelativeTime(super.context, extra.optLong("created") * 1000L);
            // The visibility check relies on setTextOrHide having just shown or hidden the
            // subtitle. A visible subtitle "News" is followed by " • " and the time, while a
            // hidden one leaves the time unprefixed.
            if (holder.subTitleText.getVisibility() == 0) {
                time = " \u2022 ".concat(String.valueOf(time));
            }
            AppUtils.setTextOrHide(time, holder.timeText);
        }
        else {
            AppUtils.setTextOrHide(null, holder.timeText);
        }
        // Reset first because the holder is recycled. INVISIBLE (4) keeps the header's space, and
        // the listener is cleared so a stale header action cannot fire.
        holder.headerLayout.setVisibility(4);
        holder.headerLayout.setOnClickListener((View.OnClickListener)null);
        holder.headerLayout.setClickable(false);
        final JSONObject header = super.data.optJSONObject("header");
        if (header != null) {
            final String headerType = header.optString("type");
            // An "interest" header is shown only when it has a nested appearance object. A
            // "display" header is always shown, reads its fields directly and becomes clickable
            // only with an "action" or "actionURL" key.
            if (headerType.equals("interest")) {
                final JSONObject headerAppearance = header.optJSONObject("appearance");
                if (headerAppearance != null) {
                    holder.headerLayout.setVisibility(0);
                    holder.headerLayout.setOnClickListener((View.OnClickListener)new ActionListener(super.context, header));
                    final ArrayList<Transformation> transformations = new ArrayList<Transformation>();
                    transformations.add(new CropCircleTransformation());
                    AppUtils.loadImage(super.context, headerAppearance.optString("thumbnail"), holder.headerIcon, -1, transformations, headerAppearance.optString("imageGravity"));
                    AppUtils.setTextOrHide(headerAppearance.optString("mainTitle"), holder.headerTitle);
                }
            }
            else if (headerType.equals("display")) {
                holder.headerLayout.setVisibility(0);
                if (header.has("action") || header.has("actionURL")) {
                    holder.headerLayout.setOnClickListener((View.OnClickListener)new ActionListener(super.context, header));
                }
                final ArrayList<Transformation> transformations = new ArrayList<Transformation>();
                transformations.add(new CropCircleTransformation());
                AppUtils.loadImage(super.context, header.optString("thumbnail"), holder.headerIcon, -1, transformations, header.optString("imageGravity"));
                AppUtils.setTextOrHide(header.optString("title"), holder.headerTitle);
            }
        }
        // Hands this row's scoreboard layout and position to the superclass state that the polling
        // code works with.
        super.scoreboardLayout = holder.scoreboardLayout;
        super.scoreboardLayout.setTag(R.id.view_tag_position, (Object)position);
        super.position = position;
        holder.scoreboardLayout.setVisibility(8);
        holder.castVoteLayout.setVisibility(8);
        // Rounds all four thumbnail corners by default; when a scoreboard is added, the rounding
        // is reduced to the first two corners.
        holder.thumbnail.setCornerRadius((float)AppUtils.dpToPx(super.context, 8), (float)AppUtils.dpToPx(super.context, 8), (float)AppUtils.dpToPx(super.context, 8), (float)AppUtils.dpToPx(super.context, 8));
        if (extra != null) {
            final JSONObject scoreboard = extra.optJSONObject("scoreboard");
            if (scoreboard != null) {
                holder.scoreboardLayout.removeAllViews();
                holder.castVoteLayout.removeAllViews();
                // Zero width with weight 1 splits the row equally, so three scores each take a
                // third. Vote areas match the parent's height (-1); score items wrap their content
                // (-2).
                final LinearLayout.LayoutParams voteLayoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
                final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                boolean votable = scoreboard.optBoolean("votable");
                final String eventId = scoreboard.optString("eventId");
                // Events that were already voted on are no longer votable.
                final JSONArray votedEventIds = AppPrefs.getCastVotedEventId(super.context);
                for (int i = 0; votable && i < votedEventIds.length(); ++i) {
                    try {
                        if (eventId.equals(votedEventIds.get(i))) {
                            votable = false;
                            // Writing false back into the scoreboard JSON matters because the
                            // click handlers below reread that flag at click time.
                            scoreboard.put("votable", false);
                            votable = false;
                        }
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // Polling starts only for a non-empty eventId and only while the superclass
                // reports it inactive, so rebinding does not start it twice.
                if (!scoreboard.optString("eventId").equals("")) {
                    if (!super.pollingActive) {
                        this.startScoreboardPolling();
                    }
                }
                final JSONArray scores = scoreboard.optJSONArray("scores");
                if (scores != null) {
                    for (int j = 0; j < scores.length(); ++j) {
                        final JSONObject score = scores.optJSONObject(j);
                        if (score != null) {
                            final String name = score.optString("name");
                            final String color = score.optString("color");
                            final String scoreText = score.optString("score");
                            final View itemView = LayoutInflater.from(super.context).inflate(R.layout.scoreboard_card_item, (ViewGroup)null);
                            final TextView nameTextView = (TextView)itemView.findViewById(R.id.scoreboard_card_item_name_tv);
                            final TextView scoreTextView = (TextView)itemView.findViewById(R.id.scoreboard_card_item_score_tv);
                            nameTextView.setText((CharSequence)name);
                            scoreTextView.setText((CharSequence)scoreText);
                            final RoundedImageView colorView = (RoundedImageView)itemView.findViewById(R.id.scoreboard_card_item_iv);
                            // Only the outer corners of the color strip are rounded. With three
                            // scores, j=0 rounds one corner, j=1 none and j=2 the other one; a
                            // single score rounds both.
                            if (j == 0) {
                                if (scores.length() == 1) {
                                    colorView.setCornerRadius(0.0f, 0.0f, (float)AppUtils.dpToPx(super.context, 8), (float)AppUtils.dpToPx(super.context, 8));
                                }
                                else {
                                    colorView.setCornerRadius(0.0f, 0.0f, (float)AppUtils.dpToPx(super.context, 8), 0.0f);
                                }
                            }
                            else if (j == scores.length() - 1) {
                                colorView.setCornerRadius(0.0f, 0.0f, 0.0f, (float)AppUtils.dpToPx(super.context, 8));
                            }
                            else {
                                colorView.setCornerRadius(0.0f, 0.0f, 0.0f, 0.0f);
                            }
                            // Color.parseColor throws StringIndexOutOfBoundsException for an empty
                            // color and IllegalArgumentException for a malformed one, so such a
                            // score keeps the default background.
                            try {
                                colorView.setBackgroundColor(Color.parseColor(color));
                            }
                            catch (IllegalArgumentException | StringIndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                            itemView.setLayoutParams(itemLayoutParams);
                            // For a votable scoreboard the score text is hidden. Each option gets
                            // a click handler on its item and on a matching equal-width vote area;
                            // vote areas are added in the same order as the items, so they line up
                            // column by column.
                            if (votable) {
                                final String optionId = score.optString("optionId");
                                scoreTextView.setVisibility(8);
                                itemView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                                    @Override
                                    public final void onClick(final View view) {
                                        // The flag is read at click time rather than captured, so
                                        // a scoreboard later marked not votable ignores further
                                        // taps.
                                        if (scoreboard.optBoolean("votable")) {
                                            VectorCard.this.castVote(eventId, optionId, holder.castVoteLayout);
                                        }
                                    }
                                });
                                final RelativeLayout voteArea = new RelativeLayout(super.context);
                                voteArea.setLayoutParams(voteLayoutParams);
                                voteArea.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                                    @Override
                                    public final void onClick(final View view) {
                                        if (scoreboard.optBoolean("votable")) {
                                            VectorCard.this.castVote(eventId, optionId, holder.castVoteLayout);
                                        }
                                    }
                                });
                                holder.castVoteLayout.addView((View)voteArea);
                                holder.castVoteLayout.setVisibility(0);
                            }
                            holder.scoreboardLayout.addView(itemView);
                        }
                    }
                    holder.thumbnail.setCornerRadius((float)AppUtils.dpToPx(super.context, 8), (float)AppUtils.dpToPx(super.context, 8), 0.0f, 0.0f);
                    holder.scoreboardLayout.setVisibility(0);
                }
            }
        }
        holder.actionMoreIcon.setVisibility(8);
        // The more icon shows only if at least one favorite, follow, share or comment button
        // carries its matching info object.
        final JSONArray actionButtons = super.data.optJSONArray("actionBtns");
        if (actionButtons != null) {
            JSONObject favoriteButton = null;
            JSONObject followButton = null;
            int hasActions = 0;
            for (int k = 0; k < actionButtons.length(); ++k) {
                final JSONObject button = actionButtons.optJSONObject(k);
                if (button != null) {
                    final String type = button.optString("type");
                    if (type.equals("favorite") && button.optJSONObject("favoriteInfo") != null) {
                        favoriteButton = button;
                        hasActions = 1;
                    }
                    else if (type.equals("follow") && button.optJSONObject("followInfo") != null) {
                        followButton = button;
                        hasActions = 1;
                    }
                    else if ((type.equals("share") && button.optJSONObject("shareInfo") != null) || (type.equals("comment") && button.optJSONObject("commentInfo") != null)) {
                        hasActions = 1;
                    }
                }
            }
            // A follow button stands in as the favorite button when none is given.
            if (favoriteButton == null && followButton != null) {
                try {
                    // The data JSON is changed in place, so later binds of this card find a
                    // favorite button directly.
                    followButton.put("type", (Object)"favorite");
                    followButton.put("favoriteInfo", (Object)followButton.optJSONObject("followInfo"));
                }
                catch (JSONException ex2) {
                    ex2.printStackTrace();
                }
            }
            if (hasActions != 0) {
                final String title = appearance.optString("mainTitle", super.data.optString("mainTitle"));
                holder.actionMoreIcon.setVisibility(0);
                // The menu is built on each tap, so the favorite entry reflects the stored state
                // at that moment, not at bind time.
                holder.actionMoreIcon.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
                        // A follow button converted above appears here as favorite; buttons of
                        // other types or without their info object add no entry.
                        for (int i = 0; i < actionButtons.length(); ++i) {
                            final JSONObject button = actionButtons.optJSONObject(i);
                            if (button != null) {
                                final String type = button.optString("type");
                                if (type.equals("favorite")) {
                                    final JSONObject favoriteInfo = button.optJSONObject("favoriteInfo");
                                    if (favoriteInfo != null) {
                                        final Show show = new Show(favoriteInfo);
                                        if (LocalDataStore.isFavorite(VectorCard.this.context, show.id)) {
                                            actionItems.add(new ActionItem(VectorCard.this.context.getString(R.string.favorited), VectorCard.this.context.getString(R.string.gmd_favorite), VectorCard.this.context.getResources().getColor(R.color.freetv_pink), () -> {
                                                LocalDataStore.removeFavorite(VectorCard.this.context, show);
                                            }));
                                        }
                                        else {
                                            actionItems.add(new ActionItem(VectorCard.this.context.getString(R.string.favorite), VectorCard.this.context.getString(R.string.gmd_favorite_border), VectorCard.this.context.getResources().getColor(R.color.black_alpha60), () -> {
                                                LocalDataStore.addFavorite(VectorCard.this.context, show, "list");
                                            }));
                                        }
                                    }
                                }
                                else if (type.equals("share")) {
                                    final JSONObject shareInfo = button.optJSONObject("shareInfo");
                                    if (shareInfo != null) {
                                        final String channel = shareInfo.optString("channel");
                                        final String video = shareInfo.optString("video");
                                        actionItems.add(new ActionItem(VectorCard.this.context.getString(R.string.info_share), VectorCard.this.context.getString(R.string.gmd_share), VectorCard.this.context.getResources().getColor(R.color.black_alpha60), () -> {
                                            AppUtils.trackEvent(VectorCard.this.context, channel, video, title, VectorCard.this.data);
                                        }));
                                    }
                                }
                                else if (type.equals("comment") && button.optJSONObject("commentInfo") != null) {
                                    // A comment entry appears only when the card's data has
                                    // action.play.
                                    final JSONObject action = VectorCard.this.data.optJSONObject("action");
                                    if (action != null) {
                                        JSONObject play = action.optJSONObject("play");
                                        if (play != null) {
                                            // Open the player with the comments shown.
                                            try {
                                                // The copy made through toString keeps commentsOn
                                                // out of the card's own action JSON, which the
                                                // card's click listeners also use.
                                                final JSONObject commentsPlay = new JSONObject(play.toString());
                                                commentsPlay.put("commentsOn", true);
                                                play = commentsPlay;
                                            }
                                            catch (JSONException ex) {
                                                ex.printStackTrace();
                                            }
                                            final JSONObject target = play;
                                            actionItems.add(new ActionItem(VectorCard.this.context.getString(R.string.info_comment), VectorCard.this.context.getString(R.string.gmd_chat), VectorCard.this.context.getResources().getColor(R.color.black_alpha60), () -> openScheme(target)));
                                        }
                                    }
                                }
                            }
                        }
                        DialogFactory.createCardActionDialog(VectorCard.this.context, actionItems).show();
                    }

                    // Builds trace info for the launch. "from" and "tab" are set only when a
                    // MainPage reports a current tab. feedSource is read from the top level first
                    // and from extra second.
                    private void openScheme(final JSONObject play) {
                        final ContentItem.TraceInfo info = new ContentItem.TraceInfo();
                        info.launch = "list";
                        if (VectorCard.this.context instanceof MainPage) {
                            final TabInfo tab = ((MainPage)VectorCard.this.context).getCurrentTab();
                            if (tab != null) {
                                info.from = tab.name;
                                info.tab = tab.name;
                            }
                        }
                        info.feedSource = VectorCard.this.data.optJSONObject("feedSource");
                        if (info.feedSource == null && VectorCard.this.data.optJSONObject("extra") != null) {
                            info.feedSource = VectorCard.this.data.optJSONObject("extra").optJSONObject("feedSource");
                        }
                        SchemeRouter.openSchemeWithParams(VectorCard.this.context, play, info);
                    }
                });
            }
        }
        // Reset to the muted icon on every bind, since the holder may come from another row.
        AppUtils.applyIconState(holder.autoplaySoundIcon, GoogleMaterial.Icon.gmd_volume_off);
        final RelativeLayout autoplayLayout = holder.autoplayLayout;
        int visibility;
        // The tag was set at inflation, so the overlay is shown only while that flag is true.
        if (((Boolean)holder.autoplayLayout.getTag(R.id.player_autoplaying_open)).booleanValue()) {
            visibility = 0;
        }
        else {
            visibility = 8;
        }
        autoplayLayout.setVisibility(visibility);
        // Tapping the autoplay area or the placeholder runs the card's own action through
        // ActionListener.
        holder.autoplayClickLayout.setOnClickListener((View.OnClickListener)new ActionListener(super.context, super.data));
        holder.adPlaceholder.setOnClickListener((View.OnClickListener)new ActionListener(super.context, super.data));
    }

    /**
     * Caches each child view of the card layout so that rebinding a recycled view needs no
     * lookups.
     */
    static final class ViewHolder
    {
        ViewGroup adContainer;
        ViewGroup adPlaceholder;
        ViewGroup headerLayout;
        ImageView headerIcon;
        TextView headerTitle;
        RoundedImageView thumbnail;
        LinearLayout castVoteLayout;
        LinearLayout scoreboardLayout;
        TextView tagText;
        TextView subscriptText;
        ImageView brandIcon;
        TextView mainTitleText;
        TextView subTitleText;
        TextView timeText;
        ImageView actionMoreIcon;
        RelativeLayout autoplayLayout;
        RelativeLayout autoplayClickLayout;
        ImageView autoplaySoundIcon;

        private ViewHolder() {}
    }
}
