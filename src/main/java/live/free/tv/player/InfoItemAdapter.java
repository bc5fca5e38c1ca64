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

        public final static int TYPE_1 = 1;
        public final static int TYPE_2 = 2;
        public final static int TYPE_3 = 3;
        public final static int TYPE_4 = 4;
        public final static int TYPE_5 = 5;
        public final static int TYPE_6 = 6;
        public final static int TYPE_7 = 7;
        public final static int TYPE_8 = 8;
        public final static int TYPE_9 = 9;

        private final static int[] ALL_TYPES = new int[]{
            TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6, TYPE_7, TYPE_8, TYPE_9
        };
    }

    private final static int viewTypeCount = ItemListAdapter.ViewType.getViewTypes().length;

    private LayoutInflater inflater;

    public InfoItemAdapter(Context context, List<InfoItem> items) {

        super(context, 0, new ArrayList<>(items));

        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        InfoItem item = getItem(position);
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
