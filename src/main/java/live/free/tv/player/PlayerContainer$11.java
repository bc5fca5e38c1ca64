package live.free.tv.player;

import android.app.Activity;
import android.content.Context;

import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.Episode;
import live.free.tv.classes.Show;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for a channel fetch: replaces the playing channel with the fetched one and starts its
 * first episode.
 */
final class PlayerContainer$11 extends ApiCallback {
    final boolean updateInfoView;
    final PlayerContainer container;

    PlayerContainer$11(PlayerContainer container, Context context) {
        super(context);
        this.container = container;
        this.updateInfoView = false;
    }

    @Override
    public final void reportSuccess(Request request, Response response, String body) {
        super.reportSuccess(request, response, body);

        try {
            // A response without a "getChannel" object gives null here and is reported as an
            // unplayable channel.
            JSONObject channelJson = AppUtils.normalizeItem((new JSONObject(body)).optJSONObject("getChannel"));
            if (channelJson == null) {
                this.container.showError(this.container.context.getString(R.string.error_cant_play_channel));
                return;
            }

            // Channel and episode list are set on the calling thread; only binding and playback
            // start move to the UI thread.
            this.container.playingChannel = new Show(channelJson);
            this.container.episodeList = this.container.playingChannel.getEpisodes();
            this.container.playingChannel.setCommentsOn(false);
            ((Activity) this.container.context).runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // updateInfoView is always false here, so the info view is never rebound by
                    // this callback.
                    if (updateInfoView) {
                        container.mInfoView.bindChannel(container.playingChannel);
                    }

                    // An empty episode list is reported as an error instead of being indexed.
                    if (container.episodeList.size() == 0) {
                        container.showError(container.context.getString(R.string.error_cant_play_channel));
                    } else {
                        LocalDataStore.addRecentPlayed(container.context, container.playingChannel);
                        container.playEpisode(container.playingChannel, (Episode) container.episodeList.get(0), 0, true, true);
                    }

                }
            });
        } catch (JSONException e) {
            // Malformed JSON is only logged; no error is shown to the user.
            e.printStackTrace();
        }

    }
}
