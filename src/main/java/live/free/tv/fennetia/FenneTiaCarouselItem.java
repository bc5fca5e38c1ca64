/*
 * Shows a horizontal gift carousel as one feed row, backed by a single FenneTiaGiftAdapter that is
 * created with the item and reused on every bind. Each createView call reuses or inflates the row
 * view and attaches the adapter. It then swaps in a scroll listener that saves the first visible
 * position and its left edge whenever scrolling stops, and scrolls back to the saved state. The
 * row header and the "more" link read FenneTiaManager settings and route through SchemeRouter. The
 * saved scroll fields live on the item, not the view, so the state survives rebinding onto a
 * recycled or new view.
 */
package live.free.tv.fennetia;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.items.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class FenneTiaCarouselItem implements FeedItem {
    /** App context. **/
    private Context context;

    /**
     * Created once in the constructor, so every rebind shows the same adapter instance and its
     * data.
     */
    private FenneTiaGiftAdapter adapter;

    /**
     * Adapter position of the first visible card when scrolling last went idle; 0 until then.
     */
    int scrollPosition;
    /**
     * Left edge in pixels of that first visible child at the same moment; it is negative when the
     * card is partly scrolled off the left.
     */
    int scrollOffset;

    /**
     * Instantiates a new Fennetia carousel item.
     *
     * @param context the context
     */
    public FenneTiaCarouselItem(Context context) {
        this.context = context;
        adapter = new FenneTiaGiftAdapter(context);
    }

    @Override
    public int getViewType() {
        return live.free.tv.items.ItemListAdapter.ViewType.VIEW_TYPE_21 - 1;
    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, int position) {
        CarouselViewHolder holder;
        View view;

        // A fresh view keeps its holder in the view tag, so a recycled convertView can skip the
        // findViewById lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.vectoritem_fennetia_carousel, null);
            holder = new CarouselViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CarouselViewHolder) view.getTag();
        }

        holder.recyclerView.setAdapter(adapter);
        // Listeners from an earlier bind of this view are cleared first. Otherwise each rebind
        // would add one more listener, and a leftover listener from another item would keep
        // writing into that item's fields.
        holder.recyclerView.clearOnScrollListeners();
        final CarouselViewHolder finalHolder = holder;
        // Remember the scroll state so the carousel is restored when the view is rebound
        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State is recorded only once scrolling stops, not on every onScrolled step.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) finalHolder.recyclerView
                          .getLayoutManager();
                    if(layoutManager != null && layoutManager.getChildCount() > 0) {
                        FenneTiaCarouselItem.this.scrollPosition = layoutManager.findFirstVisibleItemPosition();
                        View firstView = layoutManager.getChildAt(0);
                        FenneTiaCarouselItem.this.scrollOffset = firstView.getLeft();
                    } else {
                        FenneTiaCarouselItem.this.scrollPosition = 0;
                        FenneTiaCarouselItem.this.scrollOffset = 0;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        LinearLayoutManager layoutManager = (LinearLayoutManager) holder.recyclerView
                .getLayoutManager();
        if(layoutManager != null) {
            int offset = this.scrollOffset;
            // Items after the first get a left margin of half spacing from the adapter, so a
            // negative left edge is moved back by that margin before restoring. For example, a
            // saved left of -40 with an 8 px half spacing restores at offset -48.
            if(offset < 0) {
                offset -= (int) context.getResources().getDimension(R.dimen.item_horizontal_spacing_half);
            }
            layoutManager.scrollToPositionWithOffset(this.scrollPosition, offset);
        }

        view.findViewById(R.id.vectoritem_fennetia_carousel_more_rl)
                .setOnClickListener(this::openMore);

        // An empty or absent "header" leaves whatever text the title view already has.
        JSONObject settings = FenneTiaManager.getInstance().getSettings(context);
        JSONObject itemAppearance = settings.optJSONObject("giftCarouselAppearance");
        if(itemAppearance != null) {
            String titleValue = itemAppearance.optString("header");
            if (!titleValue.isEmpty()) {
                holder.titleTextView.setText(titleValue);
            }
        }

        return view;
    }

    /**
     * Opens the fennetia page tagged from=giftCarouselMore, which differs from the tags used by
     * the dialogs and the gift cards.
     */
    private void openMore(View view) {
        String uriString = "mbfreetv://navigate?type=page&page=fennetia&from=giftCarouselMore";
        Uri uri = Uri.parse(uriString);
        SchemeRouter.handleUri(context, uri);
    }

    @Override
    public JSONObject getData() {
        // Describes this row to callers as a carousel of style fenneTiaGift; a JSONException is
        // only logged, keeping any keys already put.
        JSONObject content = new JSONObject();
        try {
            content.put("type", "carousel");
            content.put("style", "fenneTiaGift");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return content;
    }

    @Override
    public void setListener(FeedItem.ItemListener listener) {
    }

    @Override
    public void release() {

    }

    /**
     * Holds the row's title and inner RecyclerView; it is only stored in the row view's tag and
     * never handed to a RecyclerView adapter.
     */
    static final class CarouselViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        RecyclerView recyclerView;

        CarouselViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.vectoritem_fennetia_carousel_title_tv);
            recyclerView = view.findViewById(R.id.vectoritem_fennetia_carousel_rv);
        }
    }
}
