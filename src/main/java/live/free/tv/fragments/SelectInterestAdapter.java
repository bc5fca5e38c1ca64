/*
 * Feeds a RecyclerView with a list of JSON items, each drawn as a category title, a spacer, or a
 * selectable interest or channel tile whose look depends on the display mode. getItemViewType maps
 * each item's "type" string and the adapter's displayMode to a view-type constant.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it and
 * attaches a click handler. Selection state lives in two places that clicks keep in step: a
 * "selected" boolean written into the item's own JSON object, and the shared selectedItems list,
 * whose order gives the numbers shown in "order" style. Each toggle also reports to the
 * SelectionListener.
 */
package live.free.tv.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import live.free.tv.R;
import live.free.tv.classes.SelectableListAdapter;
import live.free.tv.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor stores the caller's items list by reference, not a copy, so the "selected" flags
 * written on click change the caller's JSON objects as well.
 */
public final class SelectInterestAdapter extends SelectableListAdapter {

    /**
     * Callback invoked once per toggle in the grid, list and button holders, after the item's JSON
     * flag and selectedItems have been updated: onSelect when the item was added, onDeselect when
     * it was removed.
     */
    interface SelectionListener {
        void onSelect();
        void onDeselect();
    }

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder. TYPE_EMPTY
     * covers unknown item types; it inflates the same empty layout as TYPE_MARGIN but gets no
     * binding.
     */
    private static int TYPE_EMPTY = -1;
    private static int TYPE_TITLE = 0;
    private static int TYPE_GRID = 1;
    private static int TYPE_MARGIN = 2;
    private static int TYPE_GRID_LIST = 3;
    private static int TYPE_BUTTON = 4;


    private Context context;
    /**
     * Rows in display order, including titles and margins. RecyclerView positions index straight
     * into this list.
     */
    List<JSONObject> items;
    /**
     * Items the user has turned on, in the order they were clicked; starts empty. In "order" style
     * a tile's number is its index here plus one, so the third item clicked shows 3.
     */
    List<JSONObject> selectedItems = new ArrayList<>();
    SelectionListener listener;
    /**
     * "button" gives TYPE_BUTTON, "shortList" or "list" gives TYPE_GRID_LIST, and anything else
     * gives TYPE_GRID. equals is called on it, so it must not be null.
     */
    private String displayMode;
    /**
     * "order" shows the selection number on a selected grid tile and "checkMark" shows a check
     * mark. Only the GridViewHolder branch of onBindViewHolder reads it.
     */
    private String selectionStyle;

    //コンストラクタ
    public SelectInterestAdapter(Context context, List<JSONObject> items, SelectionListener listener, String displayMode, String selectionStyle) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.displayMode = displayMode;
        this.selectionStyle = selectionStyle;
    }

    /**
     * Only "interest", "multipleInterests" and channel types (as AppUtils.isChannelType judges
     * them) become selectable tiles, and for those displayMode alone picks the layout. For
     * example, type "interest" with displayMode "list" gives TYPE_GRID_LIST. optString returns an
     * empty string when "type" is absent, which falls through to TYPE_EMPTY.
     */
    @Override
    public final int getItemViewType(final int position) {
        if (position > this.items.size()) {
            return TYPE_EMPTY;
        }
        JSONObject item = this.items.get(position);

        String type = item.optString("type");
        if(type.equals("category")) {
            return TYPE_TITLE;
        } else if(type.equals("interest") || type.equals("multipleInterests") || AppUtils.isChannelType(type)) {
            if (this.displayMode.equals("button")) {
                return TYPE_BUTTON;
            } else if(this.displayMode.equals("shortList") || this.displayMode.equals("list")) {
                return TYPE_GRID_LIST;
            } else {
                return TYPE_GRID;
            }
        } else if(type.equals("margin")) {
            return TYPE_MARGIN;
        } else {
            return TYPE_EMPTY;
        }
    }

    /**
     * Inflates with attachToRoot false so RecyclerView attaches the view itself. Margin and empty
     * rows share item_empty but get different holder classes, so onBindViewHolder can size margins
     * only.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view;
        if (viewType == TYPE_TITLE) {
            view = inflater.inflate(R.layout.select_interest_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_BUTTON) {
            view = inflater.inflate(R.layout.select_interest_grid_button, parent, false);
            return new GridButtonViewHolder(view);
        } else if (viewType == TYPE_GRID) {
            view = inflater.inflate(R.layout.select_interest_grid, parent, false);
            return new GridViewHolder(view);
        } else if (viewType == TYPE_GRID_LIST) {
            view = inflater.inflate(R.layout.select_interest_grid_list, parent, false);
            return new GridListViewHolder(view);
        } else if (viewType == TYPE_MARGIN) {
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new MarginViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    /**
     * Dispatches on the holder class rather than the view type. Each selectable branch sets its
     * visuals from the item's current "selected" flag and installs a fresh click listener bound to
     * this item, so a recycled holder reflects the item now at this position.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (position > this.items.size()) {
            return;
        }
        // Declared final so the click listeners created below can capture the item bound at this
        // position.
        final JSONObject item;
        JSONObject appearance;
        item = this.items.get(position);

        if (holder instanceof TitleViewHolder) {
            TitleViewHolder _holder = (TitleViewHolder) holder;
            // Title rows take their text from "title" and "message". A missing key reaches
            // AppUtils.setTextOrHide as an empty string.
            AppUtils.setTextOrHide( item.optString("title"), _holder.titleView );
            AppUtils.setTextOrHide( item.optString("message"), _holder.messageView );

        // インタレストまたはチャンネルの場合
        } else if (holder instanceof GridViewHolder) {
            GridViewHolder _holder = (GridViewHolder) holder;
            // Flips the flag stored in the item first, then updates the overlay, selectedItems and
            // the listener from the new value. put is called with a constant key and a boolean,
            // and the catch only logs.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean selected = !item.optBoolean("selected");
                    try {
                        item.put("selected", selected);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (selected) {
                        view.findViewById(R.id.select_interest_grid_overlay_cl).setVisibility(View.VISIBLE);
                        selectedItems.add(item);
                        listener.onSelect();
                    } else {
                        view.findViewById(R.id.select_interest_grid_overlay_cl).setVisibility(View.GONE);
                        selectedItems.remove(item);
                        listener.onDeselect();
                    }

                    // Rebinds every still-selected row so order numbers are recomputed. For
                    // example, deselecting the first of three selected items turns the others' 2
                    // and 3 into 1 and 2. The row just deselected is no longer in the list, so its
                    // overlay was hidden directly above.
                    for(JSONObject selectedItem:selectedItems){
                        notifyItemChanged(items.indexOf(selectedItem));
                    }
                }
            };
            _holder.itemView.setOnClickListener( onClickListener );

            // Visibility is set from the JSON flag on every bind because holders are reused. The
            // order text is the item's index in selectedItems plus one.
            if (item.optBoolean("selected")) {
                _holder.overlayContainer.setVisibility(View.VISIBLE);
                if (this.selectionStyle.equals("order")) {
                    _holder.orderTextView.setText( String.valueOf(this.selectedItems.indexOf(item) + 1) );
                } else if (this.selectionStyle.equals("checkMark")) {
                    _holder.checkMarkView.setVisibility(View.VISIBLE);
                }
            } else {
                _holder.overlayContainer.setVisibility(View.GONE);
            }

            // Display fields come from a nested "appearance" object when present, otherwise from
            // the item itself. "mainTitle" falls back to "title" when it is missing or empty.
            appearance = item.optJSONObject("appearance");
            if (appearance==null) {
                appearance = item;
            }

            String mainTitle = appearance.optString("mainTitle");
            if (mainTitle.equals("")) {
                mainTitle = appearance.optString("title");
            }
            AppUtils.setTextOrHide( mainTitle, _holder.titleView );

            // The Picasso transformation list crops the thumbnail to a circle. The -1 and the
            // "imageGravity" string are passed to AppUtils.loadImage unchanged.
            List<Transformation> transforms = new ArrayList<>();
            transforms.add( new CropCircleTransformation() );
            String url =  appearance.optString("thumbnail");
            AppUtils.loadImage(this.context, url, _holder.imageView, -1, transforms, appearance.optString("imageGravity"));
        // インタレストまたはチャンネルの場合
        } else if (holder instanceof GridListViewHolder) {
            GridListViewHolder _holder = (GridListViewHolder) holder;
            // Row height follows width through the ConstraintLayout dimension ratio. "shortList"
            // uses 5:2 with a 16sp title, so a 300px-wide row is 120px tall. "list" uses 3:1 with
            // 14sp, giving 100px. Other modes never reach this holder.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) _holder.itemLayout.getLayoutParams();
             if (this.displayMode.equals("shortList")) {
                 _holder.titleView.setTextSize(16f);
                 params.dimensionRatio = "5:2";
             } else if(this.displayMode.equals("list")) {
                 params.dimensionRatio = "3:1";
                 _holder.titleView.setTextSize(14f);
             }
             _holder.itemLayout.setLayoutParams(params);

             // クリック時の挙動を設定
            View.OnClickListener onClickListener = new View.OnClickListener() {
                // Unlike the grid listener, this one calls no notifyItemChanged. It only toggles
                // the check mark inside the clicked view.
                @Override
                public void onClick(View view) {
                    boolean selected = !item.optBoolean("selected");
                    try {
                        item.put("selected", selected);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (selected) {
                        selectedItems.add(item);
                        listener.onSelect();
                        view.findViewById(R.id.select_interest_grid_check_mark_iv).setVisibility(View.VISIBLE);
                    } else {
                        selectedItems.remove(item);
                        listener.onDeselect();
                        view.findViewById(R.id.select_interest_grid_check_mark_iv).setVisibility(View.GONE);
                    }
                }
            };

            // The check mark is set in both directions on bind so a reused holder does not keep
            // the previous item's mark.
            if (item.optBoolean("selected")) {
                _holder.checkMarkView.setVisibility(View.VISIBLE);
            } else {
                _holder.checkMarkView.setVisibility(View.GONE);
            }
            _holder.itemView.setOnClickListener( onClickListener );

            // ラベルを有効化
            appearance = item.optJSONObject("appearance");
            if (appearance==null) {
                appearance = item;
            }

            String mainTitle = appearance.optString("mainTitle");
            if (mainTitle.equals("")) {
                mainTitle = appearance.optString("title");
            }
            AppUtils.setTextOrHide( mainTitle, _holder.titleView );

            // Draws the checkbox outline as a 2-pixel stroke in the theme's primary text colour.
            // The cast requires the checkbox background to be a GradientDrawable.
            GradientDrawable gradientDrawable = (GradientDrawable)_holder.checkboxView.getBackground();
            gradientDrawable.setStroke(2, context.getResources().getColor(AppUtils.resolveThemeAttrId(this.context, R.attr.textColorPrimary)));

        // インタレストまたはチャンネルの場合
        } else if (holder instanceof GridButtonViewHolder) {
            GridButtonViewHolder _holder = (GridButtonViewHolder) holder;
            // A selected button inverts its colours: the card is filled with the primary text
            // colour, and the title and border card use the bar background colour. Deselecting
            // swaps them back. The same six colour assignments are repeated in the bind code
            // below, so the two must be changed together.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean selected = !item.optBoolean("selected");
                    try {
                        item.put("selected", selected);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (selected) {
                        selectedItems.add(item);
                        listener.onSelect();

                        _holder.cardView.setCardBackgroundColor(context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary)));
                        _holder.titleView.setTextColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.barBackgroundColor)));
                        _holder.borderCardView.setCardBackgroundColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.barBackgroundColor)));
                    } else {
                        selectedItems.remove(item);
                        listener.onDeselect();

                        _holder.cardView.setCardBackgroundColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.barBackgroundColor)));
                        _holder.titleView.setTextColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary)));
                        _holder.borderCardView.setCardBackgroundColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary)));
                    }
                }
            };

            // Initial colours match the state the click listener would produce for the item's
            // current JSON flag.
            if (item.optBoolean("selected")) {
                _holder.cardView.setCardBackgroundColor(context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary)));
                _holder.titleView.setTextColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.barBackgroundColor)));
                _holder.borderCardView.setCardBackgroundColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.barBackgroundColor)));
            } else {
                _holder.cardView.setCardBackgroundColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.barBackgroundColor)));
                _holder.titleView.setTextColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary)));
                _holder.borderCardView.setCardBackgroundColor(context.getResources().getColor( AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary)));
            }
            _holder.itemView.setOnClickListener( onClickListener );

            // ラベルを有効化
            appearance = item.optJSONObject("appearance");
            if (appearance==null) {
                appearance = item;
            }

            String mainTitle = appearance.optString("mainTitle");
            if (mainTitle.equals("")) {
                mainTitle = appearance.optString("title");
            }
            AppUtils.setTextOrHide( mainTitle, _holder.titleView );
        } else if (holder instanceof MarginViewHolder) {
            // Margin rows size themselves in pixels from "height" and "width". optInt gives 0 for
            // a missing key, so an item with only "height" gets width 0.
            holder.itemView.getLayoutParams().height = this.items.get(position).optInt("height");
            holder.itemView.getLayoutParams().width = this.items.get(position).optInt("width");
        }
    }

    /**
     * Counts every item, titles and margins included, so positions map one to one onto the items
     * list.
     */
    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Holds the empty layout for rows of unknown type; onBindViewHolder leaves it untouched.
     */
    static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the title and message views once at creation so each bind avoids repeated
     * findViewById calls.
     */
    static final class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, messageView;

        public TitleViewHolder(final View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.select_interest_title_tv);
            this.messageView = (TextView) itemView.findViewById(R.id.select_interest_title_message_tv);
        }
    }

    static final class MarginViewHolder extends RecyclerView.ViewHolder {
        public MarginViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /**
     * overlayContainer has the same id the grid click listener looks up under the clicked item
     * view. Bind and click therefore toggle the same overlay.
     */
    static final class GridViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, orderTextView;
        ImageView imageView, checkMarkView;
        ViewGroup overlayContainer;

        public GridViewHolder(final View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.select_interest_grid_tv);
            this.imageView = (ImageView) itemView.findViewById(R.id.select_interest_grid_iv);
            this.overlayContainer = (ViewGroup) itemView.findViewById(R.id.select_interest_grid_overlay_cl);
            this.orderTextView = (TextView) itemView.findViewById(R.id.select_interest_grid_overlay_order_tv);
            this.checkMarkView = (ImageView) itemView.findViewById(R.id.select_interest_grid_check_mark_iv);
        }
    }

    /**
     * Holds two cards whose colours onBindViewHolder always sets opposite to each other, plus the
     * title whose colour matches the border card.
     */
    static final class GridButtonViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        CardView cardView, borderCardView;

        public GridButtonViewHolder(final View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.select_interest_grid_button_tv);
            this.cardView = (CardView) itemView.findViewById(R.id.select_interest_grid_button_cv);
            this.borderCardView = (CardView) itemView.findViewById(R.id.select_interest_grid_button_border_cv);
        }
    }

    /**
     * itemLayout's layout params are cast to ConstraintLayout.LayoutParams in onBindViewHolder, so
     * its parent in the layout must be a ConstraintLayout.
     */
    static final class GridListViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView checkboxView, checkMarkView;
        ConstraintLayout itemLayout;

        public GridListViewHolder(final View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.select_interest_grid_tv);
            this.checkMarkView = (ImageView) itemView.findViewById(R.id.select_interest_grid_check_mark_iv);
            this.checkboxView = (ImageView) itemView.findViewById(R.id.select_interest_grid_checkbox_iv);
            this.itemLayout = (ConstraintLayout) itemView.findViewById(R.id.select_interest_item_cl);
        }
    }
}
