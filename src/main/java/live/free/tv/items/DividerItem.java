/*
 * Shows a section header row: a title, an optional Google Material icon named in the JSON, and an
 * optional "more" link whose click runs an ActionListener on the "more" object. The constructor
 * reads the title and an optional time; createView binds them into the cached holder and dims the
 * title once that time has passed.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class DividerItem implements FeedItem {
    
    public String title;
    /**
     * Milliseconds since the epoch, or 0 when extra or extra.timestamp is absent; 0 means the
     * title never dims.
     */
    public Long timestamp;
    private JSONObject json;

    private Context context;

    public DividerItem(Context context, JSONObject json) {
        this.context = context;
        this.json = json;

        this.title = this.json.optString("title");

        JSONObject extra = this.json.optJSONObject("extra");
        if (extra != null) {
            if (extra.has("timestamp")) {
                // The JSON holds seconds, and multiplying by 1000L gives milliseconds as a long:
                // 60 becomes 60000.
                timestamp = extra.optLong("timestamp") * 1000L;
            } else {
                timestamp = 0L;
            }
        } else {
            timestamp = 0L;
        }
    }
    
    @Override
    public final int getViewType() {
        return ItemListAdapter.ViewType.DIVIDER - 1;
    }

    @Override
    public final View createView(final LayoutInflater inflater, View convertView, int position) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vectoritem_divider, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.vectoritem_divider_title_tv);
            holder.more = convertView.findViewById(R.id.vectoritem_divider_more_tv);
            holder.moreIcon = convertView.findViewById(R.id.vectoritem_divider_more_iv);
            holder.moreContainer = convertView.findViewById(R.id.vectoritem_divider_more_cl);
            holder.icon = convertView.findViewById(R.id.vectoritem_divider_icon_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppUtils.setTextOrHide(title, holder.title);

        /*------------------------------------ icon ------------------------------------*/
        if (json.has("icon")) {
            GoogleMaterial googleMaterial = new GoogleMaterial();

            // The icon is looked up in GoogleMaterial by its string name, such as gmd_history.
            AppUtils.applyIconState(holder.icon, googleMaterial.getIcon(json.optString("icon")));
            holder.icon.setVisibility(View.VISIBLE);

            /*set padding for material icon*/
            int paddingPx = AppUtils.dpToPx(context, 1);

            //no padding for gmd_history
            if (json.optString("icon").equals("gmd_history")) {
                holder.icon.setPadding(0, 0, 0, 0);
            } else {
                // Units are mixed here: left 2 and bottom 3 are raw pixels, while top is 4 dp and
                // right is 2 dp through paddingPx.
                holder.icon.setPadding(2, paddingPx * 4, paddingPx * 2, 3);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        /*------------------------------------ more action ------------------------------------*/
        JSONObject more = json.optJSONObject("more");

        // Hidden when "more" is absent, so a recycled view doesn't keep another divider's link.
        holder.moreContainer.setVisibility((more == null ? View.GONE : View.VISIBLE));
        if (more != null) {

            //hide more text
            if ("live.free.tv".contains("jp")) {
                holder.more.setVisibility(View.GONE);
                AppUtils.setSquareSize(holder.moreIcon, AppUtils.dpToPx(context, 20));
            }


            // The link label comes from more.title and falls back to the divider_more string when
            // that key is missing.
            String moreText = more.optString("title", context.getString(R.string.divider_more));

            holder.more.setText(moreText);

            // One ActionListener per holder, pointed at this divider's "more" object when the view
            // is reused.
            if (holder.moreClickListener == null) {
                holder.moreClickListener = new ActionListener(context, more);
            } else {
                holder.moreClickListener.item = more;
            }

            holder.moreContainer.setOnClickListener(holder.moreClickListener);
        }

        /*------------------------------------ fade out ------------------------------------*/
        //fade out when current time is later than the timestamp
        if (timestamp != 0) {
            // Alpha is set in every branch because the recycled title may still be dimmed from an
            // earlier divider.
            if (System.currentTimeMillis() >= timestamp) {
                holder.title.setAlpha(0.5f);
            } else {
                holder.title.setAlpha(1f);
            }
        } else {
            holder.title.setAlpha(1f);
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

    static final class ViewHolder {
        public TextView title;
        public TextView more;
        public ImageView moreIcon;
        public ImageView icon;
        public ViewGroup moreContainer;
        public ActionListener moreClickListener;
    }

}
