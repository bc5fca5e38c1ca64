package live.free.tv.player;

import android.content.Context;

import java.util.Collections;
import java.util.Iterator;

import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ContentItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.Show;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for a channel refetch: merges into the current channel, then positions playback on the
 * requested episode.
 */
final class PlayerContainer$28 extends ApiCallback {
    final boolean mergeChannel;
    final ContentItem.TraceInfo traceInfo;
    final String episodeId;
    final ContentItem.VectorBuilder playOptions;
    final PlayerContainer container;

    PlayerContainer$28(PlayerContainer container, Context context, ContentItem.TraceInfo traceInfo, String episodeId) {
        super(context, true);
        this.container = container;
        // mergeChannel is always true and playOptions always null, so the option block below never
        // runs.
        this.mergeChannel = true;
        this.playOptions = null;
        this.traceInfo = traceInfo;
        this.episodeId = episodeId;
    }

    @Override
    public final void reportSuccess(Request request, Response response, String body) {
        JSONObject channelJson;
        int episodeIndex;
        super.reportSuccess(request, response, body);

        try {
            channelJson = AppUtils.normalizeItem((new JSONObject(body)).optJSONObject("getChannel"));
            // Top-level missing keys and arrays take fetched values; existing scalars stay as they
            // were.
            if (this.mergeChannel) {
                // Fetched values are added to the current channel; nested objects only gain missing keys.
                JSONObject currentJson = this.container.playingChannel.getJson();
                Iterator<String> keys = channelJson.keys();

                while (keys.hasNext()) {
                    String key = keys.next();

                    // A failing key is logged and skipped so the remaining keys still merge.
                    try {
                        if (!currentJson.has(key)) {
                            currentJson.put(key, channelJson.opt(key));
                        } else if (channelJson.opt(key) instanceof JSONArray) {
                            currentJson.put(key, channelJson.opt(key));
                        } else if (channelJson.opt(key) instanceof JSONObject) {
                            JSONObject currentChild = currentJson.optJSONObject(key);
                            JSONObject fetchedChild = channelJson.optJSONObject(key);
                            if (currentChild != null && fetchedChild != null) {
                                Iterator<String> childKeys = fetchedChild.keys();

                                while (childKeys.hasNext()) {
                                    String childKey = childKeys.next();
                                    if (!currentChild.has(childKey)) {
                                        currentChild.put(childKey, fetchedChild.opt(childKey));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                this.container.setPlayingChannel(new Show(currentJson));
            } else {
                this.container.setPlayingChannel(new Show(channelJson));
            }

            ContentItem.VectorBuilder options;
            if ((options = this.playOptions) != null) {
                if (options.hidden) {
                    this.container.playingChannel.setCommentsOn(true);
                }

                if (this.playOptions.live) {
                    this.container.playingChannel.saveEpisodesOn();
                }

                if (this.playOptions.index != -1) {
                    this.container.playingChannel.playingOrder = this.playOptions.index;
                }
            }

            if (this.traceInfo != null) {
                this.container.playingChannel.mergeTrace(this.traceInfo);
            }

            if (this.container.channelListener != null) {
                PlayerContainer.ChannelListener listener = this.container.channelListener;
                Show channel = this.container.playingChannel;
            }

            this.container.episodeList = this.container.playingChannel.getEpisodes();
            // An empty list stops before reversing, rotating or indexing.
            if (this.container.episodeList.size() == 0) {
                this.container.showError(this.container.context.getString(R.string.error_cant_play_channel));
                return;
            }

            // An even playingOrder plays episodes in reverse list order.
            if (AppUtils.isEvenValue(this.container.playingChannel.playingOrder)) {
                Collections.reverse(this.container.episodeList);
            }

            TvAnalytics.logChannelPlay(this.container.context, this.container.playingChannel, true);
            LocalDataStore.pruneWatched(this.container.context, this.container.playingChannel.ref, this.container.episodeList);
            LocalDataStore.addRecentPlayed(this.container.context, this.container.playingChannel);
            LocalDataStore.markUpdateSeen(this.container.context, this.container.playingChannel.id);
            // A negative index (episode not found) leaves the list and views untouched with no
            // error shown.
            episodeIndex = AppUtils.indexOfItemId(this.container.episodeList, this.episodeId);
            if (episodeIndex >= 0) {
                if (AppUtils.isBit1Set(this.container.playingChannel.playingOrder)) {
                    // Example: 5 episodes, index 2: rotating by 3 moves the element at 2 to index
                    // 0.
                    Collections.rotate(this.container.episodeList, this.container.episodeList.size() - episodeIndex);
                }

                this.container.mInfoView.bindChannel(this.container.playingChannel);
                // The episode is read at the index found before rotation, so with rotation it is a
                // different item.
                this.container.playingEpisode = (Episode) this.container.episodeList.get(episodeIndex);
                this.container.setTitles(this.container.playingChannel.getTitle(), this.container.playingEpisode.getTitle());
                this.container.mInfoView.setInfoButtons(this.container.playingChannel, this.container.playingEpisode);
                this.container.mInfoView.setMode(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.container.showError(this.container.context.getString(R.string.error_cant_play_channel));
            return;
        }
    }

    @Override
    public final void reportFailure(Request request, Response response, String body, Throwable error) {
        super.reportFailure(request, response, body, error);
        this.container.showError(this.container.context.getString(R.string.error_load_failed));
    }
}
