/*
 * Backs a list view with FeedItem rows. setItems replaces the rows: it releases the old ones,
 * prunes dividers, numbers cards and records their instant-play keys, then may prepend a margin
 * row. getItemViewType and getView ask each row for its own type and view. The listener field is
 * handed to the rows during setItems, so it must be assigned before that call to reach them.
 * isInstantPlayed checks data against the keys gathered in the last setItems call.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemListAdapter extends ArrayAdapter<FeedItem> {
    /**
     * Equals the length of VIEW_TYPES, which is 23; the list widget sizes its recycling pools from
     * this count.
     */
    private static final int VIEW_TYPE_COUNT = ViewType.getViewTypes().length;

    public static final class ViewType {
        public static final int VIEW_TYPE_1 = 1;
        public static final int VIEW_TYPE_2 = 2;
        public static final int VIEW_TYPE_3 = 3;
        public static final int VIEW_TYPE_4 = 4;
        public static final int VIEW_TYPE_5 = 5;
        public static final int VIEW_TYPE_6 = 6;
        public static final int VIEW_TYPE_7 = 7;
        public static final int VIEW_TYPE_8 = 8;
        public static final int VIEW_TYPE_9 = 9;
        public static final int VIEW_TYPE_10 = 10;
        public static final int VIEW_TYPE_11 = 11;
        public static final int VIEW_TYPE_12 = 12;
        public static final int VIEW_TYPE_13 = 13;
        public static final int VIEW_TYPE_14 = 14;
        public static final int VIEW_TYPE_15 = 15;
        public static final int VIEW_TYPE_16 = 16;
        public static final int VIEW_TYPE_17 = 17;
        public static final int VIEW_TYPE_18 = 18;
        public static final int VIEW_TYPE_19 = 19;
        public static final int VIEW_TYPE_20 = 20;
        public static final int VIEW_TYPE_21 = 21;
        public static final int VIEW_TYPE_22 = 22;
        public static final int VIEW_TYPE_23 = 23;

        /**
         * Named aliases cover only the numbered types 1 to 18; types 19 to 23 have no alias here.
         */
        public static final int DIVIDER = VIEW_TYPE_1;
        public static final int MARGIN = VIEW_TYPE_2;
        public static final int MEDIA = VIEW_TYPE_3;
        public static final int POST = VIEW_TYPE_4;
        public static final int CAROUSEL = VIEW_TYPE_5;
        public static final int GRID = VIEW_TYPE_6;
        public static final int CARD = VIEW_TYPE_7;
        public static final int CARD_LANDSCAPE = VIEW_TYPE_8;
        public static final int CARD_AD = VIEW_TYPE_9;
        public static final int CARD_AD_LANDSCAPE = VIEW_TYPE_10;
        public static final int VECTOR = VIEW_TYPE_11;
        public static final int INTEREST = VIEW_TYPE_12;
        public static final int PROGRAM = VIEW_TYPE_13;
        public static final int MORE = VIEW_TYPE_14;
        public static final int CENTER_TEXT = VIEW_TYPE_15;
        public static final int CENTER_IMAGE = VIEW_TYPE_16;
        public static final int EMPTY = VIEW_TYPE_17;
        public static final int SEARCH_HISTORY = VIEW_TYPE_18;

        protected ViewType() {}

        private static final int[] VIEW_TYPES = new int[] {
                VIEW_TYPE_1, VIEW_TYPE_2, VIEW_TYPE_3, VIEW_TYPE_4, VIEW_TYPE_5, VIEW_TYPE_6, VIEW_TYPE_7,
                VIEW_TYPE_8, VIEW_TYPE_9, VIEW_TYPE_10, VIEW_TYPE_11, VIEW_TYPE_12, VIEW_TYPE_13,
                VIEW_TYPE_14, VIEW_TYPE_15, VIEW_TYPE_16, VIEW_TYPE_17, VIEW_TYPE_18, VIEW_TYPE_19,
                VIEW_TYPE_20, VIEW_TYPE_21, VIEW_TYPE_22, VIEW_TYPE_23
        };

        /**
         * Returns a copy so callers cannot alter the shared array.
         */
        public static int[] getViewTypes() {
            return VIEW_TYPES.clone();
        }
    }

    public List<FeedItem> items = new ArrayList<>();
    /**
     * Holds keys of the form source:ref, collected from numbered cards by setItems and queried by
     * isInstantPlayed.
     */
    private Set<String> instantPlayKeys = new ArraySet<>();

    public FeedItem.ItemListener listener;

    private LayoutInflater inflater;
    private Context context;

    public ItemListAdapter(Context context, List<FeedItem> items) {
        super(context, 0);

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        setItems(items);
    }

    /**
     * Rebuilds the whole row set after releasing the old rows; the caller's list is copied, so the
     * removals below never touch it.
     */
    public void setItems(List<FeedItem> items) {
        for (FeedItem i : this.items) {
            i.release();
        }

        clear();
        this.items = new ArrayList<>(items);
        instantPlayKeys.clear();

        int cardIndexCount = 0;

        for (int i = 0; i < this.items.size(); i++) {
            FeedItem item = this.items.get(i);
            JSONObject dat = item.getData();

            // A divider is dropped when the row after it is missing, is another divider, or is an
            // EmptyItem whose type is clientLocal; for example, [Divider, Divider, Card] loses its
            // first divider.
            if (item instanceof DividerItem) {
                FeedItem previous = i + 1 < this.items.size() ? this.items.get(i + 1) : null;
                if (previous == null || previous instanceof DividerItem ||
                        previous instanceof EmptyItem && ((EmptyItem) previous).type.equals("clientLocal")) {
                    this.items.remove(item);
                    // Stepping i back makes the next pass look at the row that shifted into this
                    // slot.
                    --i;
                    continue;
                }
                // A divider left in first place with an empty title is removed as well, and the
                // loop goes on from the row that shifted into slot 0.
                if (i == 0 && dat.optString("title").isEmpty()) {
                    this.items.remove(item);
                    --i;
                }
                item.setListener(listener);
            } else {
                // Only VectorItemCard rows that are not VectorCard get a cardIndex, written into
                // their own data object and counted 0, 1, 2 in list order with dividers skipped,
                // plus an instant-play key.
                if (item instanceof VectorItemCard && !(item instanceof VectorCard)) {
                    try {
                        dat.put("cardIndex", cardIndexCount++);
                        instantPlayKeys.add(instantPlayKey(dat));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                item.setListener(listener);
            }
        }

        if (this.items.size() > 0) {
            // Add MarginItem if first item is not margin item / divider item itself and also
            // not a banner carousel nor a full width featured.
            FeedItem head = this.items.get(0);
            boolean isFirstItemMargin = head instanceof MarginItem;
            boolean isFirstItemDivider = head instanceof DividerItem;
            boolean isFirstItemBanner = head instanceof CarouselItem && head.getData().optString("style").equals("banner");

            boolean isFirstItemFullWidthFeatured = false;
            boolean isFirstItemCarousel = head instanceof CarouselItem;
            // Counts as full-width only when style is large and config.large.fullWidth is true; a
            // missing config or large object leaves it false.
            if (isFirstItemCarousel && head.getData().optString("style").equals("large")) {
                JSONObject carouselConfig = head.getData().optJSONObject("config");
                if (carouselConfig != null) {
                    JSONObject large = carouselConfig.optJSONObject("large");
                    if (large != null) {
                        isFirstItemFullWidthFeatured = large.optBoolean("fullWidth");
                    }
                }
            }
            if (!(isFirstItemMargin || isFirstItemDivider || isFirstItemBanner || isFirstItemFullWidthFeatured)) {
                this.items.add(0, new MarginItem(context));
            }
        }

        // The adapter's own storage is filled from this.items after pruning and margin insertion,
        // so both hold the same rows in the same order.
        addAll(this.items);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row builds or recycles its own view; convertView is whatever view the list passes
        // back for this row's type.
        return getItem(position).createView(inflater, convertView, position);
    }

    /**
     * Returns false when the data lacks action.instantPlay, because the key is then empty;
     * otherwise returns true only if setItems recorded the same key.
     */
    public boolean isInstantPlayed(JSONObject jsonData) {
        String key = instantPlayKey(jsonData);
        return !key.isEmpty() && instantPlayKeys.contains(key);
    }

    /**
     * Joins the instantPlay source and ref with a colon, so source yt and ref abc give yt:abc.
     * Missing fields become empty strings, so when both are missing the key is a lone colon.
     */
    private static String instantPlayKey(JSONObject jsonData) {
        try {
            JSONObject instantPlay = jsonData.getJSONObject("action").getJSONObject("instantPlay");
            return instantPlay.optString("source") + ":" + instantPlay.optString("ref");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
