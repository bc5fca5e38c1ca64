/*
 * Shows an optional centred image above an optional line of text in a recycled list row, and
 * routes clicks through ActionListener when JSON is present. The constructor fixes the text,
 * drawable, width and pixel paddings, and createView binds them into the cached holder on every
 * call.
 */
package live.free.tv.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CenterImageItem  implements FeedItem {

    
    private CharSequence text;
    private Context context;
    private Drawable icon;
    private int iconWidth;
    private int iconHeight;
    private JSONObject json;
    private int horizontalPadding;
    private int verticalPadding;

    /**
     * Vertical padding comes before horizontal padding in this signature. The width is in pixels,
     * and 0 keeps the layout's own width.
     */
    public CenterImageItem(Context context, CharSequence text, Drawable icon, int width, int verticalPadding, int horizontalPadding) {
        this.context = context;
        this.text = text;
        this.icon = icon;
        this.iconHeight = 0;
        this.iconWidth = width;
        this.verticalPadding = verticalPadding;
        this.horizontalPadding = horizontalPadding;
    }
    
    @Override
    public final int getViewType() {
        return ItemListAdapter.ViewType.CENTER_IMAGE - 1;
    }

    @Override
    public final View createView(final LayoutInflater inflater, View convertView, int position) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vectoritem_center_image, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.vectoritem_center_text_tv);
            holder.icon = convertView.findViewById(R.id.vectoritem_center_image_iv);
            holder.root = convertView.findViewById(R.id.vectoritem_center_image_root_rl);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (icon != null) {
            holder.icon.setImageDrawable(this.icon);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();

                // A dimension of 0 leaves the layout value alone; other values are pixels, as
                // the callers pass them.
                if (iconHeight != 0)
                    layoutParams.height = iconHeight;
                if (iconWidth != 0)
                    layoutParams.width = iconWidth;

                holder.icon.setLayoutParams(layoutParams);
        }

        // Text equal to the empty string hides the label with GONE so it takes no space; any other
        // text is shown.
        if (!text.equals("")) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(text);
        } else {
            holder.text.setVisibility(View.GONE);
        }

        // A null listener clears any click handler the recycled row still carries from another
        // item.
        ActionListener listener = null;
        if (json != null) {
            listener = new ActionListener(context, json);
        }
        holder.root.setOnClickListener(listener);


        // Paddings are in pixels: horizontal padding goes on both sides, vertical padding on top
        // and bottom.
        holder.root.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return convertView;
    }

    @Override
    public final JSONObject getData() {
        // Builds a fresh object on each call holding type "centerImage" and the text, rather than
        // returning stored JSON.
        JSONObject data = new JSONObject();
        try {
            data.put("type", "centerImage");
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
     * Views looked up once at inflation and kept on the row's tag.
     */
    static final class ViewHolder {
        public TextView text;
        public ImageView icon;
        public RelativeLayout root;
    }

    


}
