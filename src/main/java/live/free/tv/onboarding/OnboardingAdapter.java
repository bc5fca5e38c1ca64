/*
 * Binds a mixed list of JSON rows for an onboarding screen: category headers, selectable interest
 * or channel entries, fixed-size spacers, and an empty fallback row. getItemViewType picks the row
 * kind from each item's "type" field; for selectable entries, a layoutType of "list" gives list
 * rows and anything else gives grid tiles. onCreateViewHolder inflates the matching holder and
 * onBindViewHolder fills it. Selection lives in each item's own "selected" flag, so it survives
 * recycling, and is mirrored in selectedItems with every change passed to the page listener.
 */
package live.free.tv.onboarding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.SelectableListAdapter;
import live.free.tv.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnboardingAdapter extends SelectableListAdapter {
    /**
     * These are the row kinds returned by getItemViewType; any unmatched type falls to
     * TYPE_INVALID and renders as an empty row.
     */
    private static int TYPE_INVALID = -1;
    private static int TYPE_TITLE = 0;
    private static int TYPE_INTEREST = 1;
    private static int TYPE_MARGIN = 2;
    private static int TYPE_INTEREST_LIST = 3;

    private Context context;
    List<JSONObject> items;
    /**
     * Holds the items currently picked, in the order they were picked; clicks and
     * restoreSelections fill it, and this class never clears it.
     */
    List<JSONObject> selectedItems = new ArrayList<>();
    private OnboardingPage.PageListener listener;
    /**
     * Only "list" switches selectable entries to list rows. It must be non-null once an interest
     * or channel item is present, because getItemViewType calls equals on it.
     */
    private String layoutType;

    public OnboardingAdapter(Context context, List<JSONObject> items, OnboardingPage.PageListener listener,
                             String layoutType) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.layoutType = layoutType;
    }

    @Override
    public int getItemViewType(int position) {
        if (position > items.size()) return TYPE_INVALID;

        JSONObject item = items.get(position);
        // optString yields an empty string for a missing type, which matches no branch and so
        // gives TYPE_INVALID.
        String type = item.optString("type");

        if (type.equals("category")) {
            return TYPE_TITLE;

        } else if (type.equals("interest") || AppUtils.isChannelType(type)) {
            // configure layout type
            if (layoutType.equals("list")) {
                return TYPE_INTEREST_LIST;
            } else {
                return TYPE_INTEREST;
            }

        } else if (type.equals("margin")) {
            return TYPE_MARGIN;
        }

        return TYPE_INVALID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType_) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType_ == TYPE_TITLE) {
            view = inflater.inflate(R.layout.onboarding_grid_title, parent, false);
            return new OnboardingAdapter.TitleHolder(view);

        } else if (viewType_ == TYPE_INTEREST) {
            view = inflater.inflate(R.layout.onboarding_grid_interest, parent, false);
            return new OnboardingAdapter.GridInterestHolder(view);

        } else if (viewType_ == TYPE_INTEREST_LIST) {
            view = inflater.inflate(R.layout.select_interest_new_list, parent, false);
            return new OnboardingAdapter.ListInterestHolder(view);

        } else if (viewType_ == TYPE_MARGIN) {
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new OnboardingAdapter.MarginHolder(view);
        } else {
            // TYPE_INVALID and any other value reuse the empty layout with an EmptyHolder, which
            // onBindViewHolder leaves untouched.
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new OnboardingAdapter.EmptyHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        if (position > items.size()) {
            return;
        }
        JSONObject item = items.get(position);

        // Dispatch is by holder class rather than by view type, so it follows whatever
        // onCreateViewHolder built for this position.
        if (holder_ instanceof TitleHolder) {
            TitleHolder holder = (TitleHolder) holder_;

            AppUtils.setTextOrHide(item.optString("title"), holder.titleTv);
            AppUtils.setTextOrHide(item.optString("message"), holder.messageTv);
            return;

        } else if (holder_ instanceof GridInterestHolder) {
            GridInterestHolder holder = (GridInterestHolder) holder_;

            // handle clicking on a item
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle state
                    boolean newIsSelected = !item.optBoolean("selected");
                    try {
                        // Writing the flag back into the item keeps the choice across recycling,
                        // since every bind reads it again.
                        item.put("selected", newIsSelected);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // v is the clicked itemView, so this finds the same overlay that
                    // holder.overlayLayout refers to.
                    ViewGroup overlay = v.findViewById(R.id.onboarding_grid_overlay_rl);
                    overlay.setVisibility(newIsSelected ? View.VISIBLE : View.GONE);

                    // notify listener
                    if (newIsSelected) {
                        // Selecting appends the item and reports onItemChanged. Deselecting
                        // removes that same instance and reports onItemClicked.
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
            // A new listener is set on every bind, so a recycled holder always toggles the item
            // now shown at this position.
            holder.itemView.setOnClickListener(onClickListener);
            // Visibility is reset on every bind from the stored flag, since a recycled view may
            // still show the previous item's overlay.
            holder.overlayLayout.setVisibility(item.optBoolean("selected") ? View.VISIBLE : View.GONE);


            // Display fields come from an optional appearance object; when it is absent the item
            // itself is read, so mainTitle and thumbnail may sit at either level.
            JSONObject appearance = item.optJSONObject("appearance");
            if (appearance == null) {
                appearance = item;
            }
            AppUtils.setTextOrHide(appearance.optString("mainTitle"), holder.titleTv);
            String thumbnailUrl = appearance.optString("thumbnail");
            AppUtils.loadImage(context, thumbnailUrl, holder.thumbnailIv, -1, null, null);


        } else if (holder_ instanceof ListInterestHolder) {
            ListInterestHolder holder = (ListInterestHolder) holder_;

            // handle clicking on a item
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle state
                    boolean newIsSelected = !item.optBoolean("selected");
                    try {
                        item.put("selected", newIsSelected);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // notify listener
                    if (newIsSelected) {
                        selectedItems.add(item);
                        if (listener != null) {
                            listener.onItemChanged(item);
                        }

                        // The check mark is looked up from the clicked row, so it is the same view
                        // as holder.checkMarkIv for this row.
                        ImageView checkMarkIv = v.findViewById(R.id.select_interest_new_list_check_mark_iv);
                        checkMarkIv.setVisibility(View.VISIBLE);

                    } else {
                        selectedItems.remove(item);
                        if (listener != null) {
                            listener.onItemClicked(item);
                        }

                        ImageView checkMarkIv = v.findViewById(R.id.select_interest_new_list_check_mark_iv);
                        checkMarkIv.setVisibility(View.GONE);
                    }
                }
            };

            // set checkmark selection
            if (item.optBoolean("selected")) {
                holder.checkMarkIv.setVisibility(View.VISIBLE);
            } else {
                holder.checkMarkIv.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(onClickListener);

            JSONObject appearance = item.optJSONObject("appearance");
            if (appearance == null) {
                appearance = item;
            }
            if (appearance != null) {
                String title = appearance.optString("mainTitle");
                AppUtils.setTextOrHide(title, holder.titleTv);

                String thumbnailUrl = appearance.optString("thumbnail");
                List<Transformation> transforms = new ArrayList<>();
                // List thumbnails are cropped to a circle, unlike grid tiles, which load with no
                // transformations.
                transforms.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
                AppUtils.loadImage(context, thumbnailUrl, holder.thumbnailIv, -1, transforms, null);
            }

            // The checkbox background must be a GradientDrawable or this cast throws. Its outline
            // is redrawn 2 pixels wide in white on every bind, and the title is tinted white as
            // well.
            GradientDrawable shader = (GradientDrawable) holder.checkboxIv.getBackground();
            shader.setStroke(2, context.getResources().getColor(R.color.white));
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.white));

        } else if (holder_ instanceof MarginHolder) {

            // Spacer size comes straight from the item's height and width, in pixels. optInt
            // returns 0 for a missing key, which collapses the row in that dimension.
            holder_.itemView.getLayoutParams().height = item.optInt("height");
            holder_.itemView.getLayoutParams().width = item.optInt("width");

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Walks every item and, for each one flagged as selected, appends it to selectedItems and
     * reports onItemChanged, just as a click would. selectedItems is not cleared first, so each
     * call appends the same items again.
     */
    public void restoreSelections() {
        for (int i = 0; i < items.size(); i++) {
            JSONObject contentItem = items.get(i);

            if (contentItem.optBoolean("selected")) {
                selectedItems.add(contentItem);

                if (listener != null) {
                    listener.onItemChanged(contentItem);
                }
            }

        }
    }

    /**
     * These are the grid tile views; overlayLayout is the view the click handler shows or hides.
     */
    static final class GridInterestHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        ImageView thumbnailIv;
        ViewGroup overlayLayout;

        public GridInterestHolder(View view) {
            super(view);

            titleTv = view.findViewById(R.id.onboarding_grid_interest_tv);
            thumbnailIv = view.findViewById(R.id.onboarding_interest_iv);
            overlayLayout = view.findViewById(R.id.onboarding_grid_overlay_rl);
        }
    }

    /**
     * checkboxIv is the outlined box restyled on each bind; checkMarkIv is shown only while the
     * item is selected.
     */
    static final class ListInterestHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        ImageView thumbnailIv;
        ImageView checkMarkIv;
        ImageView checkboxIv;

        public ListInterestHolder(View view) {
            super(view);

            titleTv = view.findViewById(R.id.select_interest_new_list_tv);
            thumbnailIv = view.findViewById(R.id.select_interest_new_list_thumbnail_iv);
            checkMarkIv = view.findViewById(R.id.select_interest_new_list_check_mark_iv);
            checkboxIv = view.findViewById(R.id.select_interest_new_list_checkbox_iv);
        }
    }

    /**
     * Used for rows of unknown type, and never filled with data.
     */
    static final class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View view) {
            super(view);
        }
    }

    static final class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView messageTv;

        public TitleHolder(View view) {
            super(view);

            titleTv = view.findViewById(R.id.onboarding_grid_title_tv);
            messageTv = view.findViewById(R.id.onboarding_grid_message_tv);
        }
    }


    /**
     * Carries no views of its own; onBindViewHolder only resizes its itemView.
     */
    static final class MarginHolder extends RecyclerView.ViewHolder {
        public MarginHolder(View view) {
            super(view);
        }
    }
}
