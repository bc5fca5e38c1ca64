/*
 * Contract for one feed row: its view type, view creation with recycling, its JSON data, a
 * click/bind listener, and release of resources.
 */
package live.free.tv.items;

import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONObject;

public interface FeedItem {
    int getViewType();
    View createView(LayoutInflater inflater, View convertView, int position);

    JSONObject getData();

    void setListener(ItemListener listener);

    void release();

    interface ItemListener {
        void onItemClicked(JSONObject data);
        void onItemBound(JSONObject data);
    }
}
