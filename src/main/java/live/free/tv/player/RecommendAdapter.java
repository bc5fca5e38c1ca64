/*
 * Feeds ItemView rows to the recommendation list. View creation and view type are passed on to
 * each item, and every item receives the same Show given to the constructor.
 */
package live.free.tv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.classes.Show;
import live.free.tv.items.ItemListAdapter;

public final class RecommendAdapter extends ArrayAdapter<ItemView> {

    /**
     * The constants are 1-based; items report them minus one, as DividerItem does, because adapter
     * view types start at 0.
     */
    public final static class RecommendViewType {
        public final static int EPISODE = 1;
        public final static int MORE = 2;
        public final static int RECOMMEND_CHANNEL = 3;
        public final static int DIVIDER = 4;

        private final static int[] ALL_TYPES = new int[]{EPISODE, MORE, RECOMMEND_CHANNEL, DIVIDER};
    }

    private Show videoInfo;

    private LayoutInflater inflater;

    /**
     * Length of ItemListAdapter's type list; every ItemView type must be at least 0 and below it.
     */
    private final static int viewTypeCount = ItemListAdapter.ViewType.getViewTypes().length;

    public RecommendAdapter(Context context, Show videoInfo, List<ItemView> itemList) {

        // The copy keeps changes made through this adapter out of the caller's list.
        super(context, 0, new ArrayList<>(itemList));

        this.videoInfo = videoInfo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public final int getItemViewType(int position) {

        ItemView item = getItem(position);

        return item.getViewType();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ItemView item = getItem(position);
        convertView = item.getView(inflater, convertView, videoInfo);

        return convertView;
    }
}
