/*
 * Shows a recommended channel in the same row layout as episode rows, filling the title, subtitle,
 * time, view count, subscript, brand, badge and thumbnail from the Show. Unlike episode rows, it
 * has no playing highlight, watched dimming or progress bar. Clicking checks the network, starts
 * the channel through the MainPage's player container and logs the click with its source and
 * channel id.
 */
package live.free.tv.player;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.Show;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

public final class RecommendChannelView implements ItemView {

    Show item;
    /**
     * Cast to MainPage in the click handler, so clicks need a MainPage context.
     */
    Context context;

    public RecommendChannelView(Context context, Show item) {

        this.context = context;
        this.item = item;
    }

    @Override
    public final int getViewType() {

        return RecommendAdapter.RecommendViewType.RECOMMEND_CHANNEL - 1;
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, Show show) {

        RecommendViewHolder holder;

        // Same layout as episode rows, but only the text, icon and thumbnail views are cached in
        // this holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.infoitem_episode, null);
            holder = new RecommendViewHolder();

            holder.root = convertView.findViewById(R.id.infoitem_episode_root);
            holder.thumbnail = convertView.findViewById(R.id.infoitem_episode_thumbnail_iv);
            holder.brand = convertView.findViewById(R.id.infoitem_episode_brand_iv);
            holder.mainTitle = convertView.findViewById(R.id.infoitem_episode_main_title_tv);
            holder.tag = convertView.findViewById(R.id.infoitem_episode_tag_tv);
            holder.subscript = convertView.findViewById(R.id.infoitem_episode_subscript_tv);
            holder.subTitle = convertView.findViewById(R.id.infoitem_episode_sub_title_tv);
            holder.time = convertView.findViewById(R.id.infoitem_episode_time_tv);
            holder.viewCount = convertView.findViewById(R.id.infoitem_episode_view_count_tv);

            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }

        // Set on every bind so a recycled row's listener captures this channel.
        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Without a network connection only the error dialog is shown; nothing is played
                // or logged.
                if (!AppUtils.isNetworkConnected()) {
                    DialogFactory.createNetworkErrorDialog(context).show();
                    return;
                }

                ((MainPage) context).playerContainer.playChannel(item);

                // The click is logged after playback starts, tagged with the
                // "playerRecommendChannel" source and this channel's id.
                Map<String, Object> params = new ArrayMap<>();
                params.put("from", "playerRecommendChannel");
                params.put("fromChannelRef", item.id);

                TvAnalytics.logItemClick(context, params);
            }
        });

        AppUtils.setTextOrHideColored(item.getTitle(),
                context.getResources().getColor(R.color.freetv_dark_text_primary),
                holder.mainTitle);

        // With the subtitle setting off, the sub-title view gets an empty string instead of the
        // channel's subtitle.
        if (AppPrefs.getEpisodeSettings(context).optBoolean("subtitleEnable")) {

            AppUtils.setTextOrHideColored(item.subTitle,
                    context.getResources().getColor(R.color.freetv_dark_text_secondary), holder.subTitle);

        } else {

            AppUtils.setTextOrHideColored("", context.getResources().getColor(R.color.freetv_dark_text_secondary), holder.subTitle);
        }

        AppUtils.setTextOrHideColored(item.getDisplayTime(context),
                context.getResources().getColor(R.color.freetv_dark_text_secondary), holder.time);

        AppUtils.setTextOrHideColored(item.getViewCountText(context),
                ContextCompat.getColor(context, R.color.freetv_dark_text_secondary), holder.viewCount);

        AppUtils.setTextOrHide(item.subscript, holder.subscript);

        AppUtils.setBrandIcon(context, item.brand, item.source, holder.brand);

        AppUtils.setStickerTag(context, item.getBadge(), holder.tag);

        AppUtils.loadImage(context, item.thumbnail, holder.thumbnail, -1, null, item.imageGravity);

        return convertView;
    }

    /**
     * Caches the row's child views; stored in the row's tag when first inflated.
     */
    static final class RecommendViewHolder {

        ViewGroup root;
        ImageView thumbnail;
        ImageView brand;
        TextView tag;
        TextView subscript;
        TextView mainTitle;
        TextView subTitle;
        TextView time;
        TextView viewCount;
    }
}
