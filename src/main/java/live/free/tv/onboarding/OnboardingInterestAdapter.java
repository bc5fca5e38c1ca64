/*
 * Shows onboarding interest items either as fixed-width round tiles or, when layoutType is "list",
 * as rows with a check mark, plus spacer items sized by their own JSON. Item type "interest" or
 * any channel type counts as an interest. "margin" makes a spacer, and anything else gets an empty
 * view. A tap flips the "selected" flag stored in the item's JSON, updates the overlay or check
 * mark, and records the item in selectedItems. It then calls the listener's onItemChanged on
 * select and onItemClicked on deselect. The caller's list is kept as is, not copied.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TabSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnboardingInterestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int TYPE_INVALID = -1;
    private static int TYPE_UNUSED = 0;
    private static int TYPE_INTEREST = 1;
    private static int TYPE_MARGIN = 2;
    private static int TYPE_LIST_INTEREST = 3;

    List<JSONObject> selectedItems = new ArrayList<>();
    private Context context;
    /**
     * The caller's list itself, so changes made outside show up after the caller notifies this
     * adapter.
     */
    private List<JSONObject> items;
    private String layoutType;
    private OnboardingPage.PageListener listener;
    private int itemWidth;
    /**
     * margin is 10 dp in pixels and doubleMargin twice that; the larger value is used only at the
     * two ends of the row.
     */
    private int margin, doubleMargin;

    public OnboardingInterestAdapter(Context context, List<JSONObject> items, OnboardingPage.PageListener listener, String layoutType) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.layoutType = layoutType;
        margin = AppUtils.dpToPx(context, 10);
        doubleMargin = margin * 2;
        if (AppUtils.isLargeScreen(this.context)) {
            itemWidth = AppUtils.dpToPx(this.context, 70);
        } else {
            // Fit three and a half items across the screen
            JSONObject dimensions = TabSettings.loadDeviceDimensions(this.context);
            // Worked example at density 3 with a 1080 px wide screen: margin is 30 and
            // doubleMargin 60, so the width is (1080 - 180 - 60) / 3.5 = 240 px.
            itemWidth = (int) ((dimensions.optInt("width") - margin * 6 - doubleMargin) / 3.5f);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position > items.size()) {
            return TYPE_INVALID;
        }

        JSONObject item = items.get(position);
        String itemType = item.optString("type");
        // The same item renders as a tile or as a list row depending only on the layoutType passed
        // to the constructor.
        if (itemType.equals("interest") || AppUtils.isChannelType(itemType)) {
            return layoutType.equals("list") ? TYPE_LIST_INTEREST : TYPE_INTEREST;
        } else if (itemType.equals("margin")) {
            return TYPE_MARGIN;
        }
        return TYPE_INVALID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_INTEREST) {
            View v = inflater.inflate(R.layout.onboarding_grid_interest, parent, false);
            holder = new InterestViewHolder(v);
        } else if (viewType == TYPE_LIST_INTEREST) {
            View v = inflater.inflate(R.layout.select_interest_new_list, parent, false);
            holder = new ListInterestViewHolder(v);
        } else if (viewType == TYPE_MARGIN) {
            View v = inflater.inflate(R.layout.item_empty, parent, false);
            // Spacers get their own holder class so onBindViewHolder can tell them apart from the
            // empty view used for unknown types.
            holder = new MarginViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_empty, parent, false);
            holder = new EmptyViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > items.size()) {
            return;
        }
        JSONObject item = items.get(position);

        if (holder instanceof InterestViewHolder) {
            InterestViewHolder interestViewHolder = (InterestViewHolder) holder;
            // The cast requires the parent to give MarginLayoutParams. Example with margin 30:
            // position 0 gets 60 left and 30 right, the last position gets 30 left and 60 right,
            // and a single-item list gets 60 on both sides.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) interestViewHolder.rootLayout.getLayoutParams();
            params.leftMargin = position == 0 ? doubleMargin : margin;
            params.rightMargin = position == items.size() - 1 ? doubleMargin : margin;
            params.width = itemWidth;
            interestViewHolder.rootLayout.setLayoutParams(params);

            View.OnClickListener clickListener = v -> onItemClick(item, v);
            interestViewHolder.itemView.setOnClickListener(clickListener);

            interestViewHolder.overlayLayout.setVisibility(item.optBoolean("selected") ? View.VISIBLE : View.GONE);

            // Title and thumbnail come from a nested "appearance" object when present; otherwise
            // the same keys are read from the item itself.
            JSONObject appearance = item.optJSONObject("appearance");
            if (appearance == null) {
                appearance = item;
            }

            AppUtils.setTextOrHide(appearance.optString("mainTitle"), interestViewHolder.titleTv);

            List<Transformation> imageTransformations = new ArrayList<>();
            // The interest image is cropped to a circle.
            imageTransformations.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());

            String imageUrl = appearance.optString("thumbnail");
            AppUtils.loadImage(context, imageUrl, interestViewHolder.iconIv, -1, imageTransformations, null);
        } else if (holder instanceof ListInterestViewHolder) {
            ListInterestViewHolder interestViewHolder = (ListInterestViewHolder) holder;

            View.OnClickListener clickListener = v -> onListItemClick(item, v);

            if (item.optBoolean("selected")) {
                interestViewHolder.checkMarkIv.setVisibility(View.VISIBLE);
            } else {
                interestViewHolder.checkMarkIv.setVisibility(View.GONE);
            }

            interestViewHolder.itemView.setOnClickListener(clickListener);

            JSONObject appearance = item.optJSONObject("appearance");
            if (appearance == null) {
                appearance = item;
            }
            if (appearance != null) {
                AppUtils.setTextOrHide(appearance.optString("mainTitle"), interestViewHolder.titleTv);
                String imageUrl = appearance.optString("thumbnail");
                List<Transformation> imageTransformations = new ArrayList<>();
                imageTransformations.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
                AppUtils.loadImage(context, imageUrl, interestViewHolder.thumbnailIv, -1, imageTransformations, null);
            }

            // The checkbox background must be a GradientDrawable or this cast fails. The white 2
            // px stroke and the white title color are set on every bind.
            GradientDrawable gradientDrawable = ((GradientDrawable) interestViewHolder.checkboxIv.getBackground());
            gradientDrawable.setStroke(2, context.getResources().getColor(R.color.white));
            interestViewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.white));

        } else if (holder instanceof MarginViewHolder) {
            // The size is applied straight from the item's "height" and "width" in pixels; a
            // missing key gives 0.
            holder.itemView.getLayoutParams().height = item.optInt("height");
            holder.itemView.getLayoutParams().width = item.optInt("width");
        }
    }

    /**
     * The overlay is found by id inside the clicked tile, so only that tile's view changes; other
     * bound views keep their state until rebound.
     */
    private void onItemClick(JSONObject item, View v) {
        boolean isSelected = item.optBoolean("selected");
        isSelected = !isSelected;
        try {
            item.put("selected", isSelected);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        v.findViewById(R.id.onboarding_grid_overlay_rl).setVisibility(isSelected ? View.VISIBLE : View.GONE);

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

    /**
     * Works like onItemClick, but shows or hides the row's check mark instead of an overlay. The
     * listener is called before the view is updated.
     */
    private void onListItemClick(JSONObject item, View v) {
        boolean isSelected = item.optBoolean("selected");
        isSelected = !isSelected;
        try {
            item.put("selected", isSelected);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isSelected) {
            selectedItems.add(item);
            if (listener != null) {
                listener.onItemChanged(item);
            }
            v.findViewById(R.id.select_interest_new_list_check_mark_iv).setVisibility(View.VISIBLE);
        } else {
            selectedItems.remove(item);
            if (listener != null) {
                listener.onItemClicked(item);
            }
            v.findViewById(R.id.select_interest_new_list_check_mark_iv).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for the empty view used with TYPE_INVALID and any other unknown type.
     */
    static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View v) {
            super(v);
        }
    }

    static final class MarginViewHolder extends RecyclerView.ViewHolder {
        public MarginViewHolder(View v) {
            super(v);
        }
    }

    static final class InterestViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout rootLayout;
        TextView titleTv;
        ImageView iconIv;
        ViewGroup overlayLayout;

        public InterestViewHolder(View v) {
            super(v);
            rootLayout = v.findViewById(R.id.onboarding_interest_root_cl);
            titleTv = v.findViewById(R.id.onboarding_grid_interest_tv);
            iconIv = v.findViewById(R.id.onboarding_interest_iv);
            overlayLayout = v.findViewById(R.id.onboarding_grid_overlay_rl);
        }
    }

    static final class ListInterestViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        ImageView thumbnailIv;
        ImageView checkMarkIv;
        ImageView checkboxIv;

        public ListInterestViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.select_interest_new_list_tv);
            thumbnailIv = itemView.findViewById(R.id.select_interest_new_list_thumbnail_iv);
            checkMarkIv = itemView.findViewById(R.id.select_interest_new_list_check_mark_iv);
            checkboxIv = itemView.findViewById(R.id.select_interest_new_list_checkbox_iv);
        }
    }
}
