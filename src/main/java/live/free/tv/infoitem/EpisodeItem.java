/*
 * Renders one episode row of a show and decides what a tap on it does. getView reuses an
 * EpisodeHolder stored on recycled views and rebinds everything each time. That covers the
 * highlight for the episode the MainPage player is playing, dimming for watched episodes, the text
 * fields, badge and thumbnail, and a progress bar built from the locally stored played time. A tap
 * checks the network and coupon state first. It then either plays the episode directly or opens
 * its channel in the player container.
 */
package live.free.tv.infoitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.Show;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.player.InfoItemAdapter;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;

import org.json.JSONObject;

public final class EpisodeItem implements InfoItem {
    protected Context context;
    protected Show show;
    protected Episode episode;
    private boolean playOnTap;

    public EpisodeItem(Context context, Show show, Episode episode) {
        this.context = context;
        this.show = show;
        this.episode = episode;
        this.playOnTap = true;
    }

    /**
     * Leaves playOnTap at its default false, so a tap on rows built this way calls openChannel
     * instead of playEpisode.
     */
    public EpisodeItem(Context context, Show show, Episode episode, byte mode) {
        this.context = context;
        this.show = show;
        this.episode = episode;
    }

    @Override
    public final int getViewType() {
        return InfoItemAdapter.InfoViewType.EPISODE - 1;
    }

    @Override
    public final View getView(LayoutInflater layoutInflater, View view) {
        EpisodeHolder episodeHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.infoitem_episode, null);

            episodeHolder = new EpisodeHolder();
            episodeHolder.root = view.findViewById(R.id.infoitem_episode_root);
            episodeHolder.thumbnail = view.findViewById(R.id.infoitem_episode_thumbnail_iv);
            episodeHolder.brandLogo = view.findViewById(R.id.infoitem_episode_brand_iv);
            episodeHolder.tag = view.findViewById(R.id.infoitem_episode_tag_tv);
            episodeHolder.subscript = view.findViewById(R.id.infoitem_episode_subscript_tv);
            episodeHolder.mainTitle = view.findViewById(R.id.infoitem_episode_main_title_tv);
            episodeHolder.subTitle = view.findViewById(R.id.infoitem_episode_sub_title_tv);
            episodeHolder.time = view.findViewById(R.id.infoitem_episode_time_tv);
            episodeHolder.viewCount = view.findViewById(R.id.infoitem_episode_view_count_tv);
            episodeHolder.timeContainer = view.findViewById(R.id.infoitem_media_time_container_cv);
            episodeHolder.watchedProgress = view.findViewById(R.id.infoitem_media_watched_time_progress_rl);
            episodeHolder.unwatchedProgress = view.findViewById(R.id.infoitem_media_unwatched_time_progress_rl);
            episodeHolder.infoContainer = view.findViewById(R.id.infoitem_episode_info_ll);

            view.setTag(R.id.view_tag_holder, episodeHolder);
        } else {
            episodeHolder = (EpisodeHolder) view.getTag(R.id.view_tag_holder);
        }

        // Set on every bind because a recycled root still carries the previous item's listener.
        episodeHolder.root.setOnClickListener(v -> onItemClick(v));

        ContentItem currentPlayingEpisode = null;

        if (context instanceof MainPage) {
            final MainPage mainPage = (MainPage) context;
            currentPlayingEpisode = mainPage.playerContainer.getPlayingEpisode();
        }

        // Matched by id, so a different object for the same episode still counts as playing.
        // Outside a MainPage nothing is highlighted.
        final boolean currentPlayingEpisodeFlag = currentPlayingEpisode != null && episode.id.equals(currentPlayingEpisode.id);
        final boolean watchedFlag = LocalDataStore.hasWatched(this.context, this.show.ref, episode.id);
        episodeHolder.root.setBackgroundResource(currentPlayingEpisodeFlag ? R.color.gray_alpha20 : R.drawable.bg_item);
        // Watched rows fade to 30% opacity, but the episode now playing stays fully opaque even if
        // it was watched.
        episodeHolder.root.setAlpha(watchedFlag && !currentPlayingEpisodeFlag ? 0.3f : 1f);

        JSONObject episodeSettings = AppPrefs.getEpisodeSettings(this.context);
        // With this setting on, the main title comes from stripPrefix applied to the show title
        // and the space-normalized episode title, instead of the raw episode title.
        if (episodeSettings.optBoolean("hideMainTitleRepeatPartEnable")) {
            AppUtils.setTextOrHide(AppUtils.stripPrefix(this.show.getTitle(), AppUtils.normalizeSpaces(this.episode.getTitle())), episodeHolder.mainTitle);
        } else {
            AppUtils.setTextOrHide(this.episode.getTitle(), episodeHolder.mainTitle);
        }
        // With the subtitle setting off, an empty string is passed instead of the episode's
        // subtitle.
        AppUtils.setTextOrHide(episodeSettings.optBoolean("subtitleEnable") ? this.episode.subTitle : "", episodeHolder.subTitle);
        AppUtils.setTextOrHide(this.episode.getDisplayTime(this.context), episodeHolder.time);
        AppUtils.setTextOrHide(this.episode.getViewCountText(this.context), episodeHolder.viewCount);
        AppUtils.setTextOrHide(this.episode.subscript, episodeHolder.subscript);
        AppUtils.setBrandIcon(this.context, this.episode.brand, this.episode.source, episodeHolder.brandLogo);
        AppUtils.setStickerTag(this.context, this.episode.getBadge(), episodeHolder.tag);
        AppUtils.loadImage(this.context, this.episode.thumbnail, episodeHolder.thumbnail, -1, null, null);

        // Read after setTextOrHide has run, so these tell whether time and view count actually
        // received text.
        final int timeVisibility = episodeHolder.time.getVisibility();
        final int viewCountVisibility = episodeHolder.viewCount.getVisibility();
        if (timeVisibility == View.VISIBLE && viewCountVisibility == View.VISIBLE) {
            // Only when both are shown, a bullet separator is put before the view count, e.g. "2
            // days ago" and " • 1.2K views".
            AppUtils.setTextOrHide(" • " + episodeHolder.viewCount.getText().toString(), episodeHolder.viewCount);
        }
        // The info line collapses only when both values are gone, so a single missing value does
        // not remove the other.
        if (timeVisibility == View.GONE && viewCountVisibility == View.GONE) {
            episodeHolder.infoContainer.setVisibility(View.GONE);
        } else {
            episodeHolder.infoContainer.setVisibility(View.VISIBLE);
        }

        // Hidden on every bind so a recycled row drops an earlier episode's progress bar; it is
        // shown again only in the branch below.
        episodeHolder.timeContainer.setVisibility(View.GONE);

        JSONObject playedInfo = LocalDataStore.getWatchedEntry(this.context, this.show.ref, this.episode.id);
        final boolean timeProgressEnabled = AppPrefs.getTimeProgressSettings(this.context).optBoolean("enable");

        // Progress is skipped for live shows and when isBit2Set reports true for the show's
        // playing order.
        if (playedInfo != null && timeProgressEnabled && !this.show.isLive && !AppUtils.isBit2Set(this.show.playingOrder)) {
            final int videoDuration = playedInfo.optInt("videoDuration");
            final int playedTime = playedInfo.optInt("playedTime");

            // optInt returns 0 for a missing key, so a missing or zero value in either field
            // leaves the bar hidden. This also avoids a weight split with a zero total.
            if (playedTime != 0 && videoDuration != 0) {
                LinearLayout.LayoutParams watchedParams = (LinearLayout.LayoutParams) episodeHolder.watchedProgress.getLayoutParams();
                LinearLayout.LayoutParams unwatchedParams = (LinearLayout.LayoutParams) episodeHolder.unwatchedProgress.getLayoutParams();

                episodeHolder.timeContainer.setVisibility(View.VISIBLE);
                // The weights split the bar in proportion. Played 300 of 1200 gives weights 300
                // and 900, so the watched part fills a quarter of the width.
                watchedParams.weight = playedTime;
                unwatchedParams.weight = videoDuration - playedTime;
                episodeHolder.watchedProgress.setLayoutParams(watchedParams);
                episodeHolder.unwatchedProgress.setLayoutParams(unwatchedParams);
            }
        }

        return view;
    }

    private void onItemClick(View view) {
        // A false result from isNetworkConnected shows the network error dialog and stops.
        if (!AppUtils.isNetworkConnected()) {
            DialogFactory.createNetworkErrorDialog(this.context).show();
            return;
        }
        // Coupon shows open the coupon dialog instead, whichever playOnTap mode the item has.
        if (this.show.isCoupon) {
            DialogFactory.createCouponDialog(this.context, this.show, this.episode, this.show.getTitle()).show();
            return;
        }
        // Both branches cast the context to MainPage without the instanceof check that getView
        // uses, so this path requires a MainPage context.
        if (this.playOnTap) ((MainPage) context).playerContainer.playEpisode(null, this.episode, 0, true, false);
        else ((MainPage) context).playerContainer.openChannel(this.show.id, this.episode.id, false, null, this.show.trace);
    }

    static final class EpisodeHolder {
        ViewGroup root;
        ImageView thumbnail;
        ImageView brandLogo;
        TextView tag;
        TextView subscript;
        TextView mainTitle;
        TextView subTitle;
        TextView time;
        TextView viewCount;
        CardView timeContainer;
        RelativeLayout watchedProgress;
        RelativeLayout unwatchedProgress;
        LinearLayout infoContainer;

        private EpisodeHolder() {
        }
    }
}
