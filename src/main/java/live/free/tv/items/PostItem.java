/*
 * Binds a post row from JSON, reading each display field from an optional appearance object and
 * falling back to the same key at the top level. The row shows either a relative creation time or
 * the reaction counts, never both. The title is bold or regular depending on the isRead flag that
 * setRead writes into the same JSON. Clicks go through one ActionListener per holder, retargeted
 * to the current JSON on each bind.
 */
package live.free.tv.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import live.free.tv.R;
import live.free.tv.theme.ThemeUtils;
import live.free.tv.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PostItem implements FeedItem {

    private ItemListener listener;
    protected JSONObject json;
    protected Context context;

    public PostItem(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    @Override
    public int getViewType() {
        return ItemListAdapter.ViewType.POST - 1;
    }

    @Override
    public View createView(LayoutInflater inflater, View view, int index) {
        if (listener != null) {
            listener.onItemBound(json);
        }

        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.vectoritem_post, null);

            holder.root = view.findViewById(R.id.vectoritem_post_root_cl);

            holder.thumbnail = view.findViewById(R.id.vectoritem_post_thumbnail_iv);
            holder.mainTitle = view.findViewById(R.id.vectoritem_post_main_title_tv);
            holder.header = view.findViewById(R.id.vectoritem_post_header_tv);
            holder.subscript = view.findViewById(R.id.vectoritem_post_subscript_tv);
            holder.brand = view.findViewById(R.id.vectoritem_post_brand_iv);
            holder.likeCount = view.findViewById(R.id.vectoritem_post_like_count_tv);
            holder.dislikeCount = view.findViewById(R.id.vectoritem_post_dislike_count_tv);
            holder.replyCount = view.findViewById(R.id.vectoritem_post_reply_count_tv);
            holder.time = view.findViewById(R.id.vectoritem_post_time_tv);
            holder.reaction = view.findViewById(R.id.vectoritem_post_reaction_cl);

            view.setTag(R.id.view_tag_holder, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.view_tag_holder);
        }
        JSONObject item;
        item = json.optJSONObject("appearance");
        // With no appearance object, item is the top-level JSON itself, so each lookup and its
        // fallback read the same key.
        if (item == null) item = json;

        // optString(key, fallback) returns the appearance value when the key is present and the
        // top-level value otherwise.
        AppUtils.setTextOrHide(item.optString("mainTitle", json.optString("mainTitle")), holder.mainTitle);

        String thumbnail = item.optString("thumbnail", json.optString("thumbnail"));
        String imageGravity = item.optString("imageGravity", json.optString("imageGravity"));
        AppUtils.loadImage(context, thumbnail, holder.thumbnail, -1, null, imageGravity);

        AppUtils.setTextOrHide(item.optString("header", json.optString("header")), holder.header);
        AppUtils.setTextOrHide(item.optString("subscript", json.optString("subscript")), holder.subscript);

        String brand = item.optString("brand", json.optString("brand"));
        // The brand icon is set with an empty source string.
        AppUtils.setBrandIcon(context, brand, "", holder.brand);

        // The counts are compared as strings, with a missing key read as "0". Only when the like,
        // dislike and reply counts are all "0" is the time shown instead of the reaction bar; a
        // likeCount of 3, for example, shows the counts.
        if (item.optString("likeCount", "0").equals("0")&&item.optString("dislikeCount", "0").equals("0")&&item.optString("replyCount", "0").equals("0")) {
            holder.time.setVisibility(View.VISIBLE);
            holder.reaction.setVisibility(View.GONE);

            // The creation time comes from extra when present, else from the top-level JSON, in
            // seconds; multiplying by 1000 gives milliseconds, so created 60 becomes 60000, and a
            // missing created becomes 0.
            JSONObject extra = json.optJSONObject("extra");
            JSONObject set = (extra == null) ? json : extra;
            long created = set.optLong("created") * 1000;
            AppUtils.setTextOrHide(AppUtils.formatRelativeTime(context, created), holder.time);
        } else {
            holder.time.setVisibility(View.GONE);
            holder.reaction.setVisibility(View.VISIBLE);

            AppUtils.setTextOrHide(item.optString("likeCount"), holder.likeCount);
            AppUtils.setTextOrHide(item.optString("dislikeCount"), holder.dislikeCount);
            AppUtils.setTextOrHide(item.optString("replyCount"), holder.replyCount);
        }

        // Read posts get the secondary color at normal weight, and unread posts get the primary
        // color in bold. Both branches set both properties, so a recycled row never keeps the old
        // style.
        if (json.optBoolean("isRead")) {
            int colorSecondary = ThemeUtils.getAttrColor(context, R.attr.textColorSecondary);
            holder.mainTitle.setTextColor(colorSecondary);
            holder.mainTitle.setTypeface(Typeface.DEFAULT);
        } else {
            int colorPrimary = ThemeUtils.getAttrColor(context, R.attr.textColorPrimary);
            holder.mainTitle.setTextColor(colorPrimary);
            holder.mainTitle.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (holder.clickListener == null) {
            holder.clickListener = new ActionListener(context, json);
        } else {
            holder.clickListener.item = json;
        }
        holder.root.setOnClickListener(holder.clickListener);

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

    /**
     * Writes isRead into the same JSON that createView reads, so the next bind picks up the style;
     * a JSONException is printed and then dropped.
     */
    public void setRead(boolean isRead) {
        try {
            this.json.put("isRead", isRead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
    }

    /**
     * Views are cached per inflated row; reaction is the group that holds the three count views.
     */
    static final class ViewHolder {
        ViewGroup root;

        RoundedImageView thumbnail;
        TextView mainTitle;
        TextView header;
        TextView subscript;
        ImageView brand;
        TextView likeCount;
        TextView dislikeCount;
        TextView replyCount;
        TextView time;
        ViewGroup reaction;

        ActionListener clickListener;
    }
}
