/*
 * Shows one centred line of text in a recycled list row, with an optional action label and a click
 * handler built from the item's JSON. The two constructors differ only in padding. createView
 * applies either the bold layout (20 sp bold text, 15 dp vertical padding, action label shown) or
 * the plain one (14 sp text, the configured padding, label hidden).
 */
package live.free.tv.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CenterTextItem implements FeedItem {

    /**
     * Pixel paddings for the plain layout; each is 40 px unless the four-argument constructor sets
     * it.
     */
    private int verticalPadding = 40;
    private int horizontalPadding = 40;
    private CharSequence text;
    private Context context;
    private boolean bold = false;
    private JSONObject json;

    public CenterTextItem(Context context, CharSequence text) {
        this.context = context;
        this.text = text;
        this.bold = false;
    }

    public CenterTextItem(Context context, CharSequence text, int verticalPadding, int horizontalPadding) {
        this.context = context;
        this.text = text;
        this.bold = false;
        this.verticalPadding = verticalPadding;
        this.horizontalPadding = horizontalPadding;
    }



    @Override
    public final int getViewType() {
        return ItemListAdapter.ViewType.CENTER_TEXT - 1;
    }


    @Override
    public final View createView(final LayoutInflater inflater, View convertView, int position) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vectoritem_center_text, null);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.vectoritem_center_text_root_rl);
            holder.text = convertView.findViewById(R.id.vectoritem_center_text_tv);
            holder.actionText = convertView.findViewById(R.id.vectoritem_center_text_action_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.text.setText(this.text);

        if (bold) {
            // setTextSize with a single argument takes scaled pixels (sp).
            holder.text.setTextSize(20);
            holder.text.setTypeface(Typeface.DEFAULT_BOLD);
            holder.root.setPadding(horizontalPadding, AppUtils.dpToPx(context, 15), horizontalPadding, AppUtils.dpToPx(context, 15));
            holder.actionText.setVisibility(View.VISIBLE);
        } else {
            holder.text.setTextSize(14);
            holder.text.setTypeface(Typeface.DEFAULT);
            holder.root.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            holder.actionText.setVisibility(View.GONE);
        }

        // The ActionListener lives on the holder and is pointed at this item's JSON when the view
        // is reused, so a recycled row doesn't act on an earlier item's data.
        if (holder.clickListener == null) {
            holder.clickListener = new ActionListener(context, json);
        } else {
            holder.clickListener.item = json;
        }

        holder.root.setOnClickListener(holder.clickListener);

        return convertView;
    }

    @Override
    public final JSONObject getData() {
        JSONObject data = new JSONObject();
        try {
            // Builds a fresh object on each call holding type "centerText" and the text.
            data.put("type", "centerText");
            data.put("text", text);

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public final void setListener(ItemListener listener) {
    }

    @Override
    public final void release() {
    }

    /**
     * clickListener is created on the first bind and reused for every later item bound to the same
     * view.
     */
    static final class ViewHolder {
        public TextView text;
        public TextView actionText;
        public RelativeLayout root;
        public ActionListener clickListener;
    }

}
