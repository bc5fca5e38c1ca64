/*
 * Toggles the like on a reply row built by renderReplies, which has no Comment model: the liked
 * state lives in the row's view tag and the count in the button text. The row is updated at once
 * and the adapter's current ids plus this message id are sent to the server.
 */
package live.free.tv.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import live.free.tv.R;
import live.free.tv.classes.ApiClient;
import live.free.tv.util.AppUtils;

final class LikeClickListener implements View.OnClickListener {

    final CommentListAdapter adapter;
    final View itemView;
    final TextView likeText;
    final Context context;
    final ImageView likeIcon;
    final String messageId;

    LikeClickListener(
            CommentListAdapter adapter,
            View itemView,
            TextView likeText,
            Context context,
            ImageView likeIcon,
            String messageId) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.likeText = likeText;
        this.context = context;
        this.likeIcon = likeIcon;
        this.messageId = messageId;
    }

    @Override
    public void onClick(View v) {
        // The tag must have been set to a boolean before the click, as renderReplies does.
        boolean wasLiked = (boolean) this.itemView.getTag(R.id.view_tag_liked);
        // The like count is the second word of the button text
        int currentLikeCount = Integer.parseInt(this.likeText.getText().toString().split(" ")[1]);
        // For a text whose second word is 3, liking gives 4 and unliking gives 2.
        int newLikeCount = currentLikeCount + (wasLiked ? -1 : 1);
        this.likeText.setText(String.format(context.getString(R.string.comment_like_btn_title), newLikeCount));
        likeText.setTextColor(this.adapter.context.getResources().getColor(wasLiked ? R.color.white_alpha60 : R.color.freetv_yellow));
        AppUtils.setIconColor(this.likeIcon, this.adapter.context.getResources().getColor(wasLiked ? R.color.white_alpha60 : R.color.freetv_yellow));
        this.itemView.setTag(R.id.view_tag_liked, !wasLiked);
        // wasLiked tells the server whether this click removes or adds the like.
        ApiClient.likeComment(this.adapter.context, this.adapter.channelId, this.adapter.videoId, this.adapter.extraId, this.messageId, wasLiked);
    }
}
