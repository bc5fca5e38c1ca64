/*
 * Shows one past search query, taken from the JSON content field. Tapping the row passes the query
 * to SearchFragment.search with false as its second argument, and the delete icon passes it to
 * removeHistoryItem. Both click handlers are set again on every bind, so a recycled row acts on
 * its current query.
 */
package live.free.tv.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import live.free.tv.R;
import live.free.tv.fragments.SearchFragment;

import org.json.JSONObject;

public final class SearchHistoryItem implements FeedItem {

    private JSONObject json;
    private ItemListener listener;

    private SearchFragment fragment;
    /**
     * The query text is read once at construction, so later changes to the JSON are not reflected
     * in the row.
     */
    private String content;

    public SearchHistoryItem(JSONObject json, SearchFragment fragment) {
        this.json = json;
        this.content = json.optString("content");
        this.fragment = fragment;
    }

    @Override
    public int getViewType() {
        return ItemListAdapter.ViewType.SEARCH_HISTORY - 1;
    }

    @Override
    public View createView(final LayoutInflater inflater, View view, int index) {
        if (listener != null) {
            listener.onItemBound(json);
        }

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.vectoritem_search_history, null);

            holder = new ViewHolder();
            holder.deleteIcon = view.findViewById(R.id.vectoritem_search_history_delete_iv);
            holder.text = view.findViewById(R.id.vectoritem_search_history_tv);

            // The holder sits in the view's untagged slot and is read back the same way when the
            // view is reused.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.text.setText(content);
        holder.deleteIcon.setOnClickListener(v -> onDeleteClick(v));
        view.setOnClickListener(v -> onItemClick(v));

        return view;
    }

    private void onItemClick(View v) {
        fragment.search(content, false);
    }

    @Override
    public JSONObject getData() {
        return json;
    }

    @Override
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    private void onDeleteClick(View v) {
        fragment.removeHistoryItem(content);
    }

    @Override
    public void release() {
    }

    @SuppressWarnings("WeakerAccess")
    static final class ViewHolder {
        public ImageView deleteIcon;
        public TextView text;
    }
}
