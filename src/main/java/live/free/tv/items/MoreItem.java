/*
 * Binds a "more" row: the layout is inflated once and its views are cached in a ViewHolder held in
 * the view's untagged slot. The nested more object from the JSON becomes the click target. The
 * holder's ActionListener is created on the first bind and retargeted on later binds, so a
 * recycled row opens the current entry's more target.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class MoreItem implements FeedItem {

    private Context context;
    private JSONObject json;
    private ItemListener listener;

    public MoreItem(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    @Override
    public int getViewType() {
        return ItemListAdapter.ViewType.MORE - 1;
    }

    @Override
    public View createView(LayoutInflater inflater, View view, int index) {
        if (listener != null) {
            listener.onItemBound(json);
        }

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.vectoritem_more, null);

            holder = new ViewHolder();
            holder.root = view.findViewById(R.id.vectoritem_more_rl);
            holder.text = view.findViewById(R.id.vectoritem_more_tv);
            holder.icon = view.findViewById(R.id.vectoritem_more_iv);

            // The holder is stored with plain setTag rather than under view_tag_holder, so reuse
            // must read it back the same way.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // When the JSON has no more object, this bind sets no click listener on the row.
        JSONObject more = json.optJSONObject("more");
        if (more != null) {
            // Icon-only layout when the package name contains "jp"
            if ("live.free.tv".contains("jp")) {
                holder.text.setVisibility(View.GONE);
                AppUtils.setSquareSize(holder.icon, AppUtils.dpToPx(context, 20));
            }
            // The listener is reused across binds, and only the object it acts on changes.
            if (holder.clickListener == null) {
                holder.clickListener = new ActionListener(context, more);
            } else {
                holder.clickListener.item = more;
            }
            holder.root.setOnClickListener(holder.clickListener);
        }

        return view;
    }

    @Override
    public JSONObject getData() {
        return json;
    }

    @Override
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
    }

    final class ViewHolder {
        ViewGroup root;
        TextView text;
        ImageView icon;

        ActionListener clickListener;
    }
}
