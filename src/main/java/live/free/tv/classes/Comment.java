/*
 * Builds one comment's display model from a JSON object. It copies the id, text, timestamp and
 * counts, precomputes a relative time label, and gives the comment an empty vertical LinearLayout
 * to hold its views.
 */
package live.free.tv.classes;

import android.content.Context;
import android.widget.LinearLayout;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public final class Comment {
    public String id;
    public String uuid;
    public String userName;

    public String content;
    public long createdMillis;
    public String timeText;

    public int likeCount;
    public int replyCount;
    public int extraReplies = 0;

    public LinearLayout container;

    public boolean mine;
    public boolean pinned = false;

    private Context context;

    public Comment(Context context, JSONObject json, String userName, boolean mine) {
        this.context = context;
        id = json.optString("_id");
        uuid = json.optString("uuid");
        this.userName = userName;
        content = json.optString("content");
        // The server value is in seconds. A missing value gives 0, which is the epoch.
        createdMillis = json.optLong("created", 0) * 1000;

        // A timestamp that is not in the past, such as one slightly ahead of the device clock,
        // shows the just-now string instead of a relative time.
        timeText = createdMillis < System.currentTimeMillis() ?
                AppUtils.formatRelativeTime(this.context, createdMillis) : this.context.getString(R.string.time_just_now);;

        likeCount = json.optInt("likeCount");
        replyCount = json.optInt("replyCount");

        this.mine = mine;

        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Adds extraReplies, which starts at 0, to the server's reply count; for example, 4 and 2 give
     * 6.
     */
    public final int getTotalReplies() {
        return replyCount + extraReplies;
    }
}
