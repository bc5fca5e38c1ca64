/*
 * Renders onboarding content as a flex grid of category tiles, playable media tiles in portrait,
 * landscape or circle shape, and "more" tiles that page extra items in from the API. The
 * constructor copies the caller's items, dropping untitled categories. getItemViewType maps each
 * JSON item's type and style to a view type, onCreateViewHolder inflates and sizes the matching
 * layout, and onBindViewHolder fills it. Tapping a selectable tile flips the "selected" flag
 * inside the item's own JSON, redraws its overlay, records it in selectedItems and tells the
 * listener. A "more" tile fetches its next page and splices the returned items into the list at
 * its own position.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.SelectableListAdapter;
import live.free.tv.util.AppUtils;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnboardingGridAdapter extends SelectableListAdapter {

    /**
     * View type codes returned by getItemViewType; any item that matches no other code gets
     * TYPE_INVALID and is shown with the empty placeholder layout.
     */
    private static int TYPE_INVALID = -1;
    private static int TYPE_CATEGORY = 0;
    private static int TYPE_LANDSCAPE = 1;
    private static int TYPE_PORTRAIT = 2;
    private static int TYPE_CIRCLE = 3;
    private static int TYPE_MORE = 4;

    /**
     * Holds this adapter's own list, but the JSON objects in it are the caller's, so the
     * "selected" flags written on tap are visible to anyone holding the same objects; onMoreClick
     * also inserts and removes entries here.
     */
    List<JSONObject> items = new ArrayList<>();
    /**
     * Items in the order they were selected; deselecting removes the matching object again.
     */
    List<JSONObject> selectedItems = new ArrayList<>();
    private Context context;
    private OnboardingPage.PageListener listener;
    /**
     * Screen width read from the display info, used as the base for the portrait and landscape
     * tile sizes.
     */
    private int itemWidth;
    /**
     * Only the first portrait holder this adapter inflates gets wrapBefore, which makes the flex
     * layout start a new line before it.
     */
    private boolean firstPortrait = true;

    public OnboardingGridAdapter(Context context, List<JSONObject> items, OnboardingPage.PageListener listener) {
        this.context = context;
        this.listener = listener;
        for (int i = 0; i < items.size(); ++i) {
            JSONObject item = items.get(i);
            // An entry is dropped only when its type is "category" and its title is empty;
            // optString gives "" for a missing key, so a category with no title key is dropped
            // too.
            boolean emptyCategory = item.optString("type").equals("category");
            emptyCategory &= item.optString("title").equals("");

            if (!emptyCategory) {
                this.items.add(item);
            }
        }
        JSONObject displayInfo = AppUtils.getDisplayInfo(context);
        itemWidth = displayInfo.optInt("width");
    }

    @Override
    public int getItemViewType(int position) {
        if (position > items.size()) {
            return TYPE_INVALID;
        }

        JSONObject item = items.get(position);
        String itemType = item.optString("type");
        if (itemType.equals("category")) {
            return TYPE_CATEGORY;
        } else if (itemType.equals("more")) {
            return TYPE_MORE;
        } else if (AppUtils.isPlayableType(itemType)) {
            ContentItem contentItem = new ContentItem(item);
            String style = contentItem.style;
            String globalStyle = item.optString("style");
            if (globalStyle.equals("portrait") || style.equals("portrait")) {
                return TYPE_PORTRAIT;
            } else if (style.equals("circle")) {
                return TYPE_CIRCLE;
            }
            return TYPE_LANDSCAPE;
        }
        return TYPE_INVALID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_CATEGORY) {
            View v = inflater.inflate(R.layout.onboarding_grid_category, parent, false);
            holder = new CategoryViewHolder(v);
        } else if (viewType == TYPE_MORE) {
            View v = inflater.inflate(R.layout.onboarding_grid_more, parent, false);
            holder = new MoreViewHolder(v);
        } else if (viewType == TYPE_CIRCLE) {
            View v = inflater.inflate(R.layout.onboarding_grid_media_circle, parent, false);
            holder = new MediaViewHolder(v);
        } else if (viewType == TYPE_PORTRAIT) {
            View v = inflater.inflate(R.layout.onboarding_grid_media_portrait, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Example with a 1080 px wide screen: the portrait tile is 324 px wide and 712 px
            // tall, since 324 * 2.2 = 712.8 and the cast truncates.
            params.width = (int) (itemWidth * 0.3);
            params.height = (int) (params.width * 2.2);
            if (firstPortrait) {
                // The cast holds only when the RecyclerView uses a FlexboxLayoutManager, because
                // the inflater built these params from that parent.
                FlexboxLayoutManager.LayoutParams positionParams = (FlexboxLayoutManager.LayoutParams) params;
                positionParams.setWrapBefore(true);
                firstPortrait = false;
            }
            v.setLayoutParams(params);
            holder = new MediaSubtitleViewHolder(v);
        } else if (viewType == TYPE_LANDSCAPE) {
            View v = inflater.inflate(R.layout.onboarding_grid_media_landscape, parent, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = (int) (itemWidth * 0.45);
            // Example with a 1080 px wide screen: the landscape tile is 486 px wide and 437 px
            // tall.
            params.height = (int) (params.width * 0.9);
            v.setLayoutParams(params);
            holder = new MediaSubtitleViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_empty, parent, false);
            holder = new PlaceholderViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > items.size()) {
            return;
        }
        JSONObject item = items.get(position);
        // Captures this position's JSON object. The toggled flag is stored on the object itself,
        // so a later bind of the same item shows the same state.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = item.optBoolean("selected");
                isSelected = !isSelected;
                try {
                    item.put("selected", isSelected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                View overlayView = v.findViewById(R.id.onboarding_grid_overlay_cl);
                overlayView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

                // findViewById returns null when the clicked layout has no icon view, hence the
                // check before use.
                ImageView checkMarkIv = v.findViewById(R.id.onboarding_grid_icon_iv);
                if (checkMarkIv != null) {
                    checkMarkIv.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                }

                // Selecting reports through onItemChanged, deselecting through onItemClicked.
                if (isSelected) {
                    selectedItems.add(item);

                    if (listener != null) {
                        listener.onItemChanged(item);
                    }
                } else {
                    selectedItems.remove(item);

                    if (listener != null) {
                        listener.onItemClicked(item);
                    }
                }
            }
        };

        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

            List<Transformation> imageTransformations = new ArrayList<>();
            // The category thumbnail is drawn through a black_alpha70 color filter, which darkens
            // it under the title.
            imageTransformations.add(new jp.wasabeef.picasso.transformations.ColorFilterTransformation(context.getResources().getColor(R.color.black_alpha70)));

            if (item.optString("thumbnail").isEmpty()) {
                categoryViewHolder.iconIv.setVisibility(View.GONE);
            } else {
                AppUtils.loadImage(context, item.optString("thumbnail"), categoryViewHolder.iconIv, -1, imageTransformations, null);
            }
            categoryViewHolder.titleTv.setText(item.optString("title"));
            categoryViewHolder.overlayView.setVisibility(item.optBoolean("selected") ? View.VISIBLE : View.GONE);
            categoryViewHolder.itemView.setOnClickListener(clickListener);
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            // A "more" tile gets no selection listener; its tap goes to onMoreClick instead.
            moreViewHolder.itemView.setOnClickListener(v -> onMoreClick(item, moreViewHolder, v));
            AppUtils.tintBackground(moreViewHolder.itemView, context.getResources().getColor(R.color.freetv_blue_dark));
            moreViewHolder.titleTv.setText(item.optString("title"));
        } else if (holder instanceof MediaViewHolder) {
            // MediaSubtitleViewHolder extends MediaViewHolder, so portrait, landscape and circle
            // tiles all take this branch.
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            mediaViewHolder.overlayView.setVisibility(item.optBoolean("selected") ? View.VISIBLE : View.GONE);
            mediaViewHolder.itemView.setOnClickListener(clickListener);

            ContentItem contentItem = new ContentItem(item);

            String title = contentItem.getTitle();
            AppUtils.setTextOrHide(title, mediaViewHolder.titleTv);
            // Items without a title cannot be selected
            if (title.isEmpty()) {
                mediaViewHolder.itemView.setOnClickListener(null);
            }

            if (holder instanceof MediaSubtitleViewHolder) {
                MediaSubtitleViewHolder mediaSubtitleHolder = (MediaSubtitleViewHolder) holder;
                if ("live.free.tv".contains("_jp")) {
                    mediaSubtitleHolder.subtitleTv.setVisibility(View.GONE);
                } else {
                    AppUtils.setTextOrHide(contentItem.subTitle, mediaSubtitleHolder.subtitleTv);
                }
                // The icon shows the selected state as stored when the item is bound.
                mediaSubtitleHolder.iconIv.setVisibility(item.optBoolean("selected") ? View.VISIBLE : View.GONE);
            }

            // The thumbnail view is looked up by id in the holder and may be null, so the image
            // load is skipped in that case.
            if (mediaViewHolder.thumbnailIv != null) {
                AppUtils.loadImage(context, contentItem.getThumbnailP(), mediaViewHolder.thumbnailIv, -1, null, contentItem.imageGravity);
            }
        }
    }

    /**
     * Only a "show" value of "expand" does anything. The spinner stays visible until the callback
     * reports success or failure.
     */
    private void onMoreClick(JSONObject item, MoreViewHolder moreViewHolder, View v) {
        String show = item.optString("show");
        if (show.equals("expand")) {
            moreViewHolder.loadingPb.setVisibility(View.VISIBLE);
            ApiClient.fetchMore(context, item.optString("ref"), item.optInt("pageIndex"), new ApiCallback(context, true) {
                @Override
                public void reportSuccess(Request call, Response response, String rawResponse) {
                    super.reportSuccess(call, response, rawResponse);
                    moreViewHolder.loadingPb.setVisibility(View.GONE);
                    try {
                        JSONObject json = new JSONObject(rawResponse);
                        JSONObject more = json.getJSONObject("more");
                        // The position is looked up when the response arrives rather than when the
                        // tap happened, because earlier inserts may have moved the "more" item.
                        int position = items.indexOf(item);

                        // Drop the "more" item once the last page is loaded, otherwise advance to the next page
                        if (!more.optBoolean("hasMoreItems")) {
                            items.remove(position);
                            notifyItemRemoved(position);
                        } else {
                            item.put("pageIndex", item.optInt("pageIndex") + 1);
                        }

                        // New items go in at the old position. Example: "more" at index 5 with 3
                        // items returned. With hasMoreItems true, the items fill 5 to 7 and "more"
                        // moves to 8. With it false, "more" is removed first and the items take 5
                        // to 7.
                        List<JSONObject> moreItems = AppUtils.jsonArrayToList(more.getJSONArray("items"));
                        items.addAll(position, moreItems);
                        notifyItemRangeInserted(position, moreItems.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void reportFailure(Request call, Response response, String rawResponse, Throwable throwable) {
                    super.reportFailure(call, response, rawResponse, throwable);
                    moreViewHolder.loadingPb.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Scans all items and treats each one already flagged "selected" as if it had just been
     * tapped: it is added to selectedItems and passed to onItemChanged. Items that arrive
     * preselected thus reach the listener the same way as tapped ones.
     */
    public void notifySelectedItems() {
        for (int i = 0; i < items.size(); ++i) {
            JSONObject item = items.get(i);
            boolean isSelected = item.optBoolean("selected");
            if (isSelected) {
                selectedItems.add(item);

                if (listener != null) {
                    listener.onItemChanged(item);
                }
            }
        }
    }

    /**
     * Holder for the empty item_empty layout used with TYPE_INVALID.
     */
    static final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View v) {
            super(v);
        }
    }

    static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconIv;
        public TextView titleTv;
        public View overlayView;

        public CategoryViewHolder(View v) {
            super(v);
            this.iconIv = v.findViewById(R.id.onboarding_grid_category_iv);
            this.titleTv = v.findViewById(R.id.onboarding_grid_category_tv);
            this.overlayView = v.findViewById(R.id.onboarding_grid_overlay_cl);
        }
    }

    static final class MoreViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public ProgressBar loadingPb;

        public MoreViewHolder(View v) {
            super(v);
            this.titleTv = v.findViewById(R.id.onboarding_grid_more_title_tv);
            this.loadingPb = v.findViewById(R.id.onboarding_grid_more_loading_pb);
        }
    }

    /**
     * Not final because MediaSubtitleViewHolder extends it. Circle tiles use this base holder, so
     * they have no subtitle or icon views.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailIv;
        public TextView titleTv;
        public View overlayView;

        public MediaViewHolder(View v) {
            super(v);
            this.thumbnailIv = v.findViewById(R.id.onboarding_grid_media_thumbnail_iv);
            this.titleTv = v.findViewById(R.id.onboarding_grid_media_main_title_tv);
            this.overlayView = v.findViewById(R.id.onboarding_grid_overlay_cl);
        }
    }

    static final class MediaSubtitleViewHolder extends MediaViewHolder {
        public TextView subtitleTv;
        public ImageView iconIv;

        public MediaSubtitleViewHolder(View v) {
            super(v);
            this.subtitleTv = v.findViewById(R.id.onboarding_grid_media_sub_title_tv);
            this.iconIv = v.findViewById(R.id.onboarding_grid_icon_iv);
        }
    }
}
