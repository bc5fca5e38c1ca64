/*
 * Renders one followable interest as a feed row: a circle-cropped thumbnail, a title and a follow
 * button that can take a following or a not-following look. Each createView call first reports the
 * item to the listener. It then reuses or builds an InterestViewHolder stored on the view under
 * R.id.view_tag_holder. It rebinds everything from the item's JSON, because a recycled view may
 * still show another item. Taps on the row go to an ActionListener kept on the holder.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ContentItem;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class InterestItem implements FeedItem {
    private FeedItem.ItemListener listener;
    Context context;
    private JSONObject data;

    public InterestItem(Context context, JSONObject jsonObject) {
        this.context = context;
        data = jsonObject;
    }

    @Override
    public final int getViewType() {
        return ItemListAdapter.ViewType.INTEREST - 1;
    }

    @Override
    public final View createView(LayoutInflater inflater, View view, int position) {
        // The listener is told about the item on every bind, including rebinds of a recycled view.
        if (listener != null) {
            listener.onItemBound(data);
        }

        final InterestViewHolder vh;

        if (view != null) {
            vh = (InterestViewHolder) view.getTag(R.id.view_tag_holder);
        } else {
            view = inflater.inflate(R.layout.vectoritem_interest, null);
            vh = new InterestViewHolder();
            vh.root = (ViewGroup) view.findViewById(R.id.vectoritem_interest_root_cl);
            vh.thumbnail = (ImageView) view.findViewById(R.id.vectoritem_interest_thumbnail_iv);
            vh.title = (TextView) view.findViewById(R.id.vectoritem_interest_main_title_tv);
            vh.actionButton = (ViewGroup) view.findViewById(R.id.vectoritem_interest_action_button);
            vh.actionText = (TextView) view.findViewById(R.id.vectoritem_interest_action_button_tv);
            view.setTag(R.id.view_tag_holder, vh);
        }

        // Each holder keeps one ActionListener. On reuse it is repointed at this item, so a tap on
        // a recycled view acts on the current data rather than on the item first bound.
        if (vh.clickHandler == null) {
            vh.clickHandler = new ActionListener(context, data);
        } else {
            vh.clickHandler.item = data;
        }
        vh.root.setOnClickListener(vh.clickHandler);

        int primaryColor = context.getResources().getColor(
                AppUtils.resolveThemeAttrId(context, R.attr.textColorPrimary));
        ContentItem ci = new ContentItem(data);

        AppUtils.setTextOrHideColored(ci.getTitle(), primaryColor, vh.title);

        // A fresh list is built on each bind, so the circle crop is the only transformation
        // applied to the thumbnail.
        List<Transformation> list = new ArrayList<>();
        list.add(new jp.wasabeef.picasso.transformations.CropCircleTransformation());
        AppUtils.loadImage(context, ci.thumbnail, vh.thumbnail, -1, list, ci.imageGravity);

        // bindFollowToggle receives two restyling callbacks. The first paints the button with a
        // yellow outline and the following label. The second uses the neutral outline, the follow
        // label and the tertiary text color.
        AppUtils.bindFollowToggle(context, data, vh.actionButton, new Runnable() {
            @Override
            public final void run() {
                vh.actionText.setBackgroundResource(R.drawable.bg_capsule_outline_yellow);
                vh.actionText.setText(context.getString(R.string.following));
                vh.actionText.setTextColor(context.getResources().getColor(R.color.freetv_yellow));
            }
        }, new Runnable() {
            @Override
            public final void run() {
                vh.actionText.setBackgroundResource(R.drawable.bg_capsule_outline_neutral);
                vh.actionText.setText(context.getString(R.string.follow));
                vh.actionText.setTextColor(context.getResources().getColor(
                        AppUtils.resolveThemeAttrId(context, R.attr.textColorTertiary)));
            }
        }, "list");

        return view;
    }

    @Override
    public final JSONObject getData() {
        return data;
    }

    @Override
    public final void setListener(FeedItem.ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public final void release() {

    }

    /**
     * Caches the row's child views and its click handler, so a recycled view does not look them up
     * again.
     */
    static final class InterestViewHolder {
        ViewGroup root;
        TextView title;
        ImageView thumbnail;
        ViewGroup actionButton;
        TextView actionText;
        ActionListener clickHandler;
    }
}
