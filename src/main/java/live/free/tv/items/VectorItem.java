/*
 * Renders a feed row showing a title over a background image tinted by a translucent mask color.
 * createView reuses a recycled row through its ViewHolder and points the row's single
 * ActionListener at the current item, so a tap runs ActionListener's type dispatch for whatever
 * item is bound now. Each bind also notifies the optional ItemListener before the view is filled.
 */
package live.free.tv.items;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.ColorFilterTransformation;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class VectorItem implements FeedItem {

    private Context context;
    private JSONObject item;
    /**
     * Optional; when null, binds happen without notification.
     */
    private FeedItem.ItemListener listener;

    public VectorItem(Context context, JSONObject item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final int getViewType() {
        return ItemListAdapter.ViewType.VECTOR - 1;
    }

    @Override
    public final View createView(LayoutInflater inflater, View convertView, int position) {
        if(listener != null) {
            // Fires on every bind, recycled rows included, before the view is filled.
            listener.onItemBound(item);
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vecttoritem_vector, null);

            viewHolder = new ViewHolder();
            viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.vectoritem_vector_root_rl);
            viewHolder.background = (ImageView) convertView.findViewById(R.id.vectoritem_vector_background_iv);
            viewHolder.title = (TextView) convertView.findViewById(R.id.vectoritem_vector_title_tv);
            convertView.setTag(viewHolder);
        }

        // Reached for both fresh and recycled views, so the holder always comes from the view's
        // tag.
        viewHolder = (ViewHolder) convertView.getTag();

        // Each row keeps one ActionListener for its lifetime; on reuse only its item is swapped,
        // so taps act on the item currently shown.
        if (viewHolder.clickListener == null) {
            viewHolder.clickListener = new ActionListener(context, item);
        }
        else {
            viewHolder.clickListener.item = item;
        }
        viewHolder.root.setOnClickListener(viewHolder.clickListener);

        viewHolder.title.setText(item.optString("title"));

        String maskColor = item.optString("maskColor");
        // An empty maskColor means black; other values go to Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot parse.
        int color = maskColor.equals("") ? Color.parseColor("#000000") : Color.parseColor(maskColor);
        // Alpha 150 of 255 gives about 59% opacity, e.g. "#FF0000" becomes argb(150, 255, 0, 0).
        int mask = Color.argb(150, Color.red(color), Color.green(color), Color.blue(color));
        viewHolder.background.setBackgroundColor(mask);

        String backgroundUrl = item.optString("thumbnail");
        List<Transformation> transformations = new ArrayList<>();
        // The same mask is both the background color and a color filter on the loaded image, so
        // the tint shows whether or not an image loads.
        transformations.add(new ColorFilterTransformation(mask));

        // Empty thumbnail loads the default category drawable, "none" clears the image and leaves
        // only the mask color, and anything else is loaded as a URL.
        if (backgroundUrl.equals("")) {
            AppUtils.loadResourceImage(context, R.drawable.default_category_background, viewHolder.background, transformations);
        } else if (backgroundUrl.equals("none")) {
            viewHolder.background.setImageDrawable(null);
        } else {
            AppUtils.loadImage(context, backgroundUrl, viewHolder.background, -1, transformations, null);
        }

        return convertView;
    }

    @Override
    public final JSONObject getData() {
        return item;
    }

    @Override
    public final void setListener(FeedItem.ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final void release() {

    }

    /**
     * Holds the row's views and its reusable click listener so rebinding skips findViewById and
     * listener creation.
     */
    private static final class ViewHolder {
        public RelativeLayout root;
        public ImageView background;
        public TextView title;

        public ActionListener clickListener;
    }
}
