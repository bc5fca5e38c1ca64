/*
 * Opens the adapter's input bar with an empty reply header and binds send to post a new top-level
 * comment.
 */
package live.free.tv.player;

import android.view.View;

final class PostCommentClickListener implements View.OnClickListener {

    final CommentListAdapter adapter;

    PostCommentClickListener(CommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        this.adapter.showCommentInput("", "", "", null, "postComment");
    }
}
