/*
 * Opens the input bar to reply under a top-level comment, showing the given title and text and
 * targeting replyToId.
 */
package live.free.tv.player;

import android.view.View;

import live.free.tv.classes.Comment;

final class ReplyClickListener implements View.OnClickListener {

    final CommentListAdapter adapter;
    final String title;
    final String text;
    final String replyToId;
    final Comment comment;

    ReplyClickListener(CommentListAdapter adapter, String title, String text, String replyToId, Comment comment) {
        this.adapter = adapter;
        this.title = title;
        this.text = text;
        this.replyToId = replyToId;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // The reply is posted under this.comment, while replyToId names the user addressed.
        this.adapter.showCommentInput(this.title, this.text, this.replyToId, this.comment, "replyComment");
    }
}
