/*
 * Renders one carousel JSON object, with its "items" array, "style" and optional "config", as
 * RecyclerView cells. The constructor settles the style and, for sized styles, measures one shared
 * cell width and height up front, reusing pixel heights kept per style in AppPrefs.
 * getItemViewType maps the style plus each item's "type" to an integer code. onCreateViewHolder
 * inflates the matching layout and tags its root with the holder, and onBindViewHolder fills that
 * holder according to its class. Item clicks go from the tag through onViewClick and onItemClick
 * into one reused ActionListener, and column cells keep built views in columnLayouts until a
 * DataChangedEvent clears them.
 */
package live.free.tv.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.typeface.IIcon;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.wasabeef.picasso.transformations.ColorFilterTransformation;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.ads.BannerAds;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.HolderClickListener;
import live.free.tv.classes.Show;
import live.free.tv.customView.Dimens;
import live.free.tv.fennetia.FenneTiaManager;
import live.free.tv.push.PushNotification;
import live.free.tv.services.events.DataChangedEvent;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RecyclerView adapter for carousel items.
 * This adapter handles various styles of carousel items, each with a unique layout.
 */
public final class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Context and data
    private Context context;
    /**
     * The carousel object itself. Binds keep reading flags from it, such as "fromChannelRef",
     * "config", "shouldShowPlayButton" and "campaign", so it is held rather than parsed once and
     * dropped.
     */
    private JSONObject data;
    /**
     * Never null once the constructor finishes: a missing or non-array "items" value becomes an
     * empty array, so getItemCount reports 0.
     */
    private JSONArray items;
    /**
     * One of allStyles once the constructor finishes; getItemViewType, measureStyle and
     * isFullWidthLarge all branch on it.
     */
    private String style;
    /**
     * Shared cell width in pixels, set by measureStyle for sized styles only. It stays 0 for
     * "columns", "banner" and "text", whose binds take widths from Dimens or set none at all.
     */
    private int itemWidth = 0;
    /**
     * Shared cell height: a cached or freshly measured pixel value, or
     * ViewGroup.LayoutParams.WRAP_CONTENT when measureStyle finds nothing to measure. It stays 0
     * for unsized styles.
     */
    int itemHeight = 0;

    // Caches and listeners
    private List<ViewGroup> columnLayouts = new ArrayList<>();
    /**
     * One entry per adapter position, filled in position order by onBindViewHolder: a parsed
     * ContentItem for view types 1 to 6 and null for every other type, so media binds reuse the
     * parse instead of rebuilding it. Nothing in this class clears it, so entries keep the data
     * seen when they were first filled.
     */
    private List<ContentItem> cachedItems = new ArrayList<>();
    /**
     * Receives onItemBound for each top-level item on every bind, and for each column sub-item
     * once each time its column view is built. Nothing in this class assigns it, so it is null
     * unless set elsewhere in the package, and every call site checks for null first.
     */
    FeedItem.ItemListener listener;
    /**
     * Bridges a tagged view click into onItemClick, which resolves the JSON entry for the
     * position.
     */
    private HolderClickListener holderClickListener;
    /**
     * The single View.OnClickListener attached to every cell's itemView in onBindViewHolder, and
     * also at creation for ad-slot cells; it delegates to onViewClick.
     */
    private View.OnClickListener clickListener;
    /**
     * Null until the first item click. It is built with the adapter's context and keeps whatever
     * item the most recent click set.
     */
    private ActionListener clickHandler;

    // Style definitions
    private List<String> allStyles = Arrays.asList("small", "medium", "large", "circle", "portrait", "columns", "banner", "text");
    /**
     * Styles whose cells share one size computed by measureStyle during construction. The other
     * three styles size their cells per bind, from Dimens, or not at all.
     */
    private List<String> sizedStyles = Arrays.asList("small", "medium", "large", "circle", "portrait");

    /**
     * Constructor for CarouselAdapter.
     *
     * @param context The context in which the adapter is used.
     * @param data    The JSON data containing the carousel items.
     */
    public CarouselAdapter(Context context, JSONObject data) {
        this.context = context;
        this.data = data;
        // Dimens must be ready before measureStyle runs below, because every sized style reads its
        // widths from Dimens.
        Dimens.init(context);
        items = this.data.optJSONArray("items");
        if (null == items) {
            items = new JSONArray();
        }
        this.style = this.data.optString("style");
        // Example: a style of "grid" or a missing style fails this check and becomes "small", so
        // the carousel still renders as a small media row.
        if (!allStyles.contains(this.style)) {
            this.style = "small";
        }
        // Measuring here, once per adapter, gives every cell of a sized carousel the same width
        // and height; binds then only copy itemWidth and itemHeight into layout params.
        if (sizedStyles.contains(this.style)) {
            measureStyle(this.style);
        }

        // Initialize click listeners
        holderClickListener = (view, holder, position) -> {
            onItemClick(view, holder, position);
        };
        clickListener = view -> {
            onViewClick(view);
        };
    }

    /**
     * Handles click events on carousel items.
     *
     * @param view     The view that was clicked.
     * @param holder   The ViewHolder of the clicked item.
     * @param position The position of the clicked item.
     */
    private void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // getAdapterPosition yields RecyclerView.NO_POSITION, which is -1, when the holder is no
        // longer tied to a position, such as during removal; such clicks are dropped.
        if (position < 0) {
            return;
        }
        JSONObject obj = items.optJSONObject(position);
        // One ActionListener is reused for the whole adapter. Its item is swapped to the
        // clicked entry before each click.
        if (null == clickHandler) {
            clickHandler = new ActionListener(context, obj);
        } else {
            clickHandler.item = obj;
        }
        clickHandler.onClick(view);
    }

    /**
     * Forwards a click on an item view to the holder click listener.
     *
     * @param view The view that was clicked.
     */
    private void onViewClick(View view) {
        // onCreateViewHolder tags every root view with its holder, so this cast recovers it. A
        // view without that tag is ignored.
        RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) view.getTag();
        if (null == vh) {
            return;
        }
        // The position is read at click time rather than at bind time, so inserts or moves after
        // binding still resolve to the current entry in items.
        int position = vh.getAdapterPosition();
        if (holderClickListener != null) {
            holderClickListener.holderClick(view, vh, position);
        }
    }

    @Override
    public final int getItemCount() {
        // Counts every entry, including ones that are not JSON objects; those get type -1 and an
        // empty cell.
        return items.length();
    }

    /**
     * Codes by style: small gives 1 for playable items and 9 for vector items; medium gives 2;
     * large gives 3, or 4 when the item has a ranking, or 5 when config.large.fullWidth is set;
     * portrait gives 6; banner gives 7 for playable or "iaa" items and 8 for "ad" items with a
     * playable or "iaa" placeholder; columns gives 10 for "column" items; circle gives 11 and text
     * gives 12. Anything else returns -1 and gets an EmptyHolder.
     */
    @Override
    public final int getItemViewType(int position) {
        if (null == items) {
            return -1;
        }
        // Entries that are not JSON objects, such as strings or numbers, fall through to -1.
        JSONObject obj = items.optJSONObject(position);
        if (null == obj) {
            return -1;
        }
        String type = obj.optString("type");
        if (style.equals("columns")) {
            if (type.equals("column")) {
                return 10;
            }
        } else if (style.equals("banner")) {
            // Banner carousels whose "campaign" equals the literal checked here are shown only
            // when AppUtils.isUsTimezone reports true. Otherwise every cell of that carousel
            // becomes an empty one.
            if (data.optString("campaign").equals("gcc2025") && !AppUtils.isUsTimezone(context)) {
                return -1;
            }
            if (AppUtils.isPlayableType(type) || type.equals("iaa")) {
                return 7;
            } else if (type.equals("ad")) {
                // For an "ad" entry the choice rests on its "placeholder" object, because that
                // placeholder is what onBindViewHolder draws when no ad view is added. An "ad"
                // without a placeholder falls through to -1.
                JSONObject placeholder = obj.optJSONObject("placeholder");
                if (null != placeholder) {
                    type = placeholder.optString("type");
                    if (AppUtils.isPlayableType(type) || type.equals("iaa")) {
                        return 8;
                    }
                }
            }
        } else if (style.equals("circle")) {
            // Circle, portrait and text styles ignore the item type, so every entry that is a JSON
            // object gets the style's code.
            return 11;
        } else if (style.equals("portrait")) {
            return 6;
        } else if (style.equals("large")) {
            if (AppUtils.isPlayableType(type)) {
                // Full width is a carousel-wide setting and is checked before the per-item
                // ranking, so a full-width carousel never uses the ranking layout.
                if (isFullWidthLarge()) {
                    return 5;
                } else {
                    // A ContentItem is parsed here only to read its ranking. An empty ranking
                    // picks the plain large layout (3); anything else picks the ranking layout
                    // (4).
                    ContentItem contentItem = new ContentItem(obj);
                    if (contentItem.ranking.equals("")) {
                        return 3;
                    } else {
                        return 4;
                    }
                }
            }
        } else if (style.equals("medium")) {
            if (AppUtils.isPlayableType(type)) {
                return 2;
            }
        } else if (style.equals("small")) {
            if (AppUtils.isPlayableType(type)) {
                return 1;
            } else if (AppUtils.isVectorType(type)) {
                return 9;
            }
        } else if (style.equals("text")) {
            return 12;
        }
        // -1 also covers non-playable items in the medium and large styles, unmatched types in
        // banner and small, and non-"column" entries in columns; all of these render as
        // item_empty.
        return -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the root layout params
        // generated by the RecyclerView. onBindViewHolder later casts these to MarginLayoutParams.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;
        if (viewType == 1) {
            View v = inflater.inflate(R.layout.carouselitem_media_small, parent, false);
            vh = new SmallHolder(v);
            // Every branch tags the root view with its holder; onViewClick depends on this tag to
            // find the position.
            v.setTag(vh);
        } else if (viewType == 2) {
            View v = inflater.inflate(R.layout.carouselitem_media_medium, parent, false);
            vh = new MediumHolder(v);
            v.setTag(vh);
        } else if (viewType == 3) {
            View v = inflater.inflate(R.layout.carouselitem_media_large, parent, false);
            vh = new LargeHolder(v);
            v.setTag(vh);
        } else if (viewType == 4) {
            View v = inflater.inflate(R.layout.carouselitem_media_large_ranking, parent, false);
            vh = new LargeRankingHolder(v);
            v.setTag(vh);
        } else if (viewType == 5) {
            View v = inflater.inflate(R.layout.carouselitem_media_large_full_width, parent, false);
            vh = new LargeFullWidthHolder(v);
            v.setTag(vh);
        } else if (viewType == 6) {
            View v = inflater.inflate(R.layout.carouselitem_media_portrait, parent, false);
            vh = new PortraitHolder(v);
            v.setTag(vh);
        } else if (viewType == 7) {
            View v = inflater.inflate(R.layout.carouselitem_iaa, parent, false);
            vh = new IaaHolder(v);
            v.setTag(vh);
        } else if (viewType == 8) {
            View v = inflater.inflate(R.layout.carouselitem_iaa_ad, parent, false);
            vh = new IaaAdHolder(v);
            v.setTag(vh);
            // Ad-slot holders get the click listener here as well as at the start of
            // onBindViewHolder.
            vh.itemView.setOnClickListener(clickListener);
        } else if (viewType == 9) {
            View v = inflater.inflate(R.layout.carouselitem_vector, parent, false);
            vh = new VectorHolder(v);
            v.setTag(vh);
        } else if (viewType == 10) {
            View v = inflater.inflate(R.layout.carouselitem_column, parent, false);
            vh = new ColumnHolder(v);
            v.setTag(vh);
        } else if (viewType == 11) {
            View v = inflater.inflate(R.layout.carouselitem_circle, parent, false);
            vh = new CircleHolder(v);
            v.setTag(vh);
        } else if (viewType == 12) {
            View v = inflater.inflate(R.layout.carouselitem_text, parent, false);
            vh = new TextHolder(v);
            v.setTag(vh);
        } else {
            // Unknown codes, mainly -1, get the empty layout, and nothing is bound into it.
            View v = inflater.inflate(R.layout.item_empty, parent, false);
            vh = new EmptyHolder(v);
            v.setTag(vh);
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (null == items) {
            return;
        }
        JSONObject item = items.optJSONObject(position);
        // Non-object entries were typed -1 and hold an EmptyHolder, so returning here leaves
        // nothing unbound.
        if (null == item) {
            return;
        }
        // cachedItems is indexed by adapter position, so every slot up to this position is filled
        // before binding. Slots for holders that do not use the cache stay null.
        for (int i = cachedItems.size(); i <= position; i++) {
            int type = getItemViewType(i);
            // Example: the first bind at position 3 with an empty cache adds slots 0 to 3. Each
            // slot holds a ContentItem when getItemViewType gives 1 to 6 and null otherwise, so
            // later cachedItems.get(position) calls line up with positions.
            cachedItems.add(type >= 1 && type <= 6 ? new ContentItem(items.optJSONObject(i)) : null);
        }
        // Every holder type gets the click listener before binding, so expired user-list items
        // can clear it later in the same bind.
        vh.itemView.setOnClickListener(clickListener);
        // Notify listener about item binding.
        if (null != listener) {
            // Called on every bind, including a rebind of the same position after scrolling, so
            // the listener may see one item several times.
            listener.onItemBound(item);
        }
        // Bind data to the appropriate holder type.
        if (vh instanceof IaaHolder) {
            IaaHolder holder = (IaaHolder) vh;
            // 2.5 is the fallback width-to-height ratio. With a screen width of 1080 it gives a
            // cell height of 432.
            double ratio = 2.5;
            try {
                // getJSONObject throws when "config" or its "banner" object is missing, and the
                // catch leaves the 2.5 default in place.
                JSONObject config = data.getJSONObject("config");
                JSONObject cellConfig = config.getJSONObject("banner");
                ratio = cellConfig.optDouble("aspectRatio", 2.5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clamp the aspect ratio between 0.5 and the screen width.
            ratio = Math.min(Math.max(ratio, 0.5), Dimens.screenWidth);
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Example: a configured ratio of 0.2 is raised to 0.5, so a 1080-pixel screen gives a
            // height of 2160 pixels, twice the width.
            int height = (int) (Dimens.screenWidth / ratio);
            mp.height = height;
            holder.itemView.setLayoutParams(mp);
            // Entries of type "iaa" load their raw "imageURL" and take their badge from
            // "appearance" when present, else from the item itself. Playable entries go through
            // ContentItem for thumbnail, image gravity and badge.
            if (item.optString("type").equals("iaa")) {
                AppUtils.loadImage(context, item.optString("imageURL"), holder.imageIv, -1, null, null);
                JSONObject appearance = item.optJSONObject("appearance");
                if (appearance != null) {
                    AppUtils.setStickerTag(context, appearance, holder.tagTv);
                } else {
                    AppUtils.setStickerTag(context, item, holder.tagTv);
                }
            } else {
                ContentItem c = new ContentItem(item);
                AppUtils.loadImage(context, c.getThumbnail(), holder.imageIv, -1, null, c.getImageGravity());
                AppUtils.setStickerTag(context, c.getBadge(), holder.tagTv);
            }
            // Visibility is set in both branches because holders are reused, and a title hidden
            // for one item must reappear for the next.
            if (!item.optString("title").equals("")) {
                AppUtils.setTextOrHide(item.optString("title"), holder.mainTitleTv);
                holder.mainTitleTv.setVisibility(View.VISIBLE);
            } else {
                holder.mainTitleTv.setVisibility(View.GONE);
            }
            if (!item.optString("subTitle").equals("")) {
                AppUtils.setTextOrHide(item.optString("subTitle"), holder.subTitleTv);
                holder.subTitleTv.setVisibility(View.VISIBLE);
            } else {
                holder.subTitleTv.setVisibility(View.GONE);
            }
            // The shadow view shows whenever either text is present and is hidden only when both
            // title and subtitle are empty.
            if (item.optString("title").equals("") && item.optString("subTitle").equals("")) {
                holder.shadowView.setVisibility(View.GONE);
            } else {
                holder.shadowView.setVisibility(View.VISIBLE);
            }
            if (!item.optString("subscript").equals("")) {
                AppUtils.setTextOrHide(item.optString("subscript"), holder.subscriptTv);
                holder.subscriptTv.setVisibility(View.VISIBLE);
            } else {
                holder.subscriptTv.setVisibility(View.GONE);
            }
            // Example: with extra.available.onDay of 3 and an install that is 1 day old, 1 < 3
            // hides the subscript even when one was set above.
            if (AppUtils.getDaysSinceInstall(context) < availableDays(item)) {
                holder.subscriptTv.setVisibility(View.GONE);
            }
            // playRl may be absent from the layout, so both branches check it for null.
            if (data.optBoolean("shouldShowPlayButton") && (null != holder.playRl)) {
                holder.playRl.setVisibility(View.VISIBLE);
            } else if (null != holder.playRl) {
                holder.playRl.setVisibility(View.GONE);
            }
        } else if (vh instanceof IaaAdHolder) {
            IaaAdHolder holder = (IaaAdHolder) vh;
            // Same ratio and height rule as the IaaHolder branch, so ad cells and playable banner
            // cells in one carousel get the same height.
            double ratio = 2.5;
            try {
                JSONObject config = data.getJSONObject("config");
                JSONObject cellConfig = config.getJSONObject("banner");
                ratio = cellConfig.optDouble("aspectRatio", 2.5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clamp the aspect ratio between 0.5 and the screen width.
            ratio = Math.min(Math.max(ratio, 0.5), Dimens.screenWidth);
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            int height = (int) (Dimens.screenWidth / ratio);
            mp.height = height;
            holder.itemView.setLayoutParams(mp);
            // Only a MainPage context can report the region through its adManager; any other
            // context counts as non-US here.
            boolean isUSUser = false;
            if (context instanceof MainPage) {
                isUSUser = ((MainPage) context).adManager.isUsUser();
            }
            if (!isUSUser) {
                // The ad request is logged only for non-US users, and only non-US users may get
                // the native view below.
                TvAnalytics.logAppRequestToShowAd(context, "banner", null);
            }
            // A native view from BannerAds is used when present. Otherwise a FenneTiaManager
            // banner may be shown, and failing that, the item's placeholder.
            View nativeView = BannerAds.getInstance().getNativeView("vectorBannerNative");
            if (nativeView != null && !isUSUser) {
                // A View can have only one parent, and the holder may be reused from another
                // position, so the container is emptied before the ad view is added.
                holder.adContainer.removeAllViews();
                holder.adContainer.addView(nativeView);
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.placeholderLayout.setVisibility(View.GONE);
            } else {
                View bannerView = null;
                double fbadp = FenneTiaManager.getInstance().getAdPlaceHolderPercentage(context);
                Random random = new Random();
                // nextInt(100) gives 0 to 99. A placeholder percentage of 30 passes for chance 0
                // to 29, about 30 binds in 100; 0 never passes, and 100 or more always passes.
                int chance = random.nextInt(100);
                if (chance < fbadp) {
                    bannerView = FenneTiaManager.getInstance().createBannerView(context);
                }
                if (bannerView != null) {
                    holder.adContainer.removeAllViews();
                    holder.adContainer.addView(bannerView);
                    holder.adContainer.setVisibility(View.VISIBLE);
                    holder.placeholderLayout.setVisibility(View.GONE);
                    // The impression event with type "banner" is logged only when the banner view
                    // was actually added.
                    Map<String, Object> params = new ArrayMap<>();
                    params.put("type", "banner");
                    TvAnalytics.logEvent(context, "fenneTiaGiftImpression", params);
                } else {
                    holder.adContainer.setVisibility(View.GONE);
                    holder.placeholderLayout.setVisibility(View.VISIBLE);
                    // getItemViewType returns 8 only for "ad" entries that have a placeholder
                    // object, so placeholder is present here.
                    JSONObject placeholder = item.optJSONObject("placeholder");
                    // An "iaa" placeholder loads its "imageURL" directly. Any other placeholder is
                    // parsed as a ContentItem for its thumbnail and gravity.
                    if (placeholder.optString("type").equals("iaa")) {
                        AppUtils.loadImage(context, placeholder.optString("imageURL"), holder.placeholderIv, -1, null, null);
                    } else {
                        ContentItem c = new ContentItem(placeholder);
                        AppUtils.loadImage(context, c.getThumbnail(), holder.placeholderIv, -1, null, c.getImageGravity());
                    }
                }
            }

        } else if (vh instanceof VectorHolder) {
            VectorHolder holder = (VectorHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Example: in a 5-item row, position 0 gets the edge margin on its left and position 4
            // on its right; every other side gets itemSpacing. A single item gets edge margins on
            // both sides.
            mp.leftMargin = (position == 0 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.rightMargin = (position == items.length() - 1 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            // Vector cells take Dimens.smallItemWidth and leave the height as inflated, unlike
            // playable small cells, which also take itemHeight.
            mp.width = Dimens.smallItemWidth;
            holder.itemView.setLayoutParams(mp);
            holder.backgroundIv.getLayoutParams().width = Dimens.smallItemWidth;
            holder.titleTv.setText(item.optString("title"));
            int color;
            String maskColor = item.optString("maskColor");
            // An empty "maskColor" falls back to black. Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            if (maskColor.equals("")) {
                color = Color.parseColor("#000000");
            } else {
                color = Color.parseColor(maskColor);
            }
            // Only the RGB channels are kept, and alpha is forced to 150 of 255, about 59 percent
            // opacity. For "#336699" the mask becomes argb(150, 0x33, 0x66, 0x99).
            color = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));
            holder.backgroundIv.setBackgroundColor(color);
            // An empty thumbnail loads the bundled default background with the same color filter.
            // The literal "none" clears the image and leaves only the tinted background color.
            String url = item.optString("thumbnail");
            List<Transformation> transformations = new ArrayList<>();
            transformations.add(new ColorFilterTransformation(color));
            if (url.equals("")) {
                AppUtils.loadResourceImage(context, R.drawable.default_category_background, holder.backgroundIv, transformations);
            } else if (url.equals("none")) {
                holder.backgroundIv.setImageDrawable(null);
            } else {
                AppUtils.loadImage(context, url, holder.backgroundIv, -1, transformations, null);
            }
        } else if (vh instanceof SmallHolder) {
            SmallHolder holder = (SmallHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            mp.leftMargin = (position == 0 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.rightMargin = (position == items.length() - 1 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            // The height from measureStyle is the height measured for the entry with the most
            // estimated text lines, so all small cells in the row line up.
            mp.width = itemWidth;
            mp.height = itemHeight;
            // Only the thumbnail width is set here; its height is left to the layout.
            holder.thumbnailIv.getLayoutParams().width = Dimens.smallItemWidth;
            // The carousel's fromChannelRef is written into the item object itself. Because items
            // hands out that same object, it is present on the JSON the shared ActionListener
            // receives when this cell is clicked.
            if (!data.optString("fromChannelRef").equals("")) {
                try {
                    item.put("fromChannelRef", data.optString("fromChannelRef"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reset on every bind, since a reused holder may still show the expired overlay from
            // an earlier user-list item.
            holder.invalidView.setVisibility(View.GONE);
            // Theme colors are resolved on every bind; expired user-list items override them
            // further down.
            int color1 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
            int color2 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
            ContentItem c = null;
            // cachedItems is filled by position at the start of onBindViewHolder, so the entry at
            // this position always belongs to this item, whatever order positions bind in.
            if (position >= cachedItems.size()) {
                c = new ContentItem(item);
                cachedItems.add(c);
            } else {
                c = cachedItems.get(position);
            }
            AppUtils.setTextOrHideColored(c.getTitle(), color1, holder.mainTitleTv);
            AppUtils.setTextOrHideColored(c.getSubTitle(), color2, holder.subTitleTv);
            AppUtils.setTextOrHideColored(c.getDisplayTime(context), color2, holder.timeTv);
            AppUtils.setTextOrHideColored(c.getViewCountText(context), color2, holder.viewCountTv);
            AppUtils.setTextOrHide(c.getSubscript(), holder.subscriptTv);
            AppUtils.setStickerTag(context, c.getBadge(), holder.tagTv);
            AppUtils.setBrandIcon(context, c.getBrand(), c.getSource(), holder.brandIv);
            // Example: time "2h" and count "1K views" become "2h" and " • 1K views". When either
            // text is empty no separator is added, and the startsWith check keeps it from being
            // added twice.
            if (holder.viewCountTv != null && holder.timeTv != null) {
                String t1 = holder.timeTv.getText().toString();
                String t2 = holder.viewCountTv.getText().toString();
                if (!t1.isEmpty() && !t2.isEmpty() && !t2.startsWith(" • ")) {
                    t2 = " • " + t2;
                }
                AppUtils.setTextOrHideColored(t2, color2, holder.viewCountTv);
            }
            // LOAD IMAGE
            AppUtils.loadImage(context, c.getThumbnail(), holder.thumbnailIv, -1, null, c.getImageGravity());
            // Push entries without a thumbnail show their category icon on a category-colored
            // background instead of an image.
            if (item.optString("type").equals("push") && null != holder.thumbnailIconIv && c.getThumbnail().equals("")) {
                // Set icon and color.
                PushNotification pn = new PushNotification(context, item);
                IIcon icon = pn.getCategoryIcon();
                AppUtils.applyIconState(holder.thumbnailIconIv, icon);
                holder.thumbnailIconIv.setVisibility(View.VISIBLE);
                holder.thumbnailIv.setBackgroundColor(pn.getCategoryColor());
            } else {
                holder.thumbnailIconIv.setVisibility(View.GONE);
                holder.thumbnailIv.setBackgroundColor(context.getResources().getColor(R.color.freetv_neutral_image));
            }
            // User-list entries never show a subtitle. Expired ones are greyed, lose subscript,
            // brand and badge, have any pending image load cancelled and their click listener
            // removed, so tapping them runs no click handler.
            if (AppUtils.isUserListType(c.getVectorName())) {
                holder.subTitleTv.setVisibility(View.GONE);
                if (c.isExpired()) {
                    holder.mainTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    holder.subTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    if (holder.timeTv != null) {
                        holder.timeTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    if (holder.viewCountTv != null) {
                        holder.viewCountTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    holder.subscriptTv.setVisibility(View.GONE);
                    holder.brandIv.setVisibility(View.GONE);
                    holder.tagTv.setVisibility(View.GONE);
                    // Cancelling first keeps a late Picasso load from filling the thumbnail after
                    // it has been cleared.
                    Picasso.get().cancelRequest(holder.thumbnailIv);
                    holder.thumbnailIv.setImageDrawable(null);
                    holder.invalidView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
            }
            // Runs after the lines above, so it overrides whatever subscript and brand they
            // showed.
            if (AppUtils.getDaysSinceInstall(context) < availableDays(item)) {
                holder.subscriptTv.setVisibility(View.GONE);
                holder.brandIv.setVisibility(View.GONE);
            }
        } else if (vh instanceof MediumHolder) {
            MediumHolder holder = (MediumHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            mp.leftMargin = (position == 0 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.rightMargin = (position == items.length() - 1 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.width = itemWidth;
            mp.height = itemHeight;
            // Medium cells use Dimens.mediumItemWidth for the thumbnail, which is the same value
            // measureStyle stored in itemWidth for the cell.
            holder.thumbnailIv.getLayoutParams().width = Dimens.mediumItemWidth;
            JSONObject vectorSettings = AppPrefs.getVectorPageSettings(context);
            try {
                // The title line limit comes from carousel.medium.titleMaxLines in the vector page
                // settings. A missing path throws and is caught, and a value of 0 or less is
                // ignored; both leave the current limit.
                int maxLines = vectorSettings.getJSONObject("carousel").getJSONObject("medium").getInt("titleMaxLines");
                if (maxLines > 0) {
                    holder.mainTitleTv.setMaxLines(maxLines);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!data.optString("fromChannelRef").equals("")) {
                try {
                    item.put("fromChannelRef", data.optString("fromChannelRef"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            holder.invalidView.setVisibility(View.GONE);
            int color1 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
            int color2 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
            int color3 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorTertiary));
            ContentItem c = null;
            if (position >= cachedItems.size()) {
                c = new ContentItem(item);
                cachedItems.add(c);
            } else {
                c = cachedItems.get(position);
            }
            AppUtils.setTextOrHideColored(c.getTitle(), color1, holder.mainTitleTv);
            AppUtils.setTextOrHideColored(c.getSubTitle(), color2, holder.subTitleTv);
            AppUtils.setTextOrHideColored(c.getDisplayTime(context), color2, holder.timeTv);
            AppUtils.setTextOrHideColored(c.getViewCountText(context), color2, holder.viewCountTv);
            AppUtils.setTextOrHide(c.getSubscript(), holder.subscriptTv);
            AppUtils.setStickerTag(context, c.getBadge(), holder.tagTv);
            AppUtils.setBrandIcon(context, c.getBrand(), c.getSource(), holder.brandIv);
            if (holder.viewCountTv != null && holder.timeTv != null) {
                String t1 = holder.timeTv.getText().toString();
                String t2 = holder.viewCountTv.getText().toString();
                if (!t1.isEmpty() && !t2.isEmpty() && !t2.startsWith(" • ")) {
                    t2 = " • " + t2;
                }
                AppUtils.setTextOrHideColored(t2, color2, holder.viewCountTv);
            }
            // LOAD IMAGE
            AppUtils.loadImage(context, c.getThumbnail(), holder.thumbnailIv, -1, null, c.getImageGravity());
            if (item.optString("type").equals("push") && null != holder.thumbnailIconIv && c.getThumbnail().equals("")) {
                // Set icon and color.
                PushNotification pn = new PushNotification(context, item);
                IIcon icon = pn.getCategoryIcon();
                AppUtils.applyIconState(holder.thumbnailIconIv, icon);
                holder.thumbnailIconIv.setVisibility(View.VISIBLE);
                holder.thumbnailIv.setBackgroundColor(pn.getCategoryColor());
            } else {
                holder.thumbnailIconIv.setVisibility(View.GONE);
                holder.thumbnailIv.setBackgroundColor(context.getResources().getColor(R.color.freetv_neutral_image));
            }
            // Hidden by default on each bind so a reused holder does not keep the action icon from
            // an earlier channel item.
            holder.actionIv.setVisibility(View.GONE);
            if (AppUtils.isChannelType(c.getType()) && !c.getActionButton().equals("none")) {
                // The two icon tasks and the ItemActionListener are created on first need and kept
                // in the holder; later binds only retarget and reconfigure them.
                if (holder.successIconTask == null) {
                    holder.successIconTask = new IconRefreshTask();
                }
                if (holder.failureIconTask == null) {
                    holder.failureIconTask = new IconUpdateTask();
                }
                if (holder.actionListener == null) {
                    holder.actionListener = new ItemActionListener(context);
                }
                holder.actionIv.setVisibility(View.VISIBLE);
                // Upcoming items get a bell and action type 1, others a heart and action type 0.
                // In both cases the success task shows the filled, colored icon and the failure
                // task shows the outline in the primary text color.
                if (c.isComing(context)) {
                    // Example: at a density where 2dp is 4 pixels, the padding is 8 on the left, 4
                    // at top and bottom, and 0 on the right. The heart branch uses 3dp instead.
                    int p = AppUtils.dpToPx(context, 2);
                    holder.actionIv.setPadding(p * 2, p, 0, p);
                    holder.successIconTask.target = holder.actionIv;
                    holder.successIconTask.icon = GoogleMaterial.Icon.gmd_notifications;
                    holder.successIconTask.tintColor = context.getResources().getColor(R.color.freetv_yellow);
                    holder.failureIconTask.target = holder.actionIv;
                    holder.failureIconTask.icon = GoogleMaterial.Icon.gmd_notifications_none;
                    holder.failureIconTask.tintColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                    holder.actionListener.setActionType(1);
                } else {
                    int p = AppUtils.dpToPx(context, 3);
                    holder.actionIv.setPadding(p * 2, p, 0, p);
                    holder.actionIv.setPadding(p * 2, p, 0, p);
                    holder.successIconTask.target = holder.actionIv;
                    holder.successIconTask.icon = GoogleMaterial.Icon.gmd_favorite;
                    holder.successIconTask.tintColor = context.getResources().getColor(R.color.freetv_pink);
                    holder.failureIconTask.target = holder.actionIv;
                    holder.failureIconTask.icon = GoogleMaterial.Icon.gmd_favorite_border;
                    holder.failureIconTask.tintColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                    holder.actionListener.setActionType(0);
                }
                // The listener is fully configured, with item, outcome tasks and source "list",
                // before execute runs and before it becomes actionIv's click listener.
                holder.actionListener.setItem(item);
                holder.actionListener.setOnSuccess(holder.successIconTask);
                holder.actionListener.setOnFailure(holder.failureIconTask);
                holder.actionListener.setSource("list");
                holder.actionListener.execute();
                holder.actionIv.setOnClickListener(holder.actionListener);
            }
            // The watch-progress bar appears only for channel items, when the carousel sets
            // shouldShowTimeProgress and the layout has the time container.
            if (AppUtils.isChannelType(item.optString("type"))) {
                if (data.optBoolean("shouldShowTimeProgress")) {
                    if (holder.timeContainerCv != null) {
                        Show s = new Show(item);
                        JSONObject lastPlayedVideo = LocalDataStore.getLastPlayedVideo(context, s.getRef());
                        // Live shows, shows whose playing order has bit 2 set, and shows with no
                        // stored last played video get no bar.
                        if (lastPlayedVideo != null && !s.isLive() && !AppUtils.isBit2Set(s.getPlayingOrder())) {
                            int watchedTime = lastPlayedVideo.optInt("lastPlayedTime");
                            int unwatchedTime = lastPlayedVideo.optInt("lastPlayedVideoDuration");
                            // Example: lastPlayedTime 300 and lastPlayedVideoDuration 1200 give
                            // weights 300 and 900, so the watched part fills a quarter of the bar.
                            // A zero in either value skips the bar.
                            if (unwatchedTime != 0 && watchedTime != 0) {
                                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.watchedProgressRl.getLayoutParams();
                                LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) holder.unwatchedProgressRl.getLayoutParams();
                                holder.timeContainerCv.setVisibility(View.VISIBLE);
                                llParams.weight = watchedTime;
                                llParams2.weight = unwatchedTime - watchedTime;
                                holder.watchedProgressRl.setLayoutParams(llParams);
                                holder.unwatchedProgressRl.setLayoutParams(llParams2);
                            }
                        }
                    }
                }
            }
            // User-list entries hide the action icon even when the channel branch above showed it.
            if (AppUtils.isUserListType(c.getVectorName())) {
                holder.subTitleTv.setVisibility(View.GONE);
                holder.actionIv.setVisibility(View.GONE);
                if (c.isExpired()) {
                    holder.mainTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    holder.subTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    if (holder.timeTv != null) {
                        holder.timeTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    if (holder.viewCountTv != null) {
                        holder.viewCountTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    holder.subscriptTv.setVisibility(View.GONE);
                    holder.brandIv.setVisibility(View.GONE);
                    holder.tagTv.setVisibility(View.GONE);
                    Picasso.get().cancelRequest(holder.thumbnailIv);
                    holder.thumbnailIv.setImageDrawable(null);
                    holder.invalidView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
            }
            if (AppUtils.getDaysSinceInstall(context) < availableDays(item)) {
                holder.subscriptTv.setVisibility(View.GONE);
                holder.brandIv.setVisibility(View.GONE);
            }
        } else if (vh instanceof PortraitHolder) {
            PortraitHolder holder = (PortraitHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            mp.leftMargin = (position == 0 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.rightMargin = (position == items.length() - 1 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.width = itemWidth;
            mp.height = itemHeight;
            // Portrait cells use Dimens.portraitItemWidth, the same value measureStyle stored in
            // itemWidth.
            holder.thumbnailIv.getLayoutParams().width = Dimens.portraitItemWidth;
            if (!data.optString("fromChannelRef").equals("")) {
                try {
                    item.put("fromChannelRef", data.optString("fromChannelRef"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            holder.invalidView.setVisibility(View.GONE);
            int color1 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
            int color2 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
            ContentItem c = null;
            if (position >= cachedItems.size()) {
                c = new ContentItem(item);
                cachedItems.add(c);
            } else {
                c = cachedItems.get(position);
            }
            AppUtils.setTextOrHideColored(c.getTitle(), color1, holder.mainTitleTv);
            AppUtils.setTextOrHideColored(c.getSubTitle(), color2, holder.subTitleTv);
            AppUtils.setTextOrHideColored(c.getDisplayTime(context), color2, holder.timeTv);
            AppUtils.setTextOrHideColored(c.getViewCountText(context), color2, holder.viewCountTv);
            AppUtils.setTextOrHide(c.getSubscript(), holder.subscriptTv);
            AppUtils.setStickerTag(context, c.getBadge(), holder.tagTv);
            AppUtils.setBrandIcon(context, c.getBrand(), c.getSource(), holder.brandIv);
            if (holder.viewCountTv != null && holder.timeTv != null) {
                String t1 = holder.timeTv.getText().toString();
                String t2 = holder.viewCountTv.getText().toString();
                if (!t1.isEmpty() && !t2.isEmpty() && !t2.startsWith(" • ")) {
                    t2 = " • " + t2;
                }
                AppUtils.setTextOrHideColored(t2, color2, holder.viewCountTv);
            }
            // LOAD IMAGE
            AppUtils.loadImage(context, c.getThumbnailP(), holder.thumbnailIv, -1, null, null);
            if (item.optString("type").equals("push") && c.getThumbnail().equals("")) {
                // Set icon and color.
                PushNotification pn = new PushNotification(context, item);
                IIcon icon = pn.getCategoryIcon();
                AppUtils.applyIconState(holder.thumbnailIconIv, icon);
                holder.thumbnailIconIv.setVisibility(View.VISIBLE);
                holder.thumbnailIv.setBackgroundColor(pn.getCategoryColor());
            } else {
                holder.thumbnailIconIv.setVisibility(View.GONE);
                holder.thumbnailIv.setBackgroundColor(context.getResources().getColor(R.color.freetv_neutral_image));
            }
            holder.actionIv.setVisibility(View.GONE);
            // The action button setup is the same as in the medium branch: a bell for upcoming
            // items, a heart otherwise.
            if (AppUtils.isChannelType(c.getType()) && !c.getActionButton().equals("none")) {
                if (holder.successIconTask == null) {
                    holder.successIconTask = new IconRefreshTask();
                }
                if (holder.failureIconTask == null) {
                    holder.failureIconTask = new IconUpdateTask();
                }
                if (holder.actionListener == null) {
                    holder.actionListener = new ItemActionListener(context);
                }
                holder.actionIv.setVisibility(View.VISIBLE);
                if (c.isComing(context)) {
                    int p = AppUtils.dpToPx(context, 2);
                    holder.actionIv.setPadding(p * 2, p, 0, p);
                    holder.successIconTask.target = holder.actionIv;
                    holder.successIconTask.icon = GoogleMaterial.Icon.gmd_notifications;
                    holder.successIconTask.tintColor = context.getResources().getColor(R.color.freetv_yellow);
                    holder.failureIconTask.target = holder.actionIv;
                    holder.failureIconTask.icon = GoogleMaterial.Icon.gmd_notifications_none;
                    holder.failureIconTask.tintColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                    holder.actionListener.setActionType(1);
                } else {
                    int p = AppUtils.dpToPx(context, 3);
                    holder.actionIv.setPadding(p * 2, p, 0, p);
                    holder.actionIv.setPadding(p * 2, p, 0, p);
                    holder.successIconTask.target = holder.actionIv;
                    holder.successIconTask.icon = GoogleMaterial.Icon.gmd_favorite;
                    holder.successIconTask.tintColor = context.getResources().getColor(R.color.freetv_pink);
                    holder.failureIconTask.target = holder.actionIv;
                    holder.failureIconTask.icon = GoogleMaterial.Icon.gmd_favorite_border;
                    holder.failureIconTask.tintColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                    holder.actionListener.setActionType(0);
                }
                holder.actionListener.setItem(item);
                holder.actionListener.setOnSuccess(holder.successIconTask);
                holder.actionListener.setOnFailure(holder.failureIconTask);
                holder.actionListener.setSource("list");
                holder.actionListener.execute();
                holder.actionIv.setOnClickListener(holder.actionListener);
            }
            if (AppUtils.isUserListType(c.getVectorName())) {
                holder.subTitleTv.setVisibility(View.GONE);
                holder.actionIv.setVisibility(View.GONE);
                if (c.isExpired()) {
                    holder.mainTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    holder.subTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    if (holder.timeTv != null) {
                        holder.timeTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    if (holder.viewCountTv != null) {
                        holder.viewCountTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    holder.subscriptTv.setVisibility(View.GONE);
                    holder.brandIv.setVisibility(View.GONE);
                    holder.tagTv.setVisibility(View.GONE);
                    Picasso.get().cancelRequest(holder.thumbnailIv);
                    holder.thumbnailIv.setImageDrawable(null);
                    holder.invalidView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
            }
            if (AppUtils.getDaysSinceInstall(context) < availableDays(item)) {
                holder.subscriptTv.setVisibility(View.GONE);
                holder.brandIv.setVisibility(View.GONE);
            }
        } else if (vh instanceof LargeHolder) {
            LargeHolder holder = (LargeHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            mp.leftMargin = (position == 0 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.rightMargin = (position == items.length() - 1 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.width = itemWidth;
            mp.height = itemHeight;
            // A carousel with one entry uses Dimens.largeSingleItemWidth, otherwise
            // Dimens.largeItemWidth, matching the itemWidth that measureStyle chose.
            holder.thumbnailIv.getLayoutParams().width = items.length() == 1 ? Dimens.largeSingleItemWidth : Dimens.largeItemWidth;
            if (!data.optString("fromChannelRef").equals("")) {
                try {
                    item.put("fromChannelRef", data.optString("fromChannelRef"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            holder.invalidView.setVisibility(View.GONE);
            int color1 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
            int color2 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
            int color3 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorTertiary));
            ContentItem c = null;
            if (position >= cachedItems.size()) {
                c = new ContentItem(item);
                cachedItems.add(c);
            } else {
                c = cachedItems.get(position);
            }
            AppUtils.setTextOrHideColored(c.getTitle(), color1, holder.mainTitleTv);
            AppUtils.setTextOrHideColored(c.getSubTitle(), color2, holder.subTitleTv);
            AppUtils.setTextOrHideColored(c.getDisplayTime(context), color2, holder.timeTv);
            AppUtils.setTextOrHideColored(c.getViewCountText(context), color2, holder.viewCountTv);
            AppUtils.setTextOrHide(c.getSubscript(), holder.subscriptTv);
            AppUtils.setStickerTag(context, c.getBadge(), holder.tagTv);
            AppUtils.setBrandIcon(context, c.getBrand(), c.getSource(), holder.brandIv);
            if (holder.viewCountTv != null && holder.timeTv != null) {
                String t1 = holder.timeTv.getText().toString();
                String t2 = holder.viewCountTv.getText().toString();
                if (!t1.isEmpty() && !t2.isEmpty() && !t2.startsWith(" • ")) {
                    t2 = " • " + t2;
                }
                AppUtils.setTextOrHideColored(t2, color2, holder.viewCountTv);
            }
            // LOAD IMAGE
            AppUtils.loadImage(context, c.getThumbnail(), holder.thumbnailIv, -1, null, c.getImageGravity());
            // descriptionTv and summariesLayout may be missing from the layout, so each is used
            // only when found.
            if (null != holder.descriptionTv) {
                AppUtils.setTextOrHide(c.getDescription(), holder.descriptionTv);
            }
            if (null != holder.summariesLayout) {
                // Summary views are rebuilt on every bind; without the removeAllViews, a reused
                // holder would stack the previous item's lines.
                holder.summariesLayout.removeAllViews();
                JSONArray summaries = c.getSummaries();
                if (null != summaries) {
                    for (int i = 0; i < summaries.length(); i++) {
                        JSONObject summary = summaries.optJSONObject(i);
                        if (null != summary) {
                            TextView tv = new TextView(context);
                            tv.setText(summary.optString("text"));
                            tv.setTextSize(13);
                            tv.setTextColor(color3);
                            // Each summary line is a 13sp TextView in the tertiary color,
                            // ellipsized at the end after "maxLines" lines, 1 by default.
                            int maxLines = summary.optInt("maxLines", 1);
                            tv.setMaxLines(maxLines);
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            holder.summariesLayout.addView(tv);
                        }
                    }
                    // Any non-null summaries array, even an empty one, hides the description.
                    if (null != holder.descriptionTv) {
                        holder.descriptionTv.setVisibility(View.GONE);
                    }
                }
            }
            if (item.optString("type").equals("push") && null != holder.thumbnailIconIv && c.getThumbnail().equals("")) {
                // Set icon and color.
                PushNotification pn = new PushNotification(context, item);
                IIcon icon = pn.getCategoryIcon();
                AppUtils.applyIconState(holder.thumbnailIconIv, icon);
                holder.thumbnailIconIv.setVisibility(View.VISIBLE);
                holder.thumbnailIv.setBackgroundColor(pn.getCategoryColor());
            } else {
                holder.thumbnailIconIv.setVisibility(View.GONE);
                holder.thumbnailIv.setBackgroundColor(context.getResources().getColor(R.color.freetv_neutral_image));
            }
            // actionIv is optional in the large layout. When it is present, it follows the same
            // bell-or-heart setup as the medium branch.
            if (null != holder.actionIv) {
                holder.actionIv.setVisibility(View.GONE);
                if (AppUtils.isChannelType(c.getType()) && !c.getActionButton().equals("none")) {
                    if (holder.successIconTask == null) {
                        holder.successIconTask = new IconRefreshTask();
                    }
                    if (holder.failureIconTask == null) {
                        holder.failureIconTask = new IconUpdateTask();
                    }
                    if (holder.actionListener == null) {
                        holder.actionListener = new ItemActionListener(context);
                    }
                    holder.actionIv.setVisibility(View.VISIBLE);
                    if (c.isComing(context)) {
                        int p = AppUtils.dpToPx(context, 2);
                        holder.actionIv.setPadding(p * 2, p, 0, p);
                        holder.successIconTask.target = holder.actionIv;
                        holder.successIconTask.icon = GoogleMaterial.Icon.gmd_notifications;
                        holder.successIconTask.tintColor = context.getResources().getColor(R.color.freetv_yellow);
                        holder.failureIconTask.target = holder.actionIv;
                        holder.failureIconTask.icon = GoogleMaterial.Icon.gmd_notifications_none;
                        holder.failureIconTask.tintColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                        holder.actionListener.setActionType(1);
                    } else {
                        int p = AppUtils.dpToPx(context, 3);
                        holder.actionIv.setPadding(p * 2, p, 0, p);
                        holder.actionIv.setPadding(p * 2, p, 0, p);
                        holder.successIconTask.target = holder.actionIv;
                        holder.successIconTask.icon = GoogleMaterial.Icon.gmd_favorite;
                        holder.successIconTask.tintColor = context.getResources().getColor(R.color.freetv_pink);
                        holder.failureIconTask.target = holder.actionIv;
                        holder.failureIconTask.icon = GoogleMaterial.Icon.gmd_favorite_border;
                        holder.failureIconTask.tintColor = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
                        holder.actionListener.setActionType(0);
                    }
                    holder.actionListener.setItem(item);
                    holder.actionListener.setOnSuccess(holder.successIconTask);
                    holder.actionListener.setOnFailure(holder.failureIconTask);
                    holder.actionListener.setSource("list");
                    holder.actionListener.execute();
                    holder.actionIv.setOnClickListener(holder.actionListener);
                }
            }
            // Gravity is set only when the carousel has a "config" object; without one, the titles
            // keep the gravity the reused holder already had.
            JSONObject cellConfig = data.optJSONObject("config");
            if (null != cellConfig) {
                boolean shouldCenter = cellConfig.optBoolean("shouldCenterTitle");
                if (shouldCenter) {
                    holder.mainTitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
                    holder.subTitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    holder.mainTitleTv.setGravity(Gravity.LEFT);
                    holder.subTitleTv.setGravity(Gravity.LEFT);
                }
            }
            if (AppUtils.isUserListType(c.getVectorName())) {
                holder.subTitleTv.setVisibility(View.GONE);
                if (null != holder.actionIv) {
                    holder.actionIv.setVisibility(View.GONE);
                }
                if (c.isExpired()) {
                    holder.mainTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    holder.subTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    if (holder.timeTv != null) {
                        holder.timeTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    if (holder.viewCountTv != null) {
                        holder.viewCountTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    holder.subscriptTv.setVisibility(View.GONE);
                    holder.brandIv.setVisibility(View.GONE);
                    holder.tagTv.setVisibility(View.GONE);
                    Picasso.get().cancelRequest(holder.thumbnailIv);
                    holder.thumbnailIv.setImageDrawable(null);
                    holder.invalidView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
            }
            if (AppUtils.getDaysSinceInstall(context) < availableDays(item)) {
                holder.subscriptTv.setVisibility(View.GONE);
                holder.brandIv.setVisibility(View.GONE);
            }
        } else if (vh instanceof LargeRankingHolder) {
            LargeRankingHolder holder = (LargeRankingHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            mp.leftMargin = (position == 0 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.rightMargin = (position == items.length() - 1 ? Dimens.itemEdgeMargin : Dimens.itemSpacing);
            mp.width = itemWidth;
            mp.height = itemHeight;
            holder.thumbnailIv.getLayoutParams().width = items.length() == 1 ? Dimens.largeSingleItemWidth : Dimens.largeItemWidth;
            if (!data.optString("fromChannelRef").equals("")) {
                try {
                    item.put("fromChannelRef", data.optString("fromChannelRef"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            holder.invalidView.setVisibility(View.GONE);
            int color1 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
            int color2 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
            int color3 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorTertiary));
            ContentItem c = null;
            if (position >= cachedItems.size()) {
                c = new ContentItem(item);
                cachedItems.add(c);
            } else {
                c = cachedItems.get(position);
            }
            AppUtils.setTextOrHideColored(c.getTitle(), color1, holder.mainTitleTv);
            AppUtils.setTextOrHideColored(c.getSubTitle(), color2, holder.subTitleTv);
            AppUtils.setTextOrHideColored(c.getDisplayTime(context), color2, holder.timeTv);
            AppUtils.setTextOrHideColored(c.getViewCountText(context), color2, holder.viewCountTv);
            AppUtils.setTextOrHide(c.getSubscript(), holder.subscriptTv);
            AppUtils.setStickerTag(context, c.getBadge(), holder.tagTv);
            AppUtils.setBrandIcon(context, c.getBrand(), c.getSource(), holder.brandIv);
            if (holder.viewCountTv != null && holder.timeTv != null) {
                String t1 = holder.timeTv.getText().toString();
                String t2 = holder.viewCountTv.getText().toString();
                if (!t1.isEmpty() && !t2.isEmpty() && !t2.startsWith(" • ")) {
                    t2 = " • " + t2;
                }
                AppUtils.setTextOrHideColored(t2, color2, holder.viewCountTv);
            }
            // LOAD IMAGE
            AppUtils.loadImage(context, c.getThumbnail(), holder.thumbnailIv, -1, null, c.getImageGravity());
            // The ranking text comes from ContentItem.getRanking; getItemViewType sent this item
            // here because its ranking field was not empty.
            if (null != holder.rankingTv) {
                AppUtils.setTextOrHide(c.getRanking(), holder.rankingTv);
            }
            if (null != holder.descriptionTv) {
                AppUtils.setTextOrHide(c.getDescription(), holder.descriptionTv);
            }
            if (null != holder.summariesLayout) {
                holder.summariesLayout.removeAllViews();
                JSONArray summaries = c.getSummaries();
                if (null != summaries) {
                    for (int i = 0; i < summaries.length(); i++) {
                        JSONObject summary = summaries.optJSONObject(i);
                        if (null != summary) {
                            TextView tv = new TextView(context);
                            tv.setText(summary.optString("text"));
                            tv.setTextSize(13);
                            tv.setTextColor(color3);
                            int maxLines = summary.optInt("maxLines", 1);
                            tv.setMaxLines(maxLines);
                            tv.setEllipsize(TextUtils.TruncateAt.END);
                            holder.summariesLayout.addView(tv);
                        }
                    }
                    if (null != holder.descriptionTv) {
                        holder.descriptionTv.setVisibility(View.GONE);
                    }
                }
            }
            // The neutral background is applied on every bind; this branch has no push icon
            // handling.
            holder.thumbnailIv.setBackgroundColor(context.getResources().getColor(R.color.freetv_neutral_image));
            JSONObject cellConfig = data.optJSONObject("config");
            if (null != cellConfig) {
                boolean shouldCenter = cellConfig.optBoolean("shouldCenterTitle");
                if (shouldCenter) {
                    holder.mainTitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
                    holder.subTitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    holder.mainTitleTv.setGravity(Gravity.LEFT);
                    holder.subTitleTv.setGravity(Gravity.LEFT);
                }
                // An item is bookmarkable when it is a channel type or carries a "favoriteInfo"
                // object. The favorite and share rows appear only when it is bookmarkable and
                // config.shouldShowActionButton is true; otherwise both are hidden.
                String type = item.optString("type");
                JSONObject favoriteInfo = item.optJSONObject("favoriteInfo");
                boolean isBookmarkable = AppUtils.isChannelType(type) || (null != favoriteInfo);
                if (!isBookmarkable || !cellConfig.optBoolean("shouldShowActionButton", false)) {
                    if (null != holder.bottomActionRl) {
                        holder.bottomActionRl.setVisibility(View.GONE);
                    }
                    if (null != holder.bottomShareRl) {
                        holder.bottomShareRl.setVisibility(View.GONE);
                    }
                } else {
                    // Channel items are wrapped as a Show from their own JSON; other items use
                    // their favoriteInfo object.
                    Show favoriteItem;
                    if (AppUtils.isChannelType(type)) {
                        favoriteItem = new Show(c.getJson());
                    } else {
                        favoriteItem = new Show(favoriteInfo);
                    }
                    if (null != holder.bottomActionRl) {
                        holder.bottomActionRl.setVisibility(View.VISIBLE);
                        int padding = AppUtils.dpToPx(context, 3);
                        holder.bottomActionButtonIv.setPadding(padding * 2, padding, 0, padding);
                        // The two runnables repaint the button: onWhite through
                        // markRankingFavorited and onBlack through markRankingUnfavorited.
                        // AppUtils.bindFavoriteToggle receives both along with the Show and the
                        // source "list".
                        Runnable onWhite = () -> markRankingFavorited(holder);
                        Runnable onBlack = () -> markRankingUnfavorited(holder);
                        AppUtils.bindFavoriteToggle(context, favoriteItem, holder.bottomActionRl, onWhite, onBlack, "list");
                    }
                    if (null != holder.bottomShareRl) {
                        holder.bottomShareRl.setVisibility(View.VISIBLE);
                        // The share completion logs the share with source "carousel"; the click
                        // binding itself receives the Show's id, title and subTitle.
                        Runnable completion = () -> logRankingItemShare(favoriteItem);
                        AppUtils.bindTrackedClick(context, favoriteItem.id, null, favoriteItem.getTitle(), favoriteItem.subTitle, holder.bottomShareRl, null, completion);
                    }
                }
            }
            if (data.optBoolean("shouldShowPlayButton") && (null != holder.playIv)) {
                holder.playIv.setVisibility(View.VISIBLE);
            } else if (null != holder.playIv) {
                holder.playIv.setVisibility(View.GONE);
            }
            if (AppUtils.isUserListType(c.getVectorName())) {
                holder.subTitleTv.setVisibility(View.GONE);
                if (c.isExpired()) {
                    holder.mainTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    holder.subTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    if (holder.timeTv != null) {
                        holder.timeTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    if (holder.viewCountTv != null) {
                        holder.viewCountTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    holder.subscriptTv.setVisibility(View.GONE);
                    holder.brandIv.setVisibility(View.GONE);
                    holder.tagTv.setVisibility(View.GONE);
                    Picasso.get().cancelRequest(holder.thumbnailIv);
                    holder.thumbnailIv.setImageDrawable(null);
                    holder.invalidView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
            }
            if (AppUtils.getDaysSinceInstall(context) < availableDays(item)) {
                holder.subscriptTv.setVisibility(View.GONE);
                holder.brandIv.setVisibility(View.GONE);
            }
        } else if (vh instanceof LargeFullWidthHolder) {
            LargeFullWidthHolder holder = (LargeFullWidthHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // The cell spans the parent width; only its height comes from measureStyle.
            mp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mp.height = itemHeight;
            // Example: with neither hideTopMargin nor hideBottomMargin set, both margins are 8dp.
            // Setting either flag to true drops that side to 0.
            mp.bottomMargin = data.optBoolean("hideBottomMargin") ? 0 : AppUtils.dpToPx(context, 8);
            mp.topMargin = data.optBoolean("hideTopMargin") ? 0 : AppUtils.dpToPx(context, 8);
            // 16:9 thumbnail across the full screen width
            holder.thumbnailIv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: a 1080-pixel screen gives 1080 * 9 / 16 = 607 pixels, with integer division
            // dropping the .5.
            holder.thumbnailIv.getLayoutParams().height = Dimens.screenWidth * 9 / 16;
            if (!data.optString("fromChannelRef").equals("")) {
                try {
                    item.put("fromChannelRef", data.optString("fromChannelRef"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            holder.invalidView.setVisibility(View.GONE);
            int color1 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
            int color2 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorSecondary));
            int color3 = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorTertiary));
            ContentItem c = null;
            if (position >= cachedItems.size()) {
                c = new ContentItem(item);
                cachedItems.add(c);
            } else {
                c = cachedItems.get(position);
            }
            AppUtils.setTextOrHideColored(c.getTitle(), color1, holder.mainTitleTv);
            AppUtils.setTextOrHideColored(c.getSubTitle(), color2, holder.subTitleTv);
            AppUtils.setTextOrHideColored(c.getDisplayTime(context), color2, holder.timeTv);
            AppUtils.setTextOrHideColored(c.getViewCountText(context), color2, holder.viewCountTv);
            AppUtils.setTextOrHide(c.getSubscript(), holder.subscriptTv);
            AppUtils.setStickerTag(context, c.getBadge(), holder.tagTv);
            AppUtils.setBrandIcon(context, c.getBrand(), c.getSource(), holder.brandIv);
            if (holder.viewCountTv != null && holder.timeTv != null) {
                String t1 = holder.timeTv.getText().toString();
                String t2 = holder.viewCountTv.getText().toString();
                if (!t1.isEmpty() && !t2.isEmpty() && !t2.startsWith(" • ")) {
                    t2 = " • " + t2;
                }
                AppUtils.setTextOrHideColored(t2, color2, holder.viewCountTv);
            }
            // LOAD IMAGE
            if (isFullWidthLarge()) {
                // isFullWidthLarge holds for every holder of this class, since getItemViewType
                // returns 5 only when it does.
                AppUtils.loadImage(context, c.getThumbnail(), holder.thumbnailIv, -1, null, c.getImageGravity());
            }
            String type = item.optString("type");
            JSONObject cellConfig = data.optJSONObject("config");
            if (null != cellConfig) {
                // shouldShowActionButton reveals actionTv here and, together with bookmarkability,
                // the bottom favorite and share rows below.
                boolean shouldShowAction = cellConfig.optBoolean("shouldShowActionButton", false);
                if (shouldShowAction) {
                    if (null != holder.actionTv) {
                        holder.actionTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != holder.actionTv) {
                        holder.actionTv.setVisibility(View.GONE);
                    }
                }
                boolean shouldCenter = cellConfig.optBoolean("shouldCenterTitle");
                if (shouldCenter) {
                    holder.mainTitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
                    holder.subTitleTv.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    holder.mainTitleTv.setGravity(Gravity.LEFT);
                    holder.subTitleTv.setGravity(Gravity.LEFT);
                }
                JSONObject favoriteInfo = item.optJSONObject("favoriteInfo");
                boolean isBookmarkable = AppUtils.isChannelType(type) || (null != favoriteInfo);
                if (!isBookmarkable || !cellConfig.optBoolean("shouldShowActionButton", false)) {
                    if (null != holder.bottomActionRl) {
                        holder.bottomActionRl.setVisibility(View.GONE);
                    }
                    if (null != holder.bottomShareRl) {
                        holder.bottomShareRl.setVisibility(View.GONE);
                    }
                } else {
                    Show favoriteItem;
                    if (AppUtils.isChannelType(type)) {
                        favoriteItem = new Show(c.getJson());
                    } else {
                        favoriteItem = new Show(favoriteInfo);
                    }
                    if (null != holder.bottomActionRl) {
                        holder.bottomActionRl.setVisibility(View.VISIBLE);
                        int padding = AppUtils.dpToPx(context, 3);
                        holder.bottomActionButtonIv.setPadding(padding * 2, padding, 0, padding);
                        // Same favorite toggle wiring as the ranking branch, but repainting
                        // through the full-width mark methods.
                        Runnable onWhite = () -> markFullWidthFavorited(holder);
                        Runnable onBlack = () -> markFullWidthUnfavorited(holder);
                        AppUtils.bindFavoriteToggle(context, favoriteItem, holder.bottomActionRl, onWhite, onBlack, "list");
                    }
                    if (null != holder.bottomShareRl) {
                        holder.bottomShareRl.setVisibility(View.VISIBLE);
                        Runnable completion = () -> logFullWidthItemShare(favoriteItem);
                        AppUtils.bindTrackedClick(context, favoriteItem.id, null, favoriteItem.getTitle(), favoriteItem.subTitle, holder.bottomShareRl, null, completion);
                    }
                }
            }
            if (data.optBoolean("shouldShowPlayButton") && (null != holder.playIv)) {
                holder.playIv.setVisibility(View.VISIBLE);
            } else if (null != holder.playIv) {
                holder.playIv.setVisibility(View.GONE);
            }
            if (AppUtils.isUserListType(c.getVectorName())) {
                holder.subTitleTv.setVisibility(View.GONE);
                if (c.isExpired()) {
                    holder.mainTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    holder.subTitleTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    if (holder.timeTv != null) {
                        holder.timeTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    if (holder.viewCountTv != null) {
                        holder.viewCountTv.setTextColor(context.getResources().getColor(R.color.freetv_neutral_text));
                    }
                    holder.subscriptTv.setVisibility(View.GONE);
                    holder.brandIv.setVisibility(View.GONE);
                    holder.tagTv.setVisibility(View.GONE);
                    Picasso.get().cancelRequest(holder.thumbnailIv);
                    holder.thumbnailIv.setImageDrawable(null);
                    holder.invalidView.setVisibility(View.VISIBLE);
                    holder.itemView.setOnClickListener(null);
                }
            }
            if (AppUtils.getDaysSinceInstall(context) < availableDays(item)) {
                holder.subscriptTv.setVisibility(View.GONE);
                holder.brandIv.setVisibility(View.GONE);
            }
        } else if (vh instanceof ColumnHolder) {
            ColumnHolder holder = (ColumnHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Columns use Dimens column width, edge margin and spacing; the height is left to the
            // layout.
            mp.leftMargin = (position == 0 ? Dimens.columnEdgeMargin : Dimens.columnSpacing);
            mp.rightMargin = (position == items.length() - 1 ? Dimens.columnEdgeMargin : Dimens.columnSpacing);
            mp.width = Dimens.columnWidth;
            holder.itemView.setLayoutParams(mp);
            // Column views are built lazily and kept by position. Example: the first bind at
            // position 2 builds columns 0, 1 and 2 in order, reporting each of their sub-items to
            // listener once per build, and later binds of those positions reuse the stored views.
            for (int i = columnLayouts.size(); i <= position; i++) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(lp);
                try {
                    // A column without an "items" array throws here. The catch keeps the empty
                    // layout, which is still stored so list indexes stay equal to positions.
                    JSONArray subItems = items.getJSONObject(i).getJSONArray("items");
                    for (int j = 0; j < subItems.length(); j ++) {
                        JSONObject subItem = subItems.optJSONObject(j);
                        if (null != subItem) {
                            if (null != listener) {
                                listener.onItemBound(subItem);
                            }
                            addColumnItem(layout, subItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.columnLayouts.add(layout);
            }
            View layout = columnLayouts.get(position);
            // A stored layout may still sit inside a holder that showed this position earlier.
            // Since a View can have only one parent, that old parent is emptied before the layout
            // moves into this holder.
            if (null != layout.getParent()) {
                ((ViewGroup)layout.getParent()).removeAllViews();
            }
            ((ViewGroup) holder.itemView).removeAllViews();
            ((ViewGroup) holder.itemView).addView(layout);
        } else if (vh instanceof CircleHolder) {
            CircleHolder holder = (CircleHolder) vh;
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // Circle cells use their own Dimens edge margin and spacing, plus itemWidth and
            // itemHeight from the circle branch of measureStyle.
            mp.leftMargin = (position == 0 ? Dimens.circleEdgeMargin : Dimens.circleSpacing);
            mp.rightMargin = (position == items.length() - 1 ? Dimens.circleEdgeMargin : Dimens.circleSpacing);
            mp.width = itemWidth;
            mp.height = itemHeight;
            holder.itemView.setLayoutParams(mp);
            holder.thumbnailIv.getLayoutParams().width = Dimens.circleItemWidth;
            // Display fields come from "appearance" when present, else from the item itself, the
            // same fallback measureStyle uses when measuring titles.
            JSONObject appearance = item.optJSONObject("appearance");
            if (appearance == null) {
                appearance = item;
            }
            // The "interestsPage" entry is drawn as a dashed circle in the theme focus color with
            // a settings icon, instead of a loaded image.
            if (item.optString("type").equals("interestsPage")) {
                int c = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.focusColor));
                GradientDrawable dotted = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_dotted_circle);
                // The stroke is 1dp wide, with dashes of 20 pixels separated by gaps of 10.
                dotted.setStroke(AppUtils.dpToPx(context, 1), c, 20.0f, 10.0f);
                holder.thumbnailIv.setImageDrawable(dotted);
                holder.thumbnailIv.setBackground(null);
                AppUtils.setTextOrHideColored(appearance.optString("mainTitle"), c, holder.titleTv);
                AppUtils.setIconColor(holder.settingsIv, c);
                holder.settingsIv.setVisibility(View.VISIBLE);
            } else {
                List<Transformation> transformations = new ArrayList<>();
                transformations.add(new CropCircleTransformation());
                String thumbnailHQ = appearance.optString("thumbnailHQ");
                // thumbnailHQ is preferred; an empty value falls back to "thumbnail", and the
                // image is cropped to a circle.
                String url = (thumbnailHQ.isEmpty() ? appearance.optString("thumbnail") : thumbnailHQ);
                AppUtils.loadImage(context, url, holder.thumbnailIv, -1, transformations, appearance.optString("imageGravity"));
                AppUtils.setTextOrHideColored(appearance.optString("mainTitle"), context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary)), holder.titleTv);
                holder.settingsIv.setVisibility(View.GONE);
            }
        } else if (vh instanceof TextHolder) {
            TextHolder holder = (TextHolder) vh;
            JSONObject appearance = item.optJSONObject("appearance");
            if (appearance == null) {
                appearance = item;
            }
            // Text cells show only mainTitle, taken from appearance when present; no size or
            // margin is applied.
            holder.textTv.setText(appearance.optString("mainTitle"));
        }
    }

    /**
     * Marks a LargeRankingHolder as favorited.
     * @param h The holder to mark.
     */
    private void markRankingFavorited(LargeRankingHolder h) {
        // Passed to AppUtils.bindFavoriteToggle as onWhite. It shows a filled heart and the
        // favorited label, both in the pink color resource.
        int color = context.getResources().getColor(R.color.freetv_pink);
        AppUtils.applyIconState(h.bottomActionButtonIv, GoogleMaterial.Icon.gmd_favorite);
        AppUtils.setIconColor(h.bottomActionButtonIv, color);
        h.bottomActionButtonTv.setText(context.getString(R.string.favorited));
        h.bottomActionButtonTv.setTextColor(color);
    }

    /**
     * Marks a LargeRankingHolder as unfavorited.
     * @param h The holder to mark.
     */
    private void markRankingUnfavorited(LargeRankingHolder h) {
        // The onBlack counterpart: an outline heart and the favorite label in the theme's primary
        // text color, the same tint the action icons use for their failure state.
        int color = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
        AppUtils.applyIconState(h.bottomActionButtonIv, GoogleMaterial.Icon.gmd_favorite_border);
        AppUtils.setIconColor(h.bottomActionButtonIv, color);
        h.bottomActionButtonTv.setText(context.getString(R.string.favorite));
        h.bottomActionButtonTv.setTextColor(color);
    }

    /**
     * Logs a share of an item from a full-width large carousel item.
     * @param show The shared item.
     */
    private void logFullWidthItemShare(Show show) {
        // Both share loggers pass no extra data and the fixed source "carousel"; they differ only
        // in which branch binds them.
        TvAnalytics.logUserShare(context, show, null, "carousel");
    }

    /**
     * Logs a share of an item from a large ranking carousel item.
     * @param show The shared item.
     */
    private void logRankingItemShare(Show show) {
        // Bound as the share completion in the large ranking branch.
        TvAnalytics.logUserShare(context, show, null, "carousel");
    }

    /**
     * Marks a LargeFullWidthHolder as favorited.
     * @param h The holder to mark.
     */
    private void markFullWidthFavorited(LargeFullWidthHolder h) {
        // Same repaint as markRankingFavorited, applied to the full-width holder's button views.
        int color = context.getResources().getColor(R.color.freetv_pink);
        AppUtils.applyIconState(h.bottomActionButtonIv, GoogleMaterial.Icon.gmd_favorite);
        AppUtils.setIconColor(h.bottomActionButtonIv, color);
        h.bottomActionButtonTv.setText(context.getString(R.string.favorited));
        h.bottomActionButtonTv.setTextColor(color);
    }

    /**
     * Marks a LargeFullWidthHolder as unfavorited.
     * @param h The holder to mark.
     */
    private void markFullWidthUnfavorited(LargeFullWidthHolder h) {
        // Same repaint as markRankingUnfavorited, applied to the full-width holder.
        int color = context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
        AppUtils.applyIconState(h.bottomActionButtonIv, GoogleMaterial.Icon.gmd_favorite_border);
        AppUtils.setIconColor(h.bottomActionButtonIv, color);
        h.bottomActionButtonTv.setText(context.getString(R.string.favorite));
        h.bottomActionButtonTv.setTextColor(color);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Registering here and unregistering on detach ties the DataChangedEvent subscription to
        // attachment. The isRegistered check avoids EventBus's exception on duplicate registration
        // when the adapter is attached again.
        super.onAttachedToRecyclerView(recyclerView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detaching, DataChangedEvent no longer reaches this adapter, so columnLayouts keeps
        // its views until an event arrives while attached.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A utility method to get the number of available days from a JSONObject.
     * @param item The item to check.
     * @return The number of available days.
     */
    private static int availableDays(JSONObject item) {
        // Reads extra.available.onDay, the install age in days before subscript and brand may
        // show. A missing level yields 0, and optInt also gives 0 for a missing onDay, so such
        // items hide nothing as long as the install day count is not negative.
        JSONObject extra = item.optJSONObject("extra");
        if (null == extra) {
            return 0;
        }
        JSONObject available = extra.optJSONObject("available");
        if (null == available) {
            return 0;
        }
        return available.optInt("onDay");
    }

    /**
     * Checks if the carousel style is "large" and it's set to full-width.
     * @return true if it is a full-width large carousel, false otherwise.
     */
    private boolean isFullWidthLarge() {
        // Only the large style can be full width, and only when config.large.fullWidth is true; a
        // missing config or large object means false.
        if (!this.style.equals("large")) {
            return false;
        }
        JSONObject config = data.optJSONObject("config");
        if (null != config) {
            JSONObject large = config.optJSONObject("large");
            if (null != large) {
                return large.optBoolean("fullWidth");
            }
        }
        return false;
    }

    /**
     * Measures the dimensions of the carousel items based on the given style.
     * @param style The style of the carousel.
     */
    private void measureStyle(String style) {
        // Portrait, medium and small keep WRAP_CONTENT as the height when they find no playable
        // item and no cached height.
        itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (style.equals("circle")) {
            itemWidth = Dimens.circleItemWidth;
            String title = "";
            int maxLine = 0;
            for (int i = 0; i < items.length(); i ++) {
                JSONObject obj = items.optJSONObject(i);
                if (null != obj) {
                    JSONObject appearance = obj.optJSONObject("appearance");
                    if (appearance != null) {
                        obj = appearance;
                    }
                    String mainTitle = obj.optString("mainTitle");
                    // Each title's line count is its measured width at size 11 divided by the cell
                    // width, rounded up. Example: 250 pixels of text in a 100-pixel cell is 3
                    // lines. The title with the most lines is the one measured.
                    double width = AppUtils.measureTextWidth(context, mainTitle, 11);
                    int line = (int)Math.ceil(width / itemWidth);
                    if (maxLine < line) {
                        title = mainTitle;
                        maxLine = line;
                    }
                }
            }
            JSONObject cache = AppPrefs.getCarouselItemHeightCache(context);
            int height = -1;
            try {
                // Cached heights live in one JSON object per style, keyed by line count. A missing
                // "circle" object or key throws, leaving -1 and forcing a measurement.
                height = cache.getJSONObject("circle").getInt(String.valueOf(maxLine));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (height != -1) {
                itemHeight = height;
                return;
            }
            // The layout is inflated without a parent, given the cell width and the longest title,
            // then measured with measure(0, 0). That call passes MeasureSpec.UNSPECIFIED for both
            // axes, so the view reports its natural height.
            View view = LayoutInflater.from(context).inflate(R.layout.carouselitem_circle, null, false);
            ImageView thumbnail = view.findViewById(R.id.carouselitem_circle_thumbnail_iv);
            thumbnail.getLayoutParams().width = itemWidth;

            TextView titleTv = view.findViewById(R.id.carouselitem_circle_title_tv);
            AppUtils.setTextOrHide(title, titleTv);
            view.measure(0, 0);
            itemHeight = view.getMeasuredHeight();
            try {
                // The measured height is written back into the cache and saved, so a later
                // carousel with the same line count skips inflation.
                if (cache.has("circle")) {
                    cache.getJSONObject("circle").put(String.valueOf(maxLine), itemHeight);
                } else {
                    JSONObject subItem = new JSONObject();
                    subItem.put(String.valueOf(maxLine), itemHeight);
                    cache.put("circle", subItem);
                }
                AppPrefs.setCarouselItemHeightCache(context, cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (style.equals("portrait")) {
            itemWidth = Dimens.portraitItemWidth;
            ContentItem biggest = null;
            int maxLine = 0;
            int totalLine = 0;
            for (int i = 0; i < items.length(); i ++) {
                JSONObject obj = items.optJSONObject(i);
                if (null == obj) {
                    continue;
                }
                if (AppUtils.isPlayableType(obj.optString("type"))) {
                    ContentItem c = new ContentItem(obj);
                    // Title lines are measured at size 14 and capped at 2. The subtitle and the
                    // time-or-view-count line add 1 each when non-empty, while user-list items
                    // count 1 plus the title lines instead.
                    int title = (int)Math.ceil(AppUtils.measureTextWidth(context, c.getTitle(), 14) / itemWidth);
                    title = Math.min(title, 2);
                    int subTitle = c.subTitle.equals("") ? 0 : 1;
                    int displayTime = (c.getDisplayTime(context).equals("") && c.getViewCountText(context).equals("")) ? 0 : 1;
                    int sum;
                    if (AppUtils.isUserListType(c.getVectorName())) {
                        sum = 1 + title;
                    } else {
                        sum = title + subTitle + displayTime;
                    }
                    // Only a strictly larger total replaces the current tallest item, so among
                    // ties the first one wins.
                    if (totalLine < sum) {
                        maxLine = title;
                        biggest = c;
                        totalLine = sum;
                    }
                }
            }
            JSONObject cache = AppPrefs.getCarouselItemHeightCache(context);
            int height = -1;
            try {
                // The key concatenates the title lines and the remaining lines. Example: 2 title
                // lines in a total of 4 gives "2" + "2", the key "22".
                String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                height = cache.getJSONObject("portrait").getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (height != -1) {
                itemHeight = height;
                return;
            }
            // With no playable item, biggest stays null and nothing is measured or cached.
            if (null != biggest) {
                View view = LayoutInflater.from(context).inflate(R.layout.carouselitem_media_portrait, null, false);
                ImageView thumbnail = view.findViewById(R.id.carouselitem_media_thumbnail_iv);
                thumbnail.getLayoutParams().width = itemWidth;
                TextView mainTitleTv = view.findViewById(R.id.carouselitem_media_main_title_tv);
                TextView subTitleTv = view.findViewById(R.id.carouselitem_media_sub_title_tv);
                TextView timeTv = view.findViewById(R.id.carouselitem_media_time_tv);
                TextView viewCountTv = view.findViewById(R.id.carouselitem_media_view_count_tv);
                AppUtils.setTextOrHide(biggest.getTitle(), mainTitleTv);
                AppUtils.setTextOrHide(biggest.subTitle, subTitleTv);
                AppUtils.setTextOrHide(biggest.getDisplayTime(context), timeTv);
                AppUtils.setTextOrHide(biggest.getViewCountText(context), viewCountTv);
                view.measure(0, 0);
                itemHeight = view.getMeasuredHeight();
                try {
                    if (cache.has("portrait")) {
                        String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                        cache.getJSONObject("portrait").put(key, itemHeight);
                    } else {
                        JSONObject subItem = new JSONObject();
                        String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                        subItem.put(key, itemHeight);
                        cache.put("portrait", subItem);
                    }
                    AppPrefs.setCarouselItemHeightCache(context, cache);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (style.equals("large")) {
            // The large style never uses the height cache; it measures on every construction,
            // starting from the first entry.
            JSONObject biggest = items.optJSONObject(0);
            View view;
            // The full-width path measures the full-width layout at screen width, showing actionTv
            // when config asks for it, as onBindViewHolder will. config is non-null here because
            // isFullWidthLarge requires it.
            if (isFullWidthLarge()) {
                view = LayoutInflater.from(context).inflate(R.layout.carouselitem_media_large_full_width, null, false);
                ImageView thumbnail = view.findViewById(R.id.carouselitem_media_thumbnail_iv);

                JSONObject config = data.optJSONObject("config");
                boolean shouldShowAction = config.optBoolean("shouldShowActionButton", false);
                if (shouldShowAction) {
                    TextView action = view.findViewById(R.id.carouselitem_media_action_tv);
                    action.setVisibility(View.VISIBLE);
                }

                thumbnail.getLayoutParams().width = Dimens.screenWidth;
                itemWidth = Dimens.screenWidth;
            } else {
                // Otherwise the first entry's ranking picks between the plain and ranking layouts
                // to measure, at the width chosen by item count.
                ContentItem c = new ContentItem(biggest);
                if (c.ranking.equals("")) {
                    view = LayoutInflater.from(context).inflate(R.layout.carouselitem_media_large, null, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.carouselitem_media_large_ranking, null, false);
                }
                ImageView thumbnail = view.findViewById(R.id.carouselitem_media_thumbnail_iv);
                itemWidth = items.length() == 1 ? Dimens.largeSingleItemWidth : Dimens.largeItemWidth;
                thumbnail.getLayoutParams().width = itemWidth;
            }
            int maxLine = 0;
            for (int i = 0; i < items.length(); i ++) {
                JSONObject obj = items.optJSONObject(i);
                if (null == obj) {
                    continue;
                }
                if (AppUtils.isPlayableType(obj.optString("type"))) {
                    ContentItem c = new ContentItem(obj);
                    // Titles count at size 16, capped at 2 lines, plus 1 each for subtitle and
                    // time line. A summaries array adds one line per summary; otherwise the
                    // description adds its size-13 lines, capped at 4. Example: 2 + 1 + 1 plus a
                    // 6-line description capped to 4 totals 8.
                    int title = (int)Math.ceil(AppUtils.measureTextWidth(context, c.getTitle(), 16) / itemWidth);
                    int subTitle = c.subTitle.equals("") ? 0 : 1;
                    int displayTime = (c.getDisplayTime(context).equals("") && c.getViewCountText(context).equals("")) ? 0 : 1;
                    title = Math.min(title, 2);
                    int sum = title + subTitle + displayTime;
                    if (null != c.summaries) {
                        sum += c.summaries.length();
                    } else {
                        int description = (int)Math.ceil(AppUtils.measureTextWidth(context, c.description, 13) / itemWidth);
                        description = Math.min(description, 4);
                        sum += description;
                    }
                    if (maxLine < sum) {
                        biggest = obj;
                        maxLine = sum;
                    }
                }
            }
            // The tallest estimated entry is laid into the measuring view. descriptionTv and
            // summariesLl may be absent from the chosen layout, so each is filled only when found.
            TextView mainTitleTv = view.findViewById(R.id.carouselitem_media_main_title_tv);
            TextView subTitleTv = view.findViewById(R.id.carouselitem_media_sub_title_tv);
            TextView timeTv = view.findViewById(R.id.carouselitem_media_time_tv);
            TextView descriptionTv = view.findViewById(R.id.carouselitem_media_description_tv);
            LinearLayout summariesLl = view.findViewById(R.id.carouselitem_media_summaries_ll);
            ContentItem c = new ContentItem(biggest);
            AppUtils.setTextOrHide(c.getTitle(), mainTitleTv);
            AppUtils.setTextOrHide(c.subTitle, subTitleTv);
            if (null != timeTv) {
                AppUtils.setTextOrHide(c.getDisplayTime(context), timeTv);
            }
            if (null != descriptionTv) {
                AppUtils.setTextOrHide(c.description, descriptionTv);
            }
            JSONArray summaries = c.summaries;
            if (null != summariesLl && null != summaries) {
                summariesLl.removeAllViews();
                for (int i = 0; i < summaries.length(); i ++) {
                    JSONObject summary = summaries.optJSONObject(i);
                    if (null != summary) {
                        TextView tv = new TextView(context);
                        tv.setText(summary.optString("text"));
                        tv.setTextSize(13);
                        int maxLines = summary.optInt("maxLines", 1);
                        tv.setMaxLines(maxLines);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        summariesLl.addView(tv);
                    }
                }
                if (null != descriptionTv) {
                    descriptionTv.setVisibility(View.GONE);
                }
            }
            // User-list items hide the subtitle here as onBindViewHolder does, so it adds no
            // measured height.
            if (AppUtils.isUserListType(c.getVectorName())) {
                subTitleTv.setVisibility(View.GONE);
            }
            view.measure(0, 0);
            itemHeight = view.getMeasuredHeight();
        } else if (style.equals("medium")) {
            itemWidth = Dimens.mediumItemWidth;
            int maxLine = 0;
            int totalLine = 0;
            ContentItem biggest = null;
            for (int i = 0; i < items.length(); i ++) {
                JSONObject obj = items.optJSONObject(i);
                if (null == obj) {
                    continue;
                }
                if (AppUtils.isPlayableType(obj.optString("type"))) {
                    ContentItem c = new ContentItem(obj);
                    int title = (int)Math.ceil(AppUtils.measureTextWidth(context, c.getTitle(), 14) / itemWidth);
                    int subTitle = c.subTitle.equals("") ? 0 : 1;
                    // The title line limit comes from the same vector page setting that
                    // onBindViewHolder applies, with 3 when it is missing or not positive. It is
                    // re-read for each playable item.
                    JSONObject vectorSettings = AppPrefs.getVectorPageSettings(context);
                    int maxLines = 3;
                    try {
                        maxLines = vectorSettings.getJSONObject("carousel").getJSONObject("medium").getInt("titleMaxLines");
                        if (maxLines <= 0) {
                            maxLines = 3;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike small and portrait, only the display time is counted here, not the
                    // view count.
                    int displayTime = c.getDisplayTime(context).equals("") ? 0 : 1;
                    title = Math.min(title, maxLines);
                    int sum = 0;
                    if (AppUtils.isUserListType(c.getVectorName())) {
                        sum = 1 + title;
                    } else {
                        sum = subTitle + title + displayTime;
                    }
                    if (totalLine < sum) {
                        maxLine = title;
                        totalLine = sum;
                        biggest = c;
                    }
                }
            }
            JSONObject cache = AppPrefs.getCarouselItemHeightCache(context);
            int height = -1;
            try {
                String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                height = cache.getJSONObject("medium").getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (height != -1) {
                itemHeight = height;
                return;
            }
            if (null != biggest) {
                View view = LayoutInflater.from(context).inflate(R.layout.carouselitem_media_medium, null, false);
                ImageView thumbnail = view.findViewById(R.id.carouselitem_media_thumbnail_iv);
                thumbnail.getLayoutParams().width = itemWidth;
                TextView mainTitleTv = view.findViewById(R.id.carouselitem_media_main_title_tv);
                TextView subTitleTv = view.findViewById(R.id.carouselitem_media_sub_title_tv);
                TextView timeTv = view.findViewById(R.id.carouselitem_media_time_tv);
                TextView viewCountTv = view.findViewById(R.id.carouselitem_media_view_count_tv);
                AppUtils.setTextOrHide(biggest.getTitle(), mainTitleTv);
                AppUtils.setTextOrHide(biggest.subTitle, subTitleTv);
                AppUtils.setTextOrHide(biggest.getDisplayTime(context), timeTv);
                AppUtils.setTextOrHide(biggest.getViewCountText(context), viewCountTv);
                view.measure(0, 0);
                itemHeight = view.getMeasuredHeight();
                try {
                    if (cache.has("medium")) {
                        String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                        cache.getJSONObject("medium").put(key, itemHeight);
                    } else {
                        JSONObject subItem = new JSONObject();
                        String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                        subItem.put(key, itemHeight);
                        cache.put("medium", subItem);
                    }
                    AppPrefs.setCarouselItemHeightCache(context, cache);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // small
            itemWidth = Dimens.smallItemWidth;
            int maxLine = 0;
            int totalLine = 0;
            ContentItem biggest = null;
            for (int i = 0; i < items.length(); i ++) {
                JSONObject obj = items.optJSONObject(i);
                if (null == obj) {
                    continue;
                }
                if (AppUtils.isPlayableType(obj.optString("type"))) {
                    ContentItem c = new ContentItem(obj);
                    // Small cells estimate both the title at size 14 and the subtitle at size 11,
                    // each capped at 2 lines. Example: 2 title lines, 1 subtitle line and a time
                    // give a total of 4 and the cache key "22".
                    double title = AppUtils.measureTextWidth(context, c.getTitle(), 14);
                    double subTitle = AppUtils.measureTextWidth(context, c.subTitle, 11);
                    title = (int)Math.ceil(title / itemWidth);
                    title = Math.min(title, 2);
                    subTitle = (int)Math.ceil(subTitle / itemWidth);
                    subTitle = Math.min(subTitle, 2);
                    int displayTime = (c.getDisplayTime(context).equals("") && c.getViewCountText(context).equals("")) ? 0 : 1;
                    int sum = 0;
                    if (AppUtils.isUserListType(c.getVectorName())) {
                        sum = (int)title + 1;
                    } else {
                        sum = (int)title + (int)subTitle + displayTime;
                    }
                    if (totalLine < sum) {
                        maxLine = (int)title;
                        totalLine = sum;
                        biggest = c;
                    }
                }
            }
            JSONObject cache = AppPrefs.getCarouselItemHeightCache(context);
            int height = -1;
            try {
                String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                height = cache.getJSONObject("small").getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (height != -1) {
                itemHeight = height;
                return;
            }
            // Measured the same way as the other styles and stored under "small".
            if (null != biggest) {
                View view = LayoutInflater.from(context).inflate(R.layout.carouselitem_media_small, null, false);
                ImageView thumbnail = view.findViewById(R.id.carouselitem_media_thumbnail_iv);
                thumbnail.getLayoutParams().width = itemWidth;

                TextView mainTitleTv = view.findViewById(R.id.carouselitem_media_main_title_tv);
                TextView subTitleTv = view.findViewById(R.id.carouselitem_media_sub_title_tv);
                TextView timeTv = view.findViewById(R.id.carouselitem_media_time_tv);
                TextView viewCountTv = view.findViewById(R.id.carouselitem_media_view_count_tv);
                AppUtils.setTextOrHide(biggest.getTitle(), mainTitleTv);
                AppUtils.setTextOrHide(biggest.subTitle, subTitleTv);
                AppUtils.setTextOrHide(biggest.getDisplayTime(context), timeTv);
                AppUtils.setTextOrHide(biggest.getViewCountText(context), viewCountTv);
                view.measure(0, 0);
                itemHeight = view.getMeasuredHeight();
                try {
                    if (cache.has("small")) {
                        String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                        cache.getJSONObject("small").put(key, itemHeight);
                    } else {
                        JSONObject subItem = new JSONObject();
                        String key = String.valueOf(maxLine) + String.valueOf(totalLine - maxLine);
                        subItem.put(key, itemHeight);
                        cache.put("small", subItem);
                    }
                    AppPrefs.setCarouselItemHeightCache(context, cache);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds an item to a column layout.
     * @param layout The LinearLayout to add the item to.
     * @param subItem The JSONObject of the item to add.
     */
    private void addColumnItem(ViewGroup layout, JSONObject subItem) {
        // Column sub-items become one of four views: a divider, a vector tile, a media row, or an
        // empty view for any other type. Each is appended to layout in call order.
        LayoutInflater inflater = LayoutInflater.from(context);
        String type = subItem.optString("type");
        View view;
        if (type.equals("divider")) {
            view = inflater.inflate(R.layout.columnitem_divider, null);
            TextView titleTv = view.findViewById(R.id.columnitem_divider_title_tv);
            TextView moreTv = view.findViewById(R.id.columnitem_divider_more_tv);
            ImageView moreIv = view.findViewById(R.id.columnitem_divider_more_iv);
            ViewGroup moreButtonCl = view.findViewById(R.id.columnitem_divider_more_cl);
            titleTv.setText(subItem.optString("title"));
            JSONObject more = subItem.optJSONObject("more");
            if (null != more) {
                // An "internal" more link hides the arrow icon; any other type shows it. The more
                // button gets its own ActionListener built from the "more" object.
                if (more.optString("type").equals("internal")) {
                    moreIv.setVisibility(View.GONE);
                } else {
                    moreIv.setVisibility(View.VISIBLE);
                }
                moreTv.setText(more.optString("title"));
                moreButtonCl.setOnClickListener(new ActionListener(context, more));
                moreButtonCl.setVisibility(View.VISIBLE);
            } else {
                moreButtonCl.setVisibility(View.GONE);
            }
            layout.addView(view);
        } else if (AppUtils.isVectorType(type)) {
            view = inflater.inflate(R.layout.columnitem_vector, null);
            ViewGroup rootCl = view.findViewById(R.id.columnitem_vector_root_cl);
            ImageView background = view.findViewById(R.id.columnitem_vector_background_iv);
            TextView title = view.findViewById(R.id.columnitem_vector_title_tv);
            // Vector tiles and media rows each get their own ActionListener, unlike top-level
            // cells, which share one.
            rootCl.setOnClickListener(new ActionListener(context, subItem));
            title.setText(subItem.optString("title"));
            int color;
            // Mask color, alpha 150, and the empty or "none" thumbnail cases follow the same rules
            // as the VectorHolder branch of onBindViewHolder.
            String maskColor = subItem.optString("maskColor");
            if (maskColor.equals("")) {
                color = Color.parseColor("#000000");
            } else {
                color = Color.parseColor(maskColor);
            }
            color = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));
            background.setBackgroundColor(color);
            String url = subItem.optString("thumbnail");
            List<Transformation> transformations = new ArrayList<>();
            transformations.add(new ColorFilterTransformation(color));
            if (url.equals("")) {
                AppUtils.loadResourceImage(context, R.drawable.default_category_background, background, transformations);
            } else if (url.equals("none")) {
                background.setImageDrawable(null);
            } else {
                AppUtils.loadImage(context, url, background, -1, transformations, null);
            }
            layout.addView(view);
        } else if (AppUtils.isPlayableType(type)) {
            view = inflater.inflate(R.layout.columnitem_media, null);
            ImageView headerBackground = view.findViewById(R.id.columnitem_media_thumbnail_iv);
            ImageView headerIcon = view.findViewById(R.id.columnitem_media_brand_iv);
            TextView headerAction = view.findViewById(R.id.columnitem_media_tag_tv);
            TextView subscriptTv = view.findViewById(R.id.columnitem_media_subscript_tv);
            TextView mainTitleTv = view.findViewById(R.id.columnitem_media_main_title_tv);
            TextView subTitleTv = view.findViewById(R.id.columnitem_media_sub_title_tv);
            TextView timeTv = view.findViewById(R.id.columnitem_media_time_tv);
            TextView viewCountTv = view.findViewById(R.id.columnitem_media_view_count_tv);
            TextView rankingTv = view.findViewById(R.id.columnitem_media_ranking_tv);
            ContentItem c = new ContentItem(subItem);
            AppUtils.loadImage(context, c.thumbnail, headerBackground, -1, null, c.imageGravity);
            AppUtils.setBrandIcon(context, c.brand, c.source, headerIcon);
            AppUtils.setStickerTag(context, c.getBadge(), headerAction);
            AppUtils.setTextOrHide(c.subscript, subscriptTv);
            AppUtils.setTextOrHide(c.getTitle(), mainTitleTv);
            AppUtils.setTextOrHide(c.subTitle, subTitleTv);
            // Media rows show getCreatedText where carousel cells show getDisplayTime, joined to
            // the view count with the same " • " separator rule.
            AppUtils.setTextOrHide(c.getCreatedText(context), timeTv);
            AppUtils.setTextOrHide(c.getViewCountText(context), viewCountTv);
            if (null != viewCountTv && null != timeTv) {
                String t1 = timeTv.getText().toString();
                String t2 = viewCountTv.getText().toString();
                if (!t1.isEmpty() && !t2.isEmpty() && !t2.startsWith(" • ")) {
                    t2 = " • " + t2;
                }
                AppUtils.setTextOrHide(t2, viewCountTv);
            }
            view.setOnClickListener(new ActionListener(context, subItem));
            String ranking = c.ranking;
            // A non-empty ranking is shown in place of the time and view count.
            if (!ranking.equals("")) {
                rankingTv.setText(ranking);
                rankingTv.setVisibility(View.VISIBLE);
                timeTv.setVisibility(View.GONE);
                viewCountTv.setVisibility(View.GONE);
            }
            layout.addView(view);
        } else {
            view = inflater.inflate(R.layout.item_empty, null);
            layout.addView(view);
        }
    }

    /**
     * A runnable that applies an icon and tint to an image view.
     */
    final class IconRefreshTask implements Runnable {

        /**
         * onBindViewHolder sets target, tintColor and icon before handing the task to the action
         * listener as its success outcome. run does nothing while target or icon is null.
         */
        ImageView target;
        int tintColor;
        IIcon icon;

        private IconRefreshTask() {

        }

        @Override
        public final void run() {
            if (null != target && null != icon) {
                AppUtils.applyIconState(target, icon);
                AppUtils.setIconColor(target, tintColor);
            }
        }

    }

    /**
     * A runnable that applies an icon and tint to an image view.
     */
    final class IconUpdateTask implements Runnable {

        /**
         * Used as the failure outcome, with the same fields and the same null guard as
         * IconRefreshTask.
         */
        ImageView target;
        int tintColor;
        IIcon icon;

        private IconUpdateTask() {

        }

        @Override
        public final void run() {
            if (null != target && null != icon) {
                AppUtils.applyIconState(target, icon);
                AppUtils.setIconColor(target, tintColor);
            }
        }

    }

    /**
     * ViewHolder for empty items.
     */
    static final class EmptyHolder extends RecyclerView.ViewHolder {

        /**
         * Holds item_empty for -1 and unknown codes; onBindViewHolder binds nothing into it.
         */
        EmptyHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * ViewHolder for text-only carousel items.
     */
    static final class TextHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootRl;
        TextView textTv;

        TextHolder(View itemView) {
            super(itemView);
            rootRl = itemView.findViewById(R.id.carouselitem_text_rl);
            textTv = itemView.findViewById(R.id.carouselitem_text_tv);
        }

    }

    /**
     * ViewHolder for circle-style carousel items.
     */
    static final class CircleHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        ImageView thumbnailIv;
        ImageView settingsIv;

        CircleHolder(View itemView) {
            super(itemView);
            // settingsIv is shown only for the "interestsPage" entry and hidden for all others.
            titleTv = itemView.findViewById(R.id.carouselitem_circle_title_tv);
            thumbnailIv = itemView.findViewById(R.id.carouselitem_circle_thumbnail_iv);
            settingsIv = itemView.findViewById(R.id.carouselitem_circle_settings_iv);
        }

    }

    /**
     * ViewHolder for column-style carousel items.
     */
    static final class ColumnHolder extends RecyclerView.ViewHolder {

        ColumnHolder(View itemView) {
            // The root itemView is itself the ViewGroup whose single child is swapped for the
            // stored column layout on each bind.
            super(itemView);
        }

    }

    /**
     * ViewHolder for vector items.
     */
    static final class VectorHolder extends RecyclerView.ViewHolder {

        ImageView backgroundIv;
        TextView titleTv;

        VectorHolder(View itemView) {
            super(itemView);
            backgroundIv = itemView.findViewById(R.id.carouselitem_vector_background_iv);
            titleTv = itemView.findViewById(R.id.carouselitem_vector_title_tv);
        }

    }

    /**
     * ViewHolder for IAA ad items.
     */
    static final class IaaAdHolder extends RecyclerView.ViewHolder {

        ViewGroup placeholderLayout;
        ViewGroup adContainer;
        ImageView placeholderIv;

        IaaAdHolder(View itemView) {
            super(itemView);
            // placeholderLayout and adContainer are toggled so that exactly one of them is visible
            // after each bind.
            placeholderLayout = itemView.findViewById(R.id.carouselitem_iaa_ad_placeholder);
            adContainer = itemView.findViewById(R.id.carouselitem_iaa_ad_container);
            placeholderIv = itemView.findViewById(R.id.carouselitem_iaa_iv);
        }

    }

    /**
     * ViewHolder for IAA items.
     */
    static final class IaaHolder extends RecyclerView.ViewHolder {

        ImageView imageIv;
        TextView tagTv;
        TextView mainTitleTv;
        TextView subTitleTv;
        TextView subscriptTv;
        RelativeLayout playRl;
        View shadowView;

        IaaHolder(View itemView) {
            super(itemView);
            imageIv = itemView.findViewById(R.id.carouselitem_iaa_iv);
            tagTv = itemView.findViewById(R.id.carouselitem_iaa_tag_tv);
            mainTitleTv = itemView.findViewById(R.id.carouselitem_iaa_main_title_tv);
            subTitleTv = itemView.findViewById(R.id.carouselitem_iaa_sub_title_tv);
            subscriptTv = itemView.findViewById(R.id.carouselitem_iaa_subscript_tv);
            // playRl may be absent from the layout, so onBindViewHolder checks it for null before
            // use.
            playRl = itemView.findViewById(R.id.carouselitem_iaa_play_onclick_rl);
            shadowView = itemView.findViewById(R.id.carouselitem_iaa_shadow_v);
        }

    }

    /**
     * ViewHolder for full-width large items.
     */
    static final class LargeFullWidthHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailIv;
        ImageView thumbnailIconIv;
        ImageView brandIv;
        TextView subscriptTv;
        TextView mainTitleTv;
        TextView subTitleTv;
        TextView timeTv;
        TextView viewCountTv;
        TextView tagTv;
        View invalidView;
        ImageView playIv;
        TextView actionTv;
        RelativeLayout bottomActionRl;
        TextView bottomActionButtonTv;
        RelativeLayout bottomShareRl;
        ImageView bottomActionButtonIv;

        LargeFullWidthHolder(View itemView) {
            super(itemView);
            thumbnailIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_iv);
            thumbnailIconIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_icon_iv);
            brandIv = itemView.findViewById(R.id.carouselitem_media_brand_iv);
            subscriptTv = itemView.findViewById(R.id.carouselitem_media_subscript_tv);
            mainTitleTv = itemView.findViewById(R.id.carouselitem_media_main_title_tv);
            subTitleTv = itemView.findViewById(R.id.carouselitem_media_sub_title_tv);
            timeTv = itemView.findViewById(R.id.carouselitem_media_time_tv);
            viewCountTv = itemView.findViewById(R.id.carouselitem_media_view_count_tv);
            tagTv = itemView.findViewById(R.id.carouselitem_media_tag_tv);
            invalidView = itemView.findViewById(R.id.media_invalid_tv);
            playIv = itemView.findViewById(R.id.carouselitem_media_play_iv);
            actionTv = itemView.findViewById(R.id.carouselitem_media_action_tv);
            // The bottom action and share rows are shown only for bookmarkable items when
            // config.shouldShowActionButton is true.
            bottomActionRl = itemView.findViewById(R.id.carouselitem_media_bottom_action_rl);
            bottomActionButtonTv = itemView.findViewById(R.id.carouselitem_media_bottom_action_button_tv);
            bottomShareRl = itemView.findViewById(R.id.carouselitem_media_bottom_share_rl);
            bottomActionButtonIv = itemView.findViewById(R.id.carouselitem_media_bottom_action_button_iv);
        }

    }

    /**
     * ViewHolder for large ranking items.
     */
    static final class LargeRankingHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailIv;
        ImageView brandIv;
        TextView subscriptTv;
        /**
         * Holds the ranking text whose presence made getItemViewType pick this holder.
         */
        TextView rankingTv;
        TextView mainTitleTv;
        TextView subTitleTv;
        TextView timeTv;
        TextView viewCountTv;
        TextView tagTv;
        TextView descriptionTv;
        ViewGroup summariesLayout;
        View invalidView;
        ImageView playIv;
        RelativeLayout bottomActionRl;
        TextView bottomActionButtonTv;
        RelativeLayout bottomShareRl;
        ImageView bottomActionButtonIv;

        LargeRankingHolder(View itemView) {
            super(itemView);
            thumbnailIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_iv);
            brandIv = itemView.findViewById(R.id.carouselitem_media_brand_iv);
            subscriptTv = itemView.findViewById(R.id.carouselitem_media_subscript_tv);
            rankingTv = itemView.findViewById(R.id.carouselitem_media_ranking_tv);
            mainTitleTv = itemView.findViewById(R.id.carouselitem_media_main_title_tv);
            subTitleTv = itemView.findViewById(R.id.carouselitem_media_sub_title_tv);
            timeTv = itemView.findViewById(R.id.carouselitem_media_time_tv);
            viewCountTv = itemView.findViewById(R.id.carouselitem_media_view_count_tv);
            tagTv = itemView.findViewById(R.id.carouselitem_media_tag_tv);
            descriptionTv = itemView.findViewById(R.id.carouselitem_media_description_tv);
            summariesLayout = itemView.findViewById(R.id.carouselitem_media_summaries_ll);
            invalidView = itemView.findViewById(R.id.media_invalid_tv);
            playIv = itemView.findViewById(R.id.carouselitem_media_play_iv);
            bottomActionRl = itemView.findViewById(R.id.carouselitem_media_bottom_action_rl);
            bottomActionButtonTv = itemView.findViewById(R.id.carouselitem_media_bottom_action_button_tv);
            bottomShareRl = itemView.findViewById(R.id.carouselitem_media_bottom_share_rl);
            bottomActionButtonIv = itemView.findViewById(R.id.carouselitem_media_bottom_action_button_iv);
        }

    }

    /**
     * ViewHolder for large items.
     */
    static final class LargeHolder extends RecyclerView.ViewHolder {

        /**
         * The three action helpers start null. They are created on the first bind that needs the
         * action icon and then kept for the holder's life.
         */
        IconRefreshTask successIconTask;
        IconUpdateTask failureIconTask;
        ItemActionListener actionListener;
        ImageView thumbnailIv;
        ImageView thumbnailIconIv;
        ImageView brandIv;
        TextView subscriptTv;
        TextView mainTitleTv;
        TextView subTitleTv;
        TextView timeTv;
        TextView viewCountTv;
        TextView tagTv;
        TextView descriptionTv;
        ImageView actionIv;
        ViewGroup summariesLayout;
        View invalidView;

        LargeHolder(View itemView) {
            super(itemView);
            thumbnailIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_iv);
            thumbnailIconIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_icon_iv);
            brandIv = itemView.findViewById(R.id.carouselitem_media_brand_iv);
            subscriptTv = itemView.findViewById(R.id.carouselitem_media_subscript_tv);
            mainTitleTv = itemView.findViewById(R.id.carouselitem_media_main_title_tv);
            subTitleTv = itemView.findViewById(R.id.carouselitem_media_sub_title_tv);
            timeTv = itemView.findViewById(R.id.carouselitem_media_time_tv);
            viewCountTv = itemView.findViewById(R.id.carouselitem_media_view_count_tv);
            tagTv = itemView.findViewById(R.id.carouselitem_media_tag_tv);
            descriptionTv = itemView.findViewById(R.id.carouselitem_media_description_tv);
            actionIv = itemView.findViewById(R.id.carouselitem_media_action_iv);
            summariesLayout = itemView.findViewById(R.id.carouselitem_media_summaries_ll);
            invalidView = itemView.findViewById(R.id.media_invalid_tv);
        }

    }

    /**
     * ViewHolder for portrait items.
     */
    static final class PortraitHolder extends RecyclerView.ViewHolder {

        IconRefreshTask successIconTask;
        IconUpdateTask failureIconTask;
        ItemActionListener actionListener;
        ImageView thumbnailIv;
        ImageView thumbnailIconIv;
        ImageView brandIv;
        TextView subscriptTv;
        TextView mainTitleTv;
        TextView subTitleTv;
        TextView timeTv;
        TextView viewCountTv;
        TextView tagTv;
        ImageView actionIv;
        View invalidView;

        PortraitHolder(View itemView) {
            super(itemView);
            thumbnailIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_iv);
            thumbnailIconIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_icon_iv);
            brandIv = itemView.findViewById(R.id.carouselitem_media_brand_iv);
            subscriptTv = itemView.findViewById(R.id.carouselitem_media_subscript_tv);
            mainTitleTv = itemView.findViewById(R.id.carouselitem_media_main_title_tv);
            subTitleTv = itemView.findViewById(R.id.carouselitem_media_sub_title_tv);
            timeTv = itemView.findViewById(R.id.carouselitem_media_time_tv);
            viewCountTv = itemView.findViewById(R.id.carouselitem_media_view_count_tv);
            tagTv = itemView.findViewById(R.id.carouselitem_media_tag_tv);
            actionIv = itemView.findViewById(R.id.carouselitem_media_action_iv);
            invalidView = itemView.findViewById(R.id.media_invalid_tv);
        }

    }

    /**
     * ViewHolder for medium items.
     */
    static final class MediumHolder extends RecyclerView.ViewHolder {

        IconRefreshTask successIconTask;
        IconUpdateTask failureIconTask;
        ItemActionListener actionListener;
        ImageView thumbnailIv;
        ImageView thumbnailIconIv;
        ImageView brandIv;
        TextView subscriptTv;
        TextView mainTitleTv;
        TextView subTitleTv;
        TextView timeTv;
        TextView viewCountTv;
        TextView tagTv;
        ImageView actionIv;
        View invalidView;
        /**
         * Weighted children of a LinearLayout; their weights split the bar between watched and
         * unwatched time.
         */
        RelativeLayout watchedProgressRl;
        RelativeLayout unwatchedProgressRl;
        CardView timeContainerCv;

        MediumHolder(View itemView) {
            super(itemView);
            thumbnailIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_iv);
            thumbnailIconIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_icon_iv);
            brandIv = itemView.findViewById(R.id.carouselitem_media_brand_iv);
            subscriptTv = itemView.findViewById(R.id.carouselitem_media_subscript_tv);
            mainTitleTv = itemView.findViewById(R.id.carouselitem_media_main_title_tv);
            subTitleTv = itemView.findViewById(R.id.carouselitem_media_sub_title_tv);
            timeTv = itemView.findViewById(R.id.carouselitem_media_time_tv);
            viewCountTv = itemView.findViewById(R.id.carouselitem_media_view_count_tv);
            tagTv = itemView.findViewById(R.id.carouselitem_media_tag_tv);
            actionIv = itemView.findViewById(R.id.carouselitem_media_action_iv);
            invalidView = itemView.findViewById(R.id.media_invalid_tv);
            watchedProgressRl = itemView.findViewById(R.id.carouselitem_media_watched_time_progress_rl);
            unwatchedProgressRl = itemView.findViewById(R.id.carouselitem_media_unwatched_time_progress_rl);
            timeContainerCv = itemView.findViewById(R.id.carouselitem_media_time_container_cv);
        }

    }

    /**
     * ViewHolder for small items.
     */
    static final class SmallHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailIv;
        ImageView thumbnailIconIv;
        ImageView brandIv;
        TextView subscriptTv;
        TextView mainTitleTv;
        TextView subTitleTv;
        TextView timeTv;
        TextView viewCountTv;
        TextView tagTv;
        View invalidView;

        SmallHolder(View itemView) {
            super(itemView);
            thumbnailIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_iv);
            thumbnailIconIv = itemView.findViewById(R.id.carouselitem_media_thumbnail_icon_iv);
            brandIv = itemView.findViewById(R.id.carouselitem_media_brand_iv);
            subscriptTv = itemView.findViewById(R.id.carouselitem_media_subscript_tv);
            mainTitleTv = itemView.findViewById(R.id.carouselitem_media_main_title_tv);
            subTitleTv = itemView.findViewById(R.id.carouselitem_media_sub_title_tv);
            timeTv = itemView.findViewById(R.id.carouselitem_media_time_tv);
            viewCountTv = itemView.findViewById(R.id.carouselitem_media_view_count_tv);
            tagTv = itemView.findViewById(R.id.carouselitem_media_tag_tv);
            invalidView = itemView.findViewById(R.id.media_invalid_tv);
        }

    }

    /**
     * Handles data changed events from EventBus. Clears the column layouts cache.
     * @param event The DataChangedEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(DataChangedEvent event) {
        // Cleared so the next bind of each column position rebuilds its view from items; views
        // already inside holders stay until those positions are bound again. ThreadMode.MAIN
        // delivers the event on the main thread.
        columnLayouts.clear();
    }

}
