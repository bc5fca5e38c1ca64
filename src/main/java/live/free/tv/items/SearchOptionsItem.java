/*
 * Wraps a JSON block whose items array becomes one SearchOptionAdapter, shown in a tag flow
 * layout. The adapter is built once in the constructor and reattached to the recycled view on
 * every createView call. setListener forwards the listener to the adapter.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.view.flowlayout.TagFlowLayout;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchOptionsItem implements FeedItem {
    private Context context;
    private JSONObject data;

    private SearchOptionAdapter adapter;
    FeedItem.ItemListener listener;
    JSONArray items;

    public SearchOptionsItem(Context context, JSONObject data) {
        this.context = context;
        this.data = data;
        this.items = data.optJSONArray("items");

        this.adapter = new SearchOptionAdapter(this.context, AppUtils.jsonArrayToList(items), data.optString("defaultColor"));

        // The listener field is still null here; setListener is what passes a real listener to the
        // adapter.
        this.adapter.listener = this.listener;
    }

    @Override
    public int getViewType() {
        // Evaluates to 18, the same value as ViewType.SEARCH_HISTORY.
        return ItemListAdapter.ViewType.VIEW_TYPE_19 - 1;
    }

    @Override
    public JSONObject getData() {
        return data;
    }

    @Override
    public void setListener(ItemListener listener) {
        this.listener = listener;
        if (this.adapter != null) {
            adapter.listener = listener;
        }
    }

    @Override
    public void release() {

    }

    @Override
    public View createView(LayoutInflater inflater, View convertView, int position) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.vectoritem_search_options_tagflow, null);
            holder = new ViewHolder();
            holder.root = view.findViewById(R.id.vectoritem_search_options_tagflow_root);
            holder.tagFlow = view.findViewById(R.id.vectoritem_search_options_tf);

            // The holder is stored under a resource key so that a recycled view can hand its
            // widgets back.
            view.setTag(R.id.view_tag_holder, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.view_tag_holder);
        }

        // Reattaching the adapter each time makes the flow layout rebuild its chips for this row.
        holder.tagFlow.setAdapter(this.adapter);

        return view;
    }

    static final class ViewHolder {
        ViewGroup root;
        TagFlowLayout tagFlow;
    }
}
