/*
 * Placeholder feed entry that inflates an empty layout, keeps the JSON it was built from, and does
 * nothing on setListener or release.
 */
package live.free.tv.items;

import android.view.LayoutInflater;
import android.view.View;

import live.free.tv.R;

import org.json.JSONObject;

public final class EmptyItem implements FeedItem {

    public String type = "";
    private JSONObject json = new JSONObject();

    public EmptyItem() {
    }

    public EmptyItem(JSONObject data) {
        // optString yields an empty string when "type" is absent, the same as the no-argument
        // default.
        type = data.optString("type");
        json = data;
    }

    @Override
    public final int getViewType() {
        return ItemListAdapter.ViewType.EMPTY - 1;
    }

    @Override
    public final View createView(LayoutInflater inflater, View convertView, int position) {
        // A reused view is returned unchanged because there is nothing to bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_empty, null);

        }

        return convertView;
    }

    @Override
    public final JSONObject getData() {
        return json;
    }

    @Override
    public final void setListener(ItemListener listener) {

    }

    @Override
    public final void release() {
    }
}
