/*
 * Feeds one grid row's "items" array into a RecyclerView, choosing each cell's layout from the
 * item's "type" and the row's "style". getItemViewType maps an item to an ITEM_ constant,
 * onCreateViewHolder inflates the matching layout and tags the view with its holder, and
 * onBindViewHolder fills the holder from the item's JSON. A tap goes from the view's tag to the
 * holder's adapter position, then through holderListener to dispatchHolderClick, which points one
 * shared ActionListener at that item. Channel cells in non-compact rows also get a follow or
 * notify toggle, built from two icon runnables and an ItemActionListener.
 */
package live.free.tv.items;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.HolderClickListener;
import live.free.tv.classes.SelectableListAdapter;
import live.free.tv.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaListAdapter extends SelectableListAdapter {
    // View types returned by getItemViewType.
    private static final int ITEM_NONE = -1;
    /**
     * ITEM_NONE covers missing items and unknown types, which get the empty layout. The other
     * values only need to differ from one another, since they are compared with ==.
     */
    private static final int ITEM_VECTOR = 1;
    private static final int ITEM_MEDIA = 2;
    private static final int ITEM_VECTOR_PORTRAIT = 3;
    private static final int ITEM_MEDIA_PORTRAIT = 4;
    private static final int ITEM_MEDIA_COZY = 5;

    /**
     * Set by the owning row item. When non-null, it is told about each item as that item is bound.
     * It is package-private so GridRowItem can assign it directly.
     */
    FeedItem.ItemListener bindListener;
    /**
     * Created on the first tap and reused after that, so all cells share one ActionListener whose
     * item is swapped before each click.
     */
    private ActionListener clickHandler;
    private Context context;
    private HolderClickListener holderListener;
    /**
     * Null when the row JSON has no "items" array; getItemCount then reports zero, so no cells are
     * created.
     */
    private JSONArray items;
    private View.OnClickListener clickListener;
    private JSONObject data;
    /**
     * Fixed at construction; defaults to "compact" when the row has no style.
     */
    private String style;

    public MediaListAdapter(Context context, JSONObject jsonObject) {
        this.context = context;
        data = jsonObject;
        items = jsonObject.optJSONArray("items");
        style = jsonObject.optString("style", "compact");

        // Both listeners are built once here and shared by every cell, so binding only attaches
        // them and allocates nothing for clicks.
        holderListener = (view, vh, position) -> dispatchHolderClick(view, vh, position);
        clickListener = view -> onItemClick(view);
    }

    private void dispatchHolderClick(View view, RecyclerView.ViewHolder holder, int position) {
        // A negative position is RecyclerView.NO_POSITION. getAdapterPosition returns it when the
        // holder is no longer tied to an item, so such taps are dropped.
        if (position < 0) return;
        JSONObject item = items.optJSONObject(position);

        // The tapped item is set on the shared handler before onClick, so the handler acts on the
        // cell that was tapped.
        if (clickHandler == null) {
            clickHandler = new ActionListener(context, item);
        } else {
            clickHandler.item = item;
        }
        clickHandler.onClick(view);
    }

    private void onItemClick(View view) {
        // Relies on onCreateViewHolder tagging every view it creates with its own holder; a view
        // with no tag is ignored.
        RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) view.getTag();
        if (vh == null) return;

        // The position is read at tap time rather than captured at bind time, so it follows the
        // holder's current place in the adapter.
        int position = vh.getAdapterPosition();
        if (holderListener != null) {
            holderListener.holderClick(view, vh, position);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // When there are no items, or the entry is not an object, the result is ITEM_NONE, which
        // creates the empty layout.
        if (items == null) return ITEM_NONE;

        JSONObject item = items.optJSONObject(position);
        if (item == null) return ITEM_NONE;

        // Example: a vector item in a "portrait_wide" row gives ITEM_VECTOR_PORTRAIT. A playable
        // item with style exactly "cozy" gives ITEM_MEDIA_COZY, while "cozy_large" falls through
        // to ITEM_MEDIA. A vector item in a "cozy" row gives ITEM_VECTOR, because cozy only
        // affects playable items.
        String type = item.optString("type");
        if (AppUtils.isVectorType(type)) {
            return style.startsWith("portrait") ? ITEM_VECTOR_PORTRAIT : ITEM_VECTOR;
        }
        if (AppUtils.isPlayableType(type)) {
            if (style.equals("cozy")) return ITEM_MEDIA_COZY;
            return style.startsWith("portrait") ? ITEM_MEDIA_PORTRAIT : ITEM_MEDIA;
        }
        return ITEM_NONE;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder;
        View view;

        // Every branch tags the view with its holder; onItemClick needs that tag to find the
        // adapter position.
        if (viewType == ITEM_VECTOR) {
            view = inflater.inflate(R.layout.griditem_vector, parent, false);
            viewHolder = new VectorViewHolder(view);
            view.setTag(viewHolder);
        } else if (viewType == ITEM_VECTOR_PORTRAIT) {
            view = inflater.inflate(R.layout.griditem_vector_portrait, parent, false);
            viewHolder = new VectorViewHolder(view);
            view.setTag(viewHolder);
        } else if (viewType == ITEM_MEDIA) {
            view = inflater.inflate(R.layout.griditem_media, parent, false);
            viewHolder = new MediaViewHolder(view);
            view.setTag(viewHolder);
        } else if (viewType == ITEM_MEDIA_PORTRAIT) {
            view = inflater.inflate(R.layout.griditem_media_portrait, parent, false);
            viewHolder = new MediaViewHolder(view);
            view.setTag(viewHolder);
        } else if (viewType == ITEM_MEDIA_COZY) {
            view = inflater.inflate(R.layout.griditem_media_cozy, parent, false);
            viewHolder = new MediaCozyViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // Unknown types get an empty cell, which onBindViewHolder leaves untouched because no
            // holder branch matches it.
            view = inflater.inflate(R.layout.item_empty, parent, false);
            viewHolder = new EmptyViewHolder(view);
            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returns before bindListener is notified when the entry is missing, so only real items
        // are reported.
        if (items == null) return;
        JSONObject item = items.optJSONObject(position);
        if (item == null) return;

        // Called on every bind, so an item that scrolls away and back is reported again.
        if (bindListener != null) {
            bindListener.onItemBound(item);
        }

        if (holder instanceof VectorViewHolder) {
            VectorViewHolder vh = (VectorViewHolder) holder;
            // The click listener is reattached on every bind; it does not depend on the item.
            vh.itemView.setOnClickListener(clickListener);

            vh.title.setText(item.optString("title"));

            // A missing mask color defaults to black. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse, so a malformed maskColor fails
            // the bind.
            String maskColor = item.optString("maskColor");
            if (maskColor.equals("")) {
                maskColor = "#000000";
            }
            int color = Color.parseColor(maskColor);
            // The mask alpha replaces the parsed color's own alpha. Example: maskColor "#FF0000"
            // with no maskAlpha gives argb(150, 255, 0, 0).
            int alpha = item.optInt("maskAlpha", 150);
            color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            // The tinted color is both the thumbnail background, visible when no image is drawn,
            // and a color filter on any loaded image.
            vh.thumbnail.setBackgroundColor(color);

            String thumbnail = item.optString("thumbnail");
            List<Transformation> transformations = new ArrayList<>();
            transformations.add(new jp.wasabeef.picasso.transformations.ColorFilterTransformation(color));

            // An empty thumbnail loads the default category background. "none" clears the image
            // and leaves only the mask color. Any other value is loaded as an image location.
            if (thumbnail.equals("")) {
                AppUtils.loadResourceImage(context, R.drawable.default_category_background, vh.thumbnail, transformations);
            } else if (thumbnail.equals("none")) {
                vh.thumbnail.setImageDrawable(null);
            } else {
                AppUtils.loadImage(context, thumbnail, vh.thumbnail, -1, transformations, null);
            }
        }

        else if (holder instanceof MediaViewHolder) {
            MediaViewHolder vh = (MediaViewHolder) holder;
            vh.itemView.setOnClickListener(clickListener);
            // Holders are recycled, so views an earlier item may have shown are hidden first. They
            // are shown again below only when this item calls for them.
            vh.invalidLabel.setVisibility(View.GONE);
            vh.action.setVisibility(View.GONE);

            int primaryColor = context.getResources().getColor(
                    AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
            int secondaryColor = context.getResources().getColor(
                    AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
            ContentItem ci = new ContentItem(item);

            AppUtils.setTextOrHideColored(ci.getTitle(), primaryColor, vh.mainTitle);
            AppUtils.setTextOrHideColored(ci.subTitle, secondaryColor, vh.subTitle);
            AppUtils.setTextOrHideColored(ci.getDisplayTime(context), secondaryColor, vh.time);
            AppUtils.setTextOrHide(ci.subscript, vh.subscript);
            AppUtils.setStickerTag(context, ci.getBadge(), vh.tag);
            AppUtils.setBrandIcon(context, ci.brand, ci.source, vh.brand);

            // Portrait media cells load the portrait thumbnail with no image gravity; the others
            // use the regular thumbnail with the item's gravity.
            if (getItemViewType(position) == ITEM_MEDIA_PORTRAIT) {
                AppUtils.loadImage(context, ci.getThumbnailP(), vh.thumbnail, -1, null, null);
            } else {
                AppUtils.loadImage(context, ci.thumbnail, vh.thumbnail, -1, null, ci.imageGravity);
            }

            // The toggle needs a channel item whose actionButton is not "none" or that forces an
            // action type. It also needs a row style that does not contain "compact" in any letter
            // case. Example: "portrait_Compact" hides it, "cozy" shows it, and the default style
            // hides it.
            if (AppUtils.isChannelType(ci.getType()) &&
                    (!ci.actionButton.equals("none") || !ci.forceShowActionType.equals(""))) {
                if (!data.optString("style", "compact").toLowerCase().contains("compact")) {
                    vh.action.setVisibility(View.VISIBLE);
                    // The two icon runnables and the toggle listener are created once per holder
                    // and reused; their fields are rewritten on each bind.
                    if (vh.selectedIcon == null) vh.selectedIcon = new SelectedIconRunnable();
                    if (vh.unselectedIcon == null) vh.unselectedIcon = new UnselectedIconRunnable();
                    if (vh.followToggle == null) vh.followToggle = new ItemActionListener(context);

                    // Upcoming items get a yellow bell and actionType 1; other items get a pink
                    // heart and actionType 0. Left padding is twice the top and bottom padding and
                    // right padding is zero, so 1 dp gives 2, 1, 0 and 1 dp.
                    if (ci.isComing(context)) {
                        int padding = AppUtils.dpToPx(context, 1);
                        vh.action.setPadding(padding * 2, padding, 0, padding);
                        vh.selectedIcon.target = vh.action;
                        vh.selectedIcon.icon = GoogleMaterial.Icon.gmd_notifications;
                        vh.selectedIcon.color = context.getResources().getColor(R.color.freetv_yellow);
                        vh.unselectedIcon.target = vh.action;
                        vh.unselectedIcon.icon = GoogleMaterial.Icon.gmd_notifications_none;
                        vh.unselectedIcon.color = context.getResources().getColor(
                                AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                        vh.followToggle.actionType = 1;
                    } else {
                        // With 2 dp here, the padding is 4 dp on the left, 2 dp on top and bottom
                        // and 0 on the right.
                        int padding = AppUtils.dpToPx(context, 2);
                        vh.action.setPadding(padding * 2, padding, 0, padding);
                        vh.selectedIcon.target = vh.action;
                        vh.selectedIcon.icon = GoogleMaterial.Icon.gmd_favorite;
                        vh.selectedIcon.color = context.getResources().getColor(R.color.freetv_pink);
                        vh.unselectedIcon.target = vh.action;
                        vh.unselectedIcon.icon = GoogleMaterial.Icon.gmd_favorite_border;
                        vh.unselectedIcon.color = context.getResources().getColor(
                                AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                        vh.followToggle.actionType = 0;
                    }

                    // Every toggle field is set before execute, because the icon runnables do
                    // nothing while target or icon is null.
                    vh.followToggle.item = item;
                    vh.followToggle.onSuccess = vh.selectedIcon;
                    vh.followToggle.onFailure = vh.unselectedIcon;
                    vh.followToggle.source = "list";

                    // execute runs at bind time, not only on a tap; the same listener then handles
                    // taps on the icon.
                    vh.followToggle.execute();
                    vh.action.setOnClickListener(vh.followToggle);
                }
            }

            // Items whose vector name is a user list type hide the subtitle and the toggle unless
            // an action type is forced. This applies even when the toggle was just shown above.
            if (AppUtils.isUserListType(ci.getVectorName()) && ci.forceShowActionType.equals("")) {
                vh.subTitle.setVisibility(View.GONE);
                vh.action.setVisibility(View.GONE);

                // Expired entries are greyed out, lose their brand and tag, show the invalid label
                // and become unclickable. The click listener and the label are reset at the top of
                // the next bind.
                if (ci.isExpired()) {
                    vh.mainTitle.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    vh.subTitle.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));

                    vh.brand.setVisibility(View.GONE);
                    vh.tag.setVisibility(View.GONE);

                    // The image load started above is cancelled before the image is cleared;
                    // otherwise it could finish later and draw over the blank thumbnail.
                    com.squareup.picasso.Picasso.get().cancelRequest(vh.thumbnail);
                    vh.thumbnail.setImageDrawable(null);
                    vh.invalidLabel.setVisibility(View.VISIBLE);
                    vh.itemView.setOnClickListener(null);
                }
            }

            // Subscript and brand stay hidden until the install is old enough. Example: 3 days
            // since install with availableDays 7 hides both; at 7 or more days they stay as set
            // above.
            if (AppUtils.getDaysSinceInstall(context) < ci.availableDays) {
                vh.subscript.setVisibility(View.GONE);
                vh.brand.setVisibility(View.GONE);
            }
        }

        else if (holder instanceof MediaCozyViewHolder) {
            // Same binding as the media branch, applied to the cozy holder's views.
            MediaCozyViewHolder vh = (MediaCozyViewHolder) holder;
            vh.itemView.setOnClickListener(clickListener);
            vh.invalidLabel.setVisibility(View.GONE);
            vh.action.setVisibility(View.GONE);

            int primaryColor = context.getResources().getColor(
                    AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
            int secondaryColor = context.getResources().getColor(
                    AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
            ContentItem ci = new ContentItem(item);

            AppUtils.setTextOrHideColored(ci.getTitle(), primaryColor, vh.mainTitle);
            AppUtils.setTextOrHideColored(ci.subTitle, secondaryColor, vh.subTitle);
            AppUtils.setTextOrHideColored(ci.getDisplayTime(context), secondaryColor, vh.time);
            AppUtils.setTextOrHide(ci.subscript, vh.subscript);
            AppUtils.setStickerTag(context, ci.getBadge(), vh.tag);
            AppUtils.setBrandIcon(context, ci.brand, ci.source, vh.brand);

            if (getItemViewType(position) == ITEM_MEDIA_PORTRAIT) {
                AppUtils.loadImage(context, ci.getThumbnailP(), vh.thumbnail, -1, null, null);
            } else {
                AppUtils.loadImage(context, ci.thumbnail, vh.thumbnail, -1, null, ci.imageGravity);
            }

            // Same toggle rules as for media cells: a channel item, an action button that is not
            // disabled or a forced action type, and a row style without "compact".
            if (AppUtils.isChannelType(ci.getType()) &&
                    (!ci.actionButton.equals("none") || !ci.forceShowActionType.equals(""))) {
                if (!data.optString("style", "compact").toLowerCase().contains("compact")) {
                    vh.action.setVisibility(View.VISIBLE);
                    if (vh.selectedIcon == null) vh.selectedIcon = new SelectedIconRunnable();
                    if (vh.unselectedIcon == null) vh.unselectedIcon = new UnselectedIconRunnable();
                    if (vh.followToggle == null) vh.followToggle = new ItemActionListener(context);

                    if (ci.isComing(context)) {
                        int padding = AppUtils.dpToPx(context, 1);
                        vh.action.setPadding(padding * 2, padding, 0, padding);
                        vh.selectedIcon.target = vh.action;
                        vh.selectedIcon.icon = GoogleMaterial.Icon.gmd_notifications;
                        vh.selectedIcon.color = context.getResources().getColor(R.color.freetv_yellow);
                        vh.unselectedIcon.target = vh.action;
                        vh.unselectedIcon.icon = GoogleMaterial.Icon.gmd_notifications_none;
                        vh.unselectedIcon.color = context.getResources().getColor(
                                AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                        vh.followToggle.actionType = 1;
                    } else {
                        int padding = AppUtils.dpToPx(context, 2);
                        vh.action.setPadding(padding * 2, padding, 0, padding);
                        vh.selectedIcon.target = vh.action;
                        vh.selectedIcon.icon = GoogleMaterial.Icon.gmd_favorite;
                        vh.selectedIcon.color = context.getResources().getColor(R.color.freetv_pink);
                        vh.unselectedIcon.target = vh.action;
                        vh.unselectedIcon.icon = GoogleMaterial.Icon.gmd_favorite_border;
                        vh.unselectedIcon.color = context.getResources().getColor(
                                AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                        vh.followToggle.actionType = 0;
                    }

                    vh.followToggle.item = item;
                    vh.followToggle.onSuccess = vh.selectedIcon;
                    vh.followToggle.onFailure = vh.unselectedIcon;
                    vh.followToggle.source = "list";

                    // As in the media branch, execute runs at bind time, before any tap.
                    vh.followToggle.execute();
                    vh.action.setOnClickListener(vh.followToggle);
                }
            }

            if (AppUtils.isUserListType(ci.getVectorName()) && ci.forceShowActionType.equals("")) {
                vh.subTitle.setVisibility(View.GONE);
                vh.action.setVisibility(View.GONE);

                // Expired user-list entries are handled as in the media branch, including
                // cancelling the image load before the image is cleared.
                if (ci.isExpired()) {
                    vh.mainTitle.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    vh.subTitle.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));

                    vh.brand.setVisibility(View.GONE);
                    vh.tag.setVisibility(View.GONE);

                    com.squareup.picasso.Picasso.get().cancelRequest(vh.thumbnail);
                    vh.thumbnail.setImageDrawable(null);
                    vh.invalidLabel.setVisibility(View.VISIBLE);
                    vh.itemView.setOnClickListener(null);
                }
            }

            // Same install-age rule as for media cells.
            if (AppUtils.getDaysSinceInstall(context) < ci.availableDays) {
                vh.subscript.setVisibility(View.GONE);
                vh.brand.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public final int getItemCount() {
        // Zero when the row has no items array, so the RecyclerView never asks for any position.
        return (items != null ? items.length() : 0);
    }

    /**
     * Applies the not-selected icon and color to target. It does nothing until the bind code has
     * set target and icon.
     */
    final class UnselectedIconRunnable implements Runnable {
        ImageView target;
        int color;
        com.mikepenz.iconics.typeface.IIcon icon;
        @Override
        public final void run() {
            if (target != null && icon != null) {
                AppUtils.applyIconState(target, icon);
                AppUtils.setIconColor(target, color);
            }
        }
    }

    /**
     * Holds the selected icon and color; the toggle receives it as its success callback.
     */
    final class SelectedIconRunnable implements Runnable {
        ImageView target;
        int color;
        com.mikepenz.iconics.typeface.IIcon icon;
        @Override
        public final void run() {
            if (target != null && icon != null) {
                AppUtils.applyIconState(target, icon);
                AppUtils.setIconColor(target, color);
            }
        }
    }

    /**
     * Holder for the empty cell used for ITEM_NONE; nothing is bound to it.
     */
    static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up the child views once per created cell; used for both vector layouts.
     */
    static final class VectorViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public ImageView thumbnail;
        public TextView title;

        public VectorViewHolder(View view) {
            super(view);
            root = (ViewGroup) view.findViewById(R.id.griditem_vector_root_cl);
            thumbnail = (ImageView) view.findViewById(R.id.griditem_vector_thumbnail_iv);
            title = (TextView) view.findViewById(R.id.griditem_vector_title_tv);
        }
    }

    /**
     * The toggle listener and the icon runnables start out null. They are created on the first
     * bind that shows the toggle.
     */
    static final class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView action;
        ImageView thumbnail;
        ImageView brand;
        TextView mainTitle;
        TextView subTitle;
        TextView subscript;
        TextView tag;
        TextView time;
        View invalidLabel;
        ItemActionListener followToggle;
        SelectedIconRunnable selectedIcon;
        UnselectedIconRunnable unselectedIcon;

        public MediaViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.griditem_media_thumbnail_iv);
            mainTitle = (TextView) view.findViewById(R.id.griditem_media_main_title_tv);
            subTitle = (TextView) view.findViewById(R.id.griditem_media_sub_title_tv);
            time = (TextView) view.findViewById(R.id.griditem_media_time_tv);
            brand = (ImageView) view.findViewById(R.id.griditem_media_brand_iv);
            tag = (TextView) view.findViewById(R.id.griditem_media_tag_tv);
            subscript = (TextView) view.findViewById(R.id.griditem_media_subscript_tv);
            action = (ImageView) view.findViewById(R.id.griditem_media_action_iv);
            invalidLabel = view.findViewById(R.id.media_invalid_tv);
        }
    }

    /**
     * Looks up the same ids as MediaViewHolder, so the cozy layout must contain each of them,
     * since the bind code calls methods on every one.
     */
    static final class MediaCozyViewHolder extends RecyclerView.ViewHolder {
        ImageView action;
        ImageView thumbnail;
        ImageView brand;
        TextView mainTitle;
        TextView subTitle;
        TextView subscript;
        TextView tag;
        TextView time;
        View invalidLabel;
        ItemActionListener followToggle;
        SelectedIconRunnable selectedIcon;
        UnselectedIconRunnable unselectedIcon;

        public MediaCozyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.griditem_media_thumbnail_iv);
            mainTitle = (TextView) view.findViewById(R.id.griditem_media_main_title_tv);
            subTitle = (TextView) view.findViewById(R.id.griditem_media_sub_title_tv);
            time = (TextView) view.findViewById(R.id.griditem_media_time_tv);
            brand = (ImageView) view.findViewById(R.id.griditem_media_brand_iv);
            tag = (TextView) view.findViewById(R.id.griditem_media_tag_tv);
            subscript = (TextView) view.findViewById(R.id.griditem_media_subscript_tv);
            action = (ImageView) view.findViewById(R.id.griditem_media_action_iv);
            invalidLabel = view.findViewById(R.id.media_invalid_tv);
        }
    }
}
