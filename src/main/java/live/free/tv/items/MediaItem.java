/*
 * Binds one JSON feed entry into a recycled media row. createView inflates or reuses the layout,
 * reads fields through ContentItem, and fills the title, meta texts, thumbnail, brand and sticker
 * tag. The subtitle, view count and time are joined with bullet separators, computed from the
 * texts already set on those views. Channel-type entries get an action icon wired to a remove,
 * reminder or favorite toggle through Show, and user-list entries trade that icon for expiry or
 * update tags. The ViewHolder stored on the view keeps one ActionListener, whose target JSON is
 * replaced on each bind.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.squareup.picasso.Picasso;

import live.free.tv.R;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Show;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;

import org.json.JSONObject;

/**
 * Feed item for media entries: the context and JSON are fixed at construction, and the listener,
 * if one is set, is told each time the row is bound.
 */
public final class MediaItem implements FeedItem {

    private Context context;
    private JSONObject json;
    private ItemListener listener;

    public MediaItem(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    @Override
    public int getViewType() {
        return ItemListAdapter.ViewType.MEDIA - 1;
    }

    @Override
    public View createView(final LayoutInflater inflater, View view, int index) {
        // The listener gets the raw JSON before any view work happens.
        if (listener != null) {
            listener.onItemBound(json);
        }

        ViewHolder holder;
        // A null view means there is no recycled row, so the layout is inflated and its child
        // lookups are cached in a ViewHolder tagged under view_tag_holder; otherwise the holder
        // already on the view is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.vectoritem_media, null);

            holder = new ViewHolder();
            holder.root        = view.findViewById(R.id.vectoritem_media_root_cl);
            holder.thumbnail   = view.findViewById(R.id.vectoritem_media_thumbnail_iv);
            holder.brand       = view.findViewById(R.id.vectoritem_media_brand_iv);
            holder.action      = view.findViewById(R.id.vectoritem_media_action_iv);
            holder.subscript   = view.findViewById(R.id.vectoritem_media_subscript_tv);
            holder.ranking     = view.findViewById(R.id.vectoritem_media_ranking_tv);
            holder.mainTitle   = view.findViewById(R.id.vectoritem_media_main_title_tv);
            holder.subTitle    = view.findViewById(R.id.vectoritem_media_sub_title_tv);
            holder.tag         = view.findViewById(R.id.vectoritem_media_tag_tv);
            holder.time        = view.findViewById(R.id.vectoritem_media_time_tv);
            holder.viewCount   = view.findViewById(R.id.vectoritem_media_view_count_tv);
            holder.alarmTag    = view.findViewById(R.id.vectoritem_media_alarm_tag_tv);
            holder.invalid     = view.findViewById(R.id.media_invalid_tv);

            view.setTag(R.id.view_tag_holder, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.view_tag_holder);
        }

        // There is one ActionListener per holder, so on reuse only its target JSON is swapped
        // instead of a new listener being made for each bind.
        if (holder.clickListener == null) {
            holder.clickListener = new ActionListener(context, json);
        } else {
            holder.clickListener.item = json;
        }
        holder.root.setOnClickListener(holder.clickListener);

        // These views are shown only by some branches below, so they are reset first; otherwise a
        // recycled row could keep the previous entry's icon, invalid marker or alarm tag.
        holder.invalid.setVisibility(View.GONE);
        holder.action.setVisibility(View.GONE);
        holder.alarmTag.setVisibility(View.GONE);

        // Theme attributes resolve to color resource ids and then to colors, so the text follows
        // the current theme.
        int primaryColor = ContextCompat.getColor(context, AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
        int secondaryColor = ContextCompat.getColor(context, AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));

        ContentItem item = new ContentItem(json);

        AppUtils.setTextOrHideColored(item.getTitle(), primaryColor, holder.mainTitle);

        // Entries whose source is facebookApp allow up to five title lines; all other entries are
        // capped at two.
        if(item.source.equals("facebookApp")){
            holder.mainTitle.setMaxLines(5);
        }else{
            holder.mainTitle.setMaxLines(2);
        }

        AppUtils.setTextOrHideColored(item.subTitle, secondaryColor, holder.subTitle);
        AppUtils.setTextOrHideColored(item.getDisplayTime(context), secondaryColor, holder.time);
        AppUtils.setTextOrHideColored(item.getViewCountText(context), secondaryColor, holder.viewCount);

        AppUtils.setTextOrHide(item.subscript, holder.subscript);
        AppUtils.setTextOrHide(item.ranking, holder.ranking);

        AppUtils.loadImage(context, item.thumbnail, holder.thumbnail, -1, null, item.imageGravity);
        AppUtils.setBrandIcon(context, item.brand, item.source, holder.brand);
        AppUtils.setStickerTag(context, item.getBadge(), holder.tag);

        // The meta texts are read back from the views after being set, so the separator logic
        // works on the displayed strings.
        String viewCount = holder.viewCount.getText().toString();
        String subTitle = holder.subTitle.getText().toString();
        String time = holder.time.getText().toString();

        // Append a bullet separator between the non-empty meta texts
        if(!subTitle.isEmpty()) {
            // With a subtitle present, the bullet goes after viewCount if it has text, else after
            // time. For example, subTitle News, viewCount 1K and time 2h gives "1K • " here, and
            // then "2h • " from the check below.
            if ( !viewCount.isEmpty() && !viewCount.endsWith(" • ") ) {
                viewCount += " • ";
                AppUtils.setTextOrHide(viewCount, holder.viewCount);
            } else if (!time.isEmpty() && !time.endsWith(" • ")) {
                time += " • ";
                AppUtils.setTextOrHide(time, holder.time);
            }
        }

        // Separates viewCount and time whenever both have text; the endsWith check skips a time
        // that already ends in a bullet.
        if( !viewCount.isEmpty() && !time.isEmpty() && !time.endsWith(" • ") ) {
            time += " • ";
            AppUtils.setTextOrHideColored(time, secondaryColor, holder.time);
        }

        // Channel-type entries get exactly one action: remove when forceShowActionType is remove,
        // a reminder toggle when the show is coming, and a favorite toggle otherwise.
        if (AppUtils.isChannelType(item.getType())) {
            final Show show = new Show(json);
            if (show.forceShowActionType.equals("remove")) {
                // The remove and favorite icons use 12dp padding, while the reminder bell uses
                // 10dp.
                int padding = AppUtils.dpToPx(context, 12);
                holder.action.setPadding(padding, padding, padding, padding);
                holder.action.setVisibility(View.VISIBLE);
                AppUtils.setIconColor(holder.action, context.getResources().getColor(R.color.freetv_red));
                AppUtils.applyIconState(holder.action, GoogleMaterial.Icon.gmd_remove_circle);
                holder.action.setOnClickListener(v -> onRemoveClick(show, v));
            } else if (show.isComing(context)) {
                int padding = AppUtils.dpToPx(context, 10);
                holder.action.setPadding(padding, padding, padding, padding);
                holder.action.setVisibility(View.VISIBLE);

                // The holder is captured so the set and unset runnables can recolor this row's
                // icon when the toggle state changes.
                final ViewHolder captured = holder;

                Runnable onSet = () -> showAlarmSet(captured);
                Runnable onUnset = () -> showAlarmUnset(captured);

                AppUtils.bindReminderToggle(context, show, holder.action, onSet, onUnset, "list");
            } else {
                int padding = AppUtils.dpToPx(context, 12);
                holder.action.setPadding(padding, padding, padding, padding);

                final ViewHolder captured = holder;

                Runnable onSet = () -> showFavorited(captured);
                Runnable onUnset = () -> showUnfavorited(captured);

                AppUtils.bindFavoriteToggle(context, show, holder.action, onSet, onUnset, "list");
            }

            // Makes the icon visible after every channel branch, including the favorite branch,
            // which doesn't set visibility itself.
            holder.action.setVisibility(View.VISIBLE);
        } else if (item.forceShowActionType.equals("remove")) {
            final Show show = new Show(json);

            int padding = AppUtils.dpToPx(context, 12);
            holder.action.setPadding(padding, padding, padding, padding);
            holder.action.setVisibility(View.VISIBLE);

            AppUtils.setIconColor(holder.action, context.getResources().getColor(R.color.freetv_red));
            AppUtils.applyIconState(holder.action, GoogleMaterial.Icon.gmd_remove_circle);

            holder.action.setOnClickListener(v -> onRemoveTap(show, v));
        }

        // User-list rows without a forced action hide the action icon, time and view count, then
        // show at most one state: expired, expiring soon or updated.
        if (AppUtils.isUserListType(item.getVectorName()) && item.forceShowActionType.equals("")) {
            holder.action.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.viewCount.setVisibility(View.GONE);

            // Expired rows are greyed and lose their subscript, brand, tag, thumbnail and row
            // clicks. The pending Picasso load is cancelled so a late image can't refill the
            // cleared thumbnail, and the next bind restores the click listener.
            if (item.isExpired()) {
                holder.mainTitle.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                holder.subTitle.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                holder.time.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                holder.viewCount.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));

                holder.subscript.setVisibility(View.GONE);
                holder.brand.setVisibility(View.GONE);
                holder.tag.setVisibility(View.GONE);

                Picasso.get().cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);

                holder.root.setOnClickListener(null);

                holder.invalid.setVisibility(View.VISIBLE);
            }
            else if (item.expireTime != 0 && item.expireTime < 259200) {
                holder.alarmTag.setText(context.getString(R.string.video_expire_soon));

                if (item.expireBadge) {
                    holder.alarmTag.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_rect_md_red_400));
                } else {
                    holder.alarmTag.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_rect_neutral_icon));
                }
                holder.alarmTag.setVisibility(View.VISIBLE);
            } else if (item.newVideoCount != 0) {
                holder.alarmTag.setText(context.getString(R.string.video_has_updated));
                holder.alarmTag.setBackground(context.getResources().getDrawable(R.drawable.bg_rounded_rect_yellow));
                holder.alarmTag.setVisibility(View.VISIBLE);
            }
        }

        // While the days since install are fewer than availableDays, the subscript and brand stay
        // hidden. For example, 2 days against availableDays 7 hides them, and 2 against 0 leaves
        // them as bound.
        if (AppUtils.getDaysSinceInstall(context) < item.availableDays) {
            holder.subscript.setVisibility(View.GONE);
            holder.brand.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public JSONObject getData() {
        return json;
    }

    @Override
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
    }

    /**
     * Used by the channel remove branch and passes the show to LocalDataStore.removeRecentPlayed.
     */
    private void onRemoveClick(Show show, View v) {
        LocalDataStore.removeRecentPlayed(context, show);
    }

    /**
     * The reminder-set state is a yellow filled bell; the unset state below uses the theme's
     * primary text color and an outlined bell.
     */
    private void showAlarmSet(MediaItem.ViewHolder holder) {
        AppUtils.setIconColor(holder.action, context.getResources().getColor(R.color.freetv_yellow));
        AppUtils.applyIconState(holder.action, GoogleMaterial.Icon.gmd_notifications);
    }

    private void showAlarmUnset(MediaItem.ViewHolder holder) {
        int textColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
        AppUtils.setIconColor(holder.action, textColor);
        AppUtils.applyIconState(holder.action, GoogleMaterial.Icon.gmd_notifications_none);
    }

    /**
     * The favorited state is a pink filled heart; the unfavorited state below is an outlined heart
     * in the primary text color.
     */
    private void showFavorited(MediaItem.ViewHolder holder) {
        AppUtils.applyIconState(holder.action, GoogleMaterial.Icon.gmd_favorite);
        AppUtils.setIconColor(holder.action, context.getResources().getColor(R.color.freetv_pink));
    }

    private void showUnfavorited(MediaItem.ViewHolder holder) {
        AppUtils.applyIconState(holder.action, GoogleMaterial.Icon.gmd_favorite_border);
        int textColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
        AppUtils.setIconColor(holder.action, textColor);
    }

    /**
     * Does the same store removal as onRemoveClick, for the non-channel remove branch.
     */
    private void onRemoveTap(Show show, View v) {
        LocalDataStore.removeRecentPlayed(context, show);
    }

    /**
     * Child views are looked up once at inflation; the holder also carries the reusable row click
     * listener.
     */
    static final class ViewHolder {
        ViewGroup root;
        ImageView thumbnail;
        ImageView brand;
        ImageView action;
        TextView subscript;
        TextView ranking;
        TextView mainTitle;
        TextView subTitle;
        TextView tag;
        TextView time;
        TextView viewCount;
        TextView alarmTag;

        View invalid;

        ActionListener clickListener;
    }
}
