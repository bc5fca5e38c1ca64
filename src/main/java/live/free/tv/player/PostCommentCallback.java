/*
 * Handles the result of posting a new top-level comment. On success the returned thread is
 * rendered again; when the server says to save locally, a local copy is made, placed first and
 * stored on the device. Then the share flow runs. On failure it shows a rate-limit toast or
 * retries.
 */
package live.free.tv.player;

import android.content.Context;
import android.view.View;

import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

final class PostCommentCallback extends ApiCallback {

    final CommentListAdapter adapter;
    final String videoId;
    final String content;
    final Context context;
    final String channelId;
    final String extraId;

    PostCommentCallback(CommentListAdapter adapter,
                           Context context,
                           String videoId,
                           String content,
                           Context postCommentContext,
                           String channelId,
                           String extraId) {
        // The first context goes to ApiCallback; the field keeps postCommentContext, which is used
        // for rendering and storage.
        super(context, true);
        this.adapter = adapter;
        this.videoId = videoId;
        this.content = content;
        this.context = postCommentContext;
        this.channelId = channelId;
        this.extraId = extraId;
    }

    @Override
    public void reportSuccess(Request okHttpRequest, Response okHttpResponse, String response) {
        super.reportSuccess(okHttpRequest, okHttpResponse, response);

        try {
            JSONObject idJson = new JSONObject(response);
            JSONObject commentJson = idJson.getJSONObject("postComment");
            JSONObject firstComment = new JSONObject();
            // If "postComment" is missing, getJSONObject throws a JSONException, which the
            // handler below catches.
            boolean saved = commentJson.optBoolean("saveToLocal");
            // Create a fake first comment if saved to local
            if (saved) {
                long created = System.currentTimeMillis() / 1000;
                // With videoId "v" and 1000 seconds, the id is "fake:v:1000".
                String id = "fake:" + this.videoId + ":" + created;
                String uuid = AppPrefs.getUniqueUuid(this.adapter.context);
                try {
                    firstComment.put("_id", id);
                    firstComment.put("uuid", uuid);
                    firstComment.put("content", this.content);
                    firstComment.put("created", created);
                    firstComment.put("likeCount", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // When not saved, the server's thread already holds the comment, so none is put first.
            this.adapter.renderThread(this.context, commentJson, this.channelId, this.videoId, this.extraId, saved ? firstComment : null);
            if (saved) {
                // Stored only after renderThread, which reads stored messages for this video, so
                // the new copy is not added twice.
                LocalDataStore.addBannedMessage(this.context, this.videoId, firstComment);
            }

            this.adapter.emptyView.setVisibility(View.GONE);
            this.adapter.shareToSocial(this.context, this.videoId, this.extraId, this.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportFailure(Request okHttpRequest, Response okHttpResponse, String s, Throwable throwable) {
        super.reportFailure(okHttpRequest, okHttpResponse, s, throwable);

        TvAnalytics.logCommentSendFail(this.adapter.context, s);

        // HTTP 429 gets a rate-limit toast; other failures retry through onRetry2 while retryCount
        // is below 2.
        if (okHttpResponse.code() == 429) {
            AppUtils.showToast(context, this.context.getString(R.string.comment_too_much_error_toast), 1);
        } else {
            if (this.retryCount < 2) {
                onRetry2(okHttpRequest, this);
            }
        }
    }
}
