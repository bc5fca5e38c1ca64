/*
 * Builds one list row for an episode or channel item and, on click, starts playback through the
 * MainPage's player container. Row views are looked up once and cached in a holder stored as the
 * view's tag, so recycled rows skip the lookups. Each bind compares the item's id with the
 * player's playing channel and episode to highlight the row, and checks the local watch history to
 * dim watched rows. Stored played time and duration drive a two-part progress bar. The same stored
 * history supplies the resume position when an episode is clicked.
 */
package live.free.tv.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.Show;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;

import org.json.JSONObject;

public final class EpisodeItemView implements ItemView {

    /**
     * Declared as ContentItem; the click handler rebuilds an Episode or Show from its JSON as
     * needed.
     */
    ContentItem item;
    /**
     * Cast to MainPage in the click handler, so clicks need a MainPage context; the playing-state
     * lookup checks the type first.
     */
    Context context;

    public EpisodeItemView(Context context, Episode item) {

        this.context = context;
        this.item = item;
    }

    @Override
    public final int getViewType() {

        return RecommendAdapter.RecommendViewType.EPISODE - 1;
    }

    @Override
    public final View getView(LayoutInflater inflater, View convertView, Show show) {

        EpisodeViewHolder holder;

        // First use of this row view: inflate it and cache its children in a holder, so later
        // rebinds of the recycled view only read the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.infoitem_episode, null);
            holder = new EpisodeViewHolder();

            holder.root = convertView.findViewById(R.id.infoitem_episode_root);
            holder.thumbnail = convertView.findViewById(R.id.infoitem_episode_thumbnail_iv);
            holder.brand = convertView.findViewById(R.id.infoitem_episode_brand_iv);
            holder.tag = convertView.findViewById(R.id.infoitem_episode_tag_tv);
            holder.subscript = convertView.findViewById(R.id.infoitem_episode_subscript_tv);
            holder.mainTitle = convertView.findViewById(R.id.infoitem_episode_main_title_tv);
            holder.subTitle = convertView.findViewById(R.id.infoitem_episode_sub_title_tv);
            holder.time = convertView.findViewById(R.id.infoitem_episode_time_tv);
            holder.viewCount = convertView.findViewById(R.id.infoitem_episode_view_count_tv);

            holder.mediaTimeContainer = convertView.findViewById(R.id.infoitem_media_time_container_cv);
            holder.watchedProgress = convertView.findViewById(R.id.infoitem_media_watched_time_progress_rl);
            holder.unwatchedProgress = convertView.findViewById(R.id.infoitem_media_unwatched_time_progress_rl);
            holder.infoContainer = convertView.findViewById(R.id.infoitem_episode_info_ll);

            convertView.setTag(holder);
        } else {
            holder = (EpisodeViewHolder) convertView.getTag();
        }

        // Set on every bind so the listener of a recycled view captures this item and show, not
        // the one it last showed.
        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Without a network connection only the error dialog is shown and no playback
                // starts.
                if (!AppUtils.isNetworkConnected()) {
                    DialogFactory.createNetworkErrorDialog(context).show();
                    return;
                }

                // For a shuffled show the item is always played as an episode channel, whatever
                // its type.
                if (show.shuffled) {

                    Episode episode = new Episode(item.getJson());

                    ((MainPage) context).playerContainer.playEpisodeChannel(episode, false);

                } else {

                    // Channel items with a tvListId are fetched by id first and handled by a
                    // PlayerInfoListener; other channel items play at once.
                    if (AppUtils.isChannelType(item.getType())) {

                        Show showChannel = new Show(item.getJson());

                        if (showChannel.tvListId != null) {

                            PlayerContainer playerContainer = ((MainPage) context).playerContainer;

                            ApiClient.fetchChannel(playerContainer.context, showChannel.id,
                                    playerContainer.new PlayerInfoListener(playerContainer.context));

                        } else {

                            ((MainPage) context).playerContainer.playChannel(showChannel);
                        }
                    } else {

                        Episode episode = new Episode(item.getJson());

                        // Playback starts from 0 unless a stored position for this show and item
                        // is found.
                        int videoPlayedTime = 0;

                        if (show != null && item != null) {

                            videoPlayedTime = LocalDataStore.getPlayedTime(context, show.ref, item.id);
                        }

                        ((MainPage) context).playerContainer.playEpisode(show, episode, videoPlayedTime, true, false);
                    }
                }
            }
        });

        // Both stay null when the context is not a MainPage, which makes isPlaying false.
        ContentItem playingChannel = null;
        ContentItem playingEpisode = null;

        if (context instanceof MainPage) {

            playingChannel = ((MainPage) context).playerContainer.getPlayingChannel();

            playingEpisode = ((MainPage) context).playerContainer.getPlayingEpisode();
        }

        // A row counts as playing if its id matches either the playing channel or the playing
        // episode.
        boolean isPlaying = (playingChannel != null && item.id.equals(playingChannel.id)) ||
                (playingEpisode != null && item.id.equals(playingEpisode.id));

        boolean isWatched = LocalDataStore.hasWatched(context, show.ref, item.id);

        if (isPlaying) {

            holder.root.setBackgroundResource(R.color.gray20);

        } else {

            holder.root.setBackgroundResource(R.drawable.bg_item);
        }

        // Watched rows are dimmed to 0.3 only when not playing; alpha is reset to 1 otherwise
        // because a recycled view may carry the dimmed value.
        if (isWatched && !isPlaying) {

            holder.root.setAlpha(0.3f);

        } else {

            holder.root.setAlpha(1);
        }

        AppUtils.setTextOrHideColored(item.getTitle(),
                context.getResources().getColor(R.color.freetv_dark_text_primary),
                holder.mainTitle);

        // With the subtitle setting off, the sub-title view gets an empty string instead of the
        // item's subtitle.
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

        // Read after the helpers above ran, so these reflect whether time and view count were
        // actually shown.
        int timeVisibility = holder.time.getVisibility();
        int viewVisibility = holder.viewCount.getVisibility();

        // With both shown, the count gets a separator prefix, e.g. "1.2K views" becomes " • 1.2K
        // views".
        if (timeVisibility == View.VISIBLE && viewVisibility == View.VISIBLE) {

            String viewStr = holder.viewCount.getText().toString();

            AppUtils.setTextOrHide(" • " + viewStr, holder.viewCount);
        }

        // The info row is hidden only when both texts are GONE; any other combination keeps it
        // visible.
        if (timeVisibility == View.GONE && viewVisibility == View.GONE) {

            holder.infoContainer.setVisibility(View.GONE);

        } else {

            holder.infoContainer.setVisibility(View.VISIBLE);
        }

        // Hidden by default on every bind so a recycled row does not keep a previous item's
        // progress bar.
        holder.mediaTimeContainer.setVisibility(View.GONE);

        JSONObject watchedEntry = LocalDataStore.getWatchedEntry(context, show.ref, item.id);

        JSONObject timeProgressSettings = AppPrefs.getTimeProgressSettings(context);

        boolean enableTimeProgressSettings = timeProgressSettings.optBoolean("enable");

        // The bar needs a watch entry and the enable flag, and is skipped for live shows and when
        // isBit2Set is true for the show's playingOrder.
        if (watchedEntry != null && enableTimeProgressSettings && !show.isLive && !AppUtils.isBit2Set(show.playingOrder)) {

            int playedTime = watchedEntry.optInt("playedTime");
            int videoDuration = watchedEntry.optInt("videoDuration");

            // A zero played time or duration leaves the bar hidden.
            if (playedTime != 0 && videoDuration != 0) {

                LinearLayout.LayoutParams watchedPrams = (LinearLayout.LayoutParams) holder.watchedProgress.getLayoutParams();
                LinearLayout.LayoutParams unWatchedPrams = (LinearLayout.LayoutParams) holder.unwatchedProgress.getLayoutParams();

                holder.mediaTimeContainer.setVisibility(View.VISIBLE);

                // The progress bar is split by layout weights: played vs. remaining time
                watchedPrams.weight = playedTime;
                // E.g. playedTime 300 and videoDuration 1200 give weights 300 and 900, so the
                // watched part fills a quarter of the bar.
                unWatchedPrams.weight = videoDuration - playedTime;

                holder.watchedProgress.setLayoutParams(watchedPrams);
                holder.unwatchedProgress.setLayoutParams(unWatchedPrams);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views; stored in the row's tag when first inflated.
     */
    static final class EpisodeViewHolder {

        ViewGroup root;
        ImageView thumbnail;
        ImageView brand;
        TextView tag;
        TextView subscript;
        TextView mainTitle;
        TextView subTitle;
        TextView time;
        TextView viewCount;

        CardView mediaTimeContainer;
        RelativeLayout watchedProgress;
        RelativeLayout unwatchedProgress;
        LinearLayout infoContainer;
    }
}
