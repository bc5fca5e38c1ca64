/*
 * Adds a blank vertical spacer to a feed. Its height comes from the JSON "margin" field in dp, or
 * is 4 dp when that field or the JSON is absent. It has no data or listener of its own: getData
 * returns a new empty object on each call, and setListener ignores its argument.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class MarginItem implements FeedItem {
    private Context context;
    private int margin = 4;  // 4 dips

    public MarginItem(Context context) {
        this.context = context;
    }

    public MarginItem(Context context, JSONObject jsonObject) {
        this.context = context;
        margin = jsonObject.optInt("margin", 4);
    }

    @Override
    public final int getViewType() {
        return ItemListAdapter.ViewType.MARGIN - 1;
    }

    @Override
    public final View createView(LayoutInflater inflater, View view, int position) {
        final MarginViewHolder vh;

        if (view != null) {
            // The holder is stored as the view's plain tag, not under a keyed tag.
            vh = (MarginViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.vectoritem_margin, null);
            vh = new MarginViewHolder();
            vh.spacer = view.findViewById(R.id.vectoritem_margin_v);
            view.setTag(vh);
        }

        // Height is set on every bind because a recycled spacer may still hold another margin
        // item's height.
        ViewGroup.LayoutParams lp = vh.spacer.getLayoutParams();
        lp.height = AppUtils.dpToPx(context, margin);
        vh.spacer.setLayoutParams(lp);

        return view;
    }

    @Override
    public final JSONObject getData() {
        return new JSONObject();
    }

    @Override
    public final void setListener(FeedItem.ItemListener listener) {
    }

    @Override
    public final void release() {

    }

    static final class MarginViewHolder {
        public View spacer;
    }
}
