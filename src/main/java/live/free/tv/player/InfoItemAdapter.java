/*
 * Feeds InfoItem entries to a list view, where each item builds its own row view and reports its
 * own view type. The adapter copies the list, supplies the inflater and passes getView and
 * getItemViewType on to the item at the given position.
 */
package live.free.tv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.infoitem.InfoItem;
import live.free.tv.items.ItemListAdapter;

public final class InfoItemAdapter extends ArrayAdapter<InfoItem> {

    public final static class InfoViewType {

        public final static int HEADER = 1;
        public final static int MORE = 2;
        public final static int AD = 3;
        public final static int DESCRIPTION = 4;
        public final static int EPISODE = 5;
        public final static int PROGRAM = 6;
        public final static int RECOMMEND = 7;
        public final static int REDIRECT = 8;
        public final static int TYPE_9 = 9;

        private final static int[] ALL_TYPES = new int[]{
            HEADER, MORE, AD, DESCRIPTION, EPISODE, PROGRAM, RECOMMEND, REDIRECT, TYPE_9
        };
    }

    /**
     * The count comes from the length of ItemListAdapter's type list, so every
     * InfoItem.getViewType() result must be at least 0 and below that length.
     */
    private final static int viewTypeCount = ItemListAdapter.ViewType.getViewTypes().length;

    private LayoutInflater inflater;

    public InfoItemAdapter(Context context, List<InfoItem> items) {

        // Copying into a new ArrayList keeps add, remove and clear on this adapter from changing
        // the caller's list.
        super(context, 0, new ArrayList<>(items));

        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        InfoItem item = getItem(position);
        // The item decides whether to reuse convertView or inflate a new row.
        convertView = item.getView(inflater, convertView);

        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public final int getItemViewType(int position) {

        InfoItem item = getItem(position);

        return item.getViewType();
    }
}
