/*
 * Shows a video's or channel's comment thread in a ListView, lets the user like, reply to, report
 * and share comments, and posts new comments and replies. loadCommentThread or PostCommentCallback
 * hands server JSON to renderThread, which parses it into the comments list. populateComments then
 * sorts and filters that list into the adapter, and getView binds each row. A comment's replies
 * are fetched on demand by loadReplies and built by renderReplies into the comment's own container
 * layout, which getView moves into whichever row shows that comment. showCommentInput opens the
 * shared input bar and rebinds the send button for either a new comment or a reply; after a send
 * succeeds, shareToSocial may open a share target.
 */
package live.free.tv.player;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.free.tv.R;
import live.free.tv.classes.ApiCallback;
import live.free.tv.classes.ApiClient;
import live.free.tv.classes.Comment;
import live.free.tv.classes.Episode;
import live.free.tv.classes.Show;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.services.events.CommentCountEvent;

import org.greenrobot.eventbus.EventBus;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppPreferences;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;
import live.free.tv.util.TvAnalytics;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentListAdapter extends ArrayAdapter<Comment> {

    /**
     * Kept separately from the adapter's own context because listeners and callbacks reach it as
     * adapter.context.
     */
    Context context;
    Show channel;
    Episode video;
    /**
     * channelId, videoId and extraId are only set at the end of populateComments; they are the ids
     * used by likes, reply fetches and reply posts, so those actions need a thread to have been
     * rendered first.
     */
    String channelId;
    String videoId;
    /**
     * Episode id of the current thread; passed to the API wherever an episode id is expected.
     */
    String extraId;
    /**
     * Master list of every parsed comment, including blacklisted ones. populateComments sorts it
     * in place and copies only the unblocked entries into the adapter, so indexes here can differ
     * from adapter positions.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Id of a top-level comment whose replies should be fetched again the next time getView binds
     * it while its replies are open; set by showReplyDialog and cleared once used.
     */
    private String pendingReplyId = null;
    private RelativeLayout commentRoot;
    private ListView listView;
    RelativeLayout headerLayout;
    private RelativeLayout inputLayout;
    private LinearLayout actionBar;

    TextView emptyView;
    TextView refreshText;
    ImageView refreshIcon;
    private EditText commentInput;
    private TextView maxLengthText;
    private TextView repliedUserNameText;
    private TextView repliedMessageText;
    private ImageView sendButton;
    private CheckBox facebookCheckBox;
    private ShareButton facebookShareButton;
    private CheckBox twitterCheckBox;
    private CheckBox lineCheckBox;

    public CommentListAdapter(Context context,
                              RelativeLayout commentRoot,
                              LinearLayout actionBar,
                              ListView listView,
                              TextView emptyView,
                              RelativeLayout headerLayout,
                              RelativeLayout inputLayout,
                              RelativeLayout shareButtonLayout,
                              RelativeLayout refreshButtonLayout) {
        // Resource id 0 is enough because getView inflates its own row layout and never asks
        // ArrayAdapter for one.
        super(context, 0);
        this.context = context;
        this.commentRoot = commentRoot;
        this.actionBar = actionBar;
        this.listView = listView;
        this.emptyView = emptyView;
        this.headerLayout = headerLayout;
        this.inputLayout = inputLayout;

        // All input and share views are looked up once here; the layouts passed in must contain
        // these ids or later calls will fail on null views.
        this.commentInput = this.inputLayout.findViewById(R.id.infopage_comment_et);
        this.maxLengthText = this.inputLayout.findViewById(R.id.infopage_comment_max_length_tv);
        this.repliedUserNameText = this.inputLayout.findViewById(R.id.infopage_replied_user_name_tv);
        this.repliedMessageText = this.inputLayout.findViewById(R.id.infopage_replied_user_message_tv);
        this.sendButton = this.inputLayout.findViewById(R.id.infopage_send_comment_iv);

        this.facebookCheckBox = shareButtonLayout.findViewById(R.id.infopage_post_comment_to_facebook_cb);
        this.facebookShareButton = shareButtonLayout.findViewById(R.id.infopage_post_comment_to_facebook_btn);
        this.twitterCheckBox = shareButtonLayout.findViewById(R.id.infopage_post_comment_to_twitter_cb);
        this.lineCheckBox = shareButtonLayout.findViewById(R.id.infopage_post_comment_to_line_cb);
        this.refreshText = refreshButtonLayout.findViewById(R.id.infopage_comment_refresh_tv);
        this.refreshIcon = refreshButtonLayout.findViewById(R.id.infopage_comment_refresh_iv);

        this.commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows a live count against 250, for example "12/250" after twelve characters,
                // and tints the send icon blue while there is text and white when the box is
                // empty.
                int len = charSequence.length();
                if (len == 0) {
                    maxLengthText.setVisibility(View.GONE);
                    sendButton.setColorFilter(context.getResources().getColor(R.color.white));
                    return;
                }
                sendButton.setColorFilter(context.getResources().getColor(R.color.freetv_blue));
                maxLengthText.setVisibility(View.VISIBLE);
                maxLengthText.setText(len + "/250");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        this.commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Show comment rule dialog
                if (AppPreferences.getCommentRulesDialog(context) && hasFocus) {
                    // A first-time commenter who has never set a nickname gets the rules dialog
                    // with a runnable that opens the nickname editor; the first-time flag is
                    // cleared only on this branch.
                    if (AppPreferences.getFirstTimeComment(context) && !AppPrefs.hasEditedNickname(context)) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Dialog dialog = DialogFactory.createEditNicknameDialog(context);
                                dialog.show();
                            }
                        };
                        Dialog dialog2 = DialogFactory.createCommentRulesDialog(context, runnable);
                        dialog2.show();
                        AppPreferences.setFirstTimeComment(context, false);
                    } else {
                        DialogFactory.createCommentRulesDialog(context, null).show();
                    }
                    AppPreferences.setCommentRulesDialog(context, false);
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard view-holder recycling: a new row is inflated only when there is no convertView,
        // otherwise the holder stored in its tag is reused, so every field below must be set on
        // each bind to overwrite the previous comment's state.
        CommentViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.infoitem_comment, null);
            viewHolder = new CommentViewHolder();

            viewHolder.nicknameText = (TextView) convertView.findViewById(R.id.info_item_comment_user_nickname_tv);
            viewHolder.timestampText = (TextView) convertView.findViewById(R.id.info_item_comment_timestamp_tv);
            viewHolder.messageText = (TextView) convertView.findViewById(R.id.info_item_comment_message_tv);
            viewHolder.likeButtonContainer = (ViewGroup) convertView.findViewById(R.id.info_item_comment_like_button_cl);
            viewHolder.likeText = (TextView) convertView.findViewById(R.id.info_item_comment_like_button_tv);
            viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.info_item_comment_like_button_iv);
            viewHolder.replyButtonContainer = (ViewGroup) convertView.findViewById(R.id.info_item_comment_reply_button_cl);
            viewHolder.replyText = (TextView) convertView.findViewById(R.id.info_item_comment_reply_button_tv);
            viewHolder.viewReplyText = (TextView) convertView.findViewById(R.id.info_item_comment_view_reply_tv);
            viewHolder.repliesLayout = (LinearLayout) convertView.findViewById(R.id.info_item_comment_replies_ll);
            viewHolder.reportIcon = (ImageView) convertView.findViewById(R.id.info_item_comment_report_button_iv);
            viewHolder.shareContainer = (ViewGroup) convertView.findViewById(R.id.info_item_comment_share_button_cl);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }
        // final copies let the click listeners below reach the comment and holder of this bind.
        final Comment comment = getItem(position);
        final CommentViewHolder finalHolder = viewHolder;

        AppUtils.setTextOrHide(comment.userName, viewHolder.nicknameText);
        AppUtils.setTextOrHide(comment.timeText, viewHolder.timestampText);
        AppUtils.setTextOrHide(comment.content, viewHolder.messageText);
        AppUtils.setTextOrHide(String.format(context.getString(R.string.comment_like_btn_title), comment.likeCount), viewHolder.likeText);
        // The mine flag decides the highlight: yellow text and icon when set, dimmed white
        // otherwise.
        viewHolder.likeText.setTextColor(context.getResources().getColor(comment.mine ? R.color.freetv_yellow : R.color.white_alpha60));
        AppUtils.setIconColor(viewHolder.likeIcon, context.getResources().getColor(comment.mine ? R.color.freetv_yellow : R.color.white_alpha60));

        viewHolder.likeButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the row at once and flips the model fields, so a later rebind of a
                // recycled row shows the new state without waiting for the server. For example 5
                // likes not yet liked become 6 and highlighted; tapping again returns to 5.
                boolean wasLiked = comment.mine;
                int newLikeCount = comment.likeCount + (wasLiked ? -1 : 1);

                finalHolder.likeText.setText(String.format(context.getString(R.string.comment_like_btn_title), newLikeCount));
                finalHolder.likeText.setTextColor(context.getResources().getColor(wasLiked ? R.color.white_alpha60 : R.color.freetv_yellow));
                AppUtils.setIconColor(finalHolder.likeIcon, context.getResources().getColor(wasLiked ? R.color.white_alpha60 : R.color.freetv_yellow));

                comment.likeCount = newLikeCount;
                comment.mine = !wasLiked;

                // wasLiked tells the server whether this tap removes or adds the like.
                ApiClient.likeComment(context, channelId, videoId, extraId, comment.id, wasLiked);
            }
        });


        viewHolder.replyButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply target is the comment author's uuid, and the input bar shows who and
                // what is being answered.
                CommentListAdapter.this.showCommentInput(String.format(context.getString(R.string.comment_replying_to), comment.userName), comment.content, comment.uuid, comment, "replyComment");

                // comment.container is a single view shared across rebinds and a view may have
                // only one parent, so it is detached from whatever row last held it before being
                // added here; removeAllViews clears that old row's replies layout entirely.
                ViewGroup containerParent = (ViewGroup) comment.container.getParent();
                if (containerParent != null) {
                    containerParent.removeAllViews();
                }
                finalHolder.repliesLayout.removeAllViews();
                finalHolder.repliesLayout.addView(comment.container);
                finalHolder.repliesLayout.setVisibility(View.VISIBLE);
            }
        });

        viewHolder.shareContainer.setOnClickListener(view2 -> {
            shareComment(comment, view2);
        });

        // Users cannot report their own comments; the check compares the author uuid with this
        // device's unique uuid.
        if (comment.uuid.equals(AppPrefs.getUniqueUuid(context))) {
            viewHolder.reportIcon.setVisibility(View.GONE);
        } else {
            viewHolder.reportIcon.setVisibility(View.VISIBLE);
            viewHolder.reportIcon.setOnClickListener(view2 -> {
                CommentListAdapter.this.showReportDialog(comment, view2);
            });
        }

        // The pinned flag lives on the Comment, not the row, so whether replies are open survives
        // scrolling and recycling.
        if (comment.getTotalReplies() > 0) {
            if (comment.pinned) {
                AppUtils.setTextOrHide(context.getString(R.string.comment_hide_reply), viewHolder.viewReplyText);
                ViewGroup containerParent = (ViewGroup) comment.container.getParent();
                if (containerParent != null) {
                    containerParent.removeAllViews();
                }
                viewHolder.repliesLayout.removeAllViews();
                viewHolder.repliesLayout.addView(comment.container);
                viewHolder.repliesLayout.setVisibility(View.VISIBLE);

                // After a report on one of this comment's replies, the replies are fetched again
                // once so the list reflects the change; clearing pendingReplyId first prevents
                // repeated fetches on later binds.
                if (pendingReplyId != null && pendingReplyId.equals(comment.id)) {
                    pendingReplyId = null;
                    CommentListAdapter.this.loadReplies(context, viewHolder.repliesLayout, comment);
                }
            } else {
                // While collapsed, the link offers the total reply count, for example "3" when
                // getTotalReplies returns 3.
                AppUtils.setTextOrHide(String.format(context.getString(R.string.comment_view_reply), String.valueOf(comment.getTotalReplies())), viewHolder.viewReplyText);
                viewHolder.repliesLayout.setVisibility(View.GONE);
            }

            viewHolder.viewReplyText.setVisibility(View.VISIBLE);
            viewHolder.viewReplyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle
                    if (comment.pinned) {
                        comment.pinned = false;
                        finalHolder.repliesLayout.setVisibility(View.GONE);
                        AppUtils.setTextOrHide(String.format(context.getString(R.string.comment_view_reply), String.valueOf(comment.getTotalReplies())), finalHolder.viewReplyText);
                    } else {
                        // Opening replies always triggers a fresh fetch; loadReplies places the
                        // container and makes the layout visible only when the response arrives.
                        comment.pinned = true;
                        CommentListAdapter.this.loadReplies(context, finalHolder.repliesLayout, comment);
                        AppUtils.setTextOrHide(context.getString(R.string.comment_hide_reply), finalHolder.viewReplyText);
                    }
                }
            });
        } else {
            // Rows with no replies hide both the link and the layout, which also clears what a
            // recycled row showed before.
            viewHolder.viewReplyText.setVisibility(View.GONE);
            viewHolder.repliesLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Nothing is tracked unless a video, its id and the episode id are all known.
     */
    private void shareComment(Comment comment, View view) {
        if (videoId != null && extraId != null && video != null) {
            AppUtils.trackWithComment(context, videoId, video.id, comment, video.getTitle(), video.subTitle);
            TvAnalytics.logUserShare(context, channel, video, "commentShare");
        }
    }

    private void showReportDialog(final Comment comment, final View view) {
        Dialog dialog = DialogFactory.createReportMenuDialog(context, comment.uuid, comment.id, comment.userName);
        dialog.show();
    }

    /**
     * Rebuilds the adapter's items from the given list: clears them, sorts newest first, drops
     * comments whose author uuid or message id is blacklisted in local storage, and records how
     * many locally saved replies each comment has. Then it posts the visible count as a
     * CommentCountEvent and remembers the ids for later actions.
     */
    private void populateComments(List<Comment> comments, String channelId, String videoId, String episodeId) {
        clear();
        // Sorting is in place, so the caller's list, normally the comments field, is reordered as
        // well.
        Collections.sort(comments, (s1, s2) -> compareByTime(s1, s2));
        JSONObject blacklistUuid = LocalDataStore.getBlacklistUuid(this.context);
        JSONObject blacklistMessageId = LocalDataStore.getBlacklistMessageId(this.context);
        JSONObject bannedReplies = LocalDataStore.getBannedReplies(this.context);

        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            if (!blacklistUuid.has(comment.uuid) && !blacklistMessageId.has(comment.id)) {
                String replyId = comment.id;
                if (bannedReplies.has(replyId)) {
                    // extraReplies counts replies saved only on this device for this comment, for
                    // example 2 when two local replies are stored under its id.
                    comment.extraReplies = bannedReplies.optJSONArray(replyId).length();
                }
                add(comment);
            }
        }

        // The count is taken after filtering, so blocked comments are not counted.
        EventBus.getDefault().post(new CommentCountEvent(getCount()));
        this.channelId = channelId;
        this.videoId = videoId;
        this.extraId = episodeId;
    }

    /**
     * Orders by createdMillis descending: with s1 at 100 and s2 at 200, s1 is older and 1 is
     * returned, placing s1 after s2.
     */
    private static int compareByTime(Comment s1, Comment s2) {
        if (s1.createdMillis < s2.createdMillis) {
            return 1;
        }
        if (s1.createdMillis == s2.createdMillis) {
            return 0;
        }
        return -1;
    }

    private void loadReplies(final Context context, final LinearLayout repliesLayout, final Comment comment) {
        // The reply JSON is expected under "getCommentReplies", which renderReplies reads; the
        // container is moved into the row only after a successful parse.
        ApiClient.fetchCommentReplies(this.context, this.channelId, this.videoId, this.extraId, comment.id, new ApiCallback(this.context, true) {
            @Override
            public void reportSuccess(Request okHttpRequest, Response okHttpResponse, String response) {
                super.reportSuccess(okHttpRequest, okHttpResponse, response);
                try {
                    JSONObject idJson = new JSONObject(response);
                    CommentListAdapter.this.renderReplies(context, idJson, comment);

                    // Detaches the shared container from any other row first, since a view cannot
                    // have two parents.
                    ViewGroup parent = (ViewGroup) comment.container.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }

                    repliesLayout.removeAllViews();
                    repliesLayout.addView(comment.container);
                    repliesLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the comment's container with one row per reply from either a post-reply response or a
     * fetch response; any other shape returns without change. For a posted reply, visibility of
     * all rows follows whether the replies are open; for a fetch, every row is shown.
     */
    private void renderReplies(Context context, JSONObject idJson, final Comment comment) {
        JSONObject commentJson;
        boolean reply;
        if (idJson.optJSONObject("postCommentReply") != null) {
            commentJson = idJson.optJSONObject("postCommentReply");
            reply = comment.pinned;
        } else {
            if (idJson.optJSONObject("getCommentReplies") == null) {
                return;
            }
            commentJson = idJson.optJSONObject("getCommentReplies");
            reply = true;
        }

        JSONArray messages = commentJson.optJSONArray("messages");
        if (messages != null) {
            LinearLayout repliesLayout = comment.container;
            // Old reply rows are removed so the container holds only this response's replies.
            repliesLayout.removeAllViews();
            JSONObject blacklistUuid = LocalDataStore.getBlacklistUuid(this.context);
            JSONObject blacklistMessageId = LocalDataStore.getBlacklistMessageId(this.context);
            JSONObject users = commentJson.optJSONObject("users");
            JSONArray likes = commentJson.optJSONArray("likes");

            // replyCount is taken from the server messages only, before locally saved replies are
            // appended.
            comment.replyCount = messages.length();

            String commentId = comment.id;
            JSONObject bannedReplies = LocalDataStore.getBannedReplies(this.context);
            if (bannedReplies.has(comment.id)) {
                JSONArray replies = bannedReplies.optJSONArray(commentId);
                // Append the locally saved replies to messages
                for (int j = 0; j < replies.length(); j++) {
                    JSONObject item = replies.optJSONObject(j);
                    messages.put(item);
                }
            }

            // Rows are added from the last message back to the first, so index 0 ends up at the
            // bottom and locally appended replies, with the highest indexes, come first.
            for (int i = (messages.length() - 1); i >= 0; i--) {
                JSONObject message = messages.optJSONObject(i);
                String uuid = message.optString("uuid");
                String id = message.optString("_id");

                if (!blacklistMessageId.has(id) && !blacklistUuid.has(uuid)) {
                    String nickname;
                    // Nickname lookup order: this device's own nickname for its own uuid, then the
                    // users map, and the raw uuid when neither matches.
                    if (uuid.equals(AppPrefs.getUniqueUuid(context))) {
                        nickname = AppPrefs.getUserNickname(context);
                    } else if (users != null && users.has(uuid)) {
                        nickname = users.optJSONObject(uuid).optString("nickname");
                    } else {
                        nickname = uuid;
                    }

                    // atNickname stays empty when the addressed user is unknown, and the content
                    // is then shown without an @ prefix.
                    String atUuid = message.optString("atUuid");
                    String atNickname = "";
                    if (atUuid.equals(AppPrefs.getUniqueUuid(context))) {
                        atNickname = AppPrefs.getUserNickname(context);
                    } else if (users != null && users.has(atUuid)) {
                        atNickname = users.optJSONObject(atUuid).optString("nickname");
                    }

                    boolean liked = false;
                    // A message with no _id is never marked liked.
                    for (int j = 0; !id.equals("") && j < likes.length(); j++) {
                        if (likes.optString(j).equals(id)) {
                            liked = true;
                            break;
                        }
                    }

                    View itemView = LayoutInflater.from(context).inflate(R.layout.infoitem_comment, null);
                    final TextView nicknameText = (TextView) itemView.findViewById(R.id.info_item_comment_user_nickname_tv);
                    final TextView timestampText = (TextView) itemView.findViewById(R.id.info_item_comment_timestamp_tv);
                    final TextView messageText = (TextView) itemView.findViewById(R.id.info_item_comment_message_tv);
                    final ViewGroup likeButtonContainer = (ViewGroup) itemView.findViewById(R.id.info_item_comment_like_button_cl);
                    final TextView likeText = (TextView) itemView.findViewById(R.id.info_item_comment_like_button_tv);
                    final ImageView likeIcon = (ImageView) itemView.findViewById(R.id.info_item_comment_like_button_iv);
                    final ViewGroup replyButtonContainer = (ViewGroup) itemView.findViewById(R.id.info_item_comment_reply_button_cl);
                    final ImageView reportIcon = (ImageView) itemView.findViewById(R.id.info_item_comment_report_button_iv);
                    final ViewGroup replyLayout = (ViewGroup) itemView.findViewById(R.id.info_item_comment_reply_rl);

                    // This is reply content, no need to display the reply row.
                    replyLayout.setVisibility(View.GONE);
                    // The liked state is kept in the view tag because reply rows have no Comment
                    // model; LikeClickListener reads and flips it there.
                    itemView.setTag(R.id.view_tag_liked, liked);
                    nicknameText.setText(nickname);

                    // Convert s to ms
                    long created = message.optLong("created") * 1000;
                    // A creation time not earlier than the device clock shows as "just now"
                    // instead of a relative time.
                    timestampText.setText(created < System.currentTimeMillis() ? AppUtils.formatRelativeTime(this.context, created) : this.context.getString(R.string.time_just_now));
                    messageText.setText(atNickname.equals("") ? message.optString("content") : "@" + atNickname + " " + message.optString("content"));
                    likeText.setText(String.format(context.getString(R.string.comment_like_btn_title), message.optInt("likeCount")));
                    likeText.setTextColor(this.context.getResources().getColor(liked ? R.color.freetv_yellow : R.color.white_alpha60));
                    AppUtils.setIconColor(likeIcon, this.context.getResources().getColor(liked ? R.color.freetv_yellow : R.color.white_alpha60));
                    likeButtonContainer.setOnClickListener(new LikeClickListener(CommentListAdapter.this, itemView, likeText, context, likeIcon, id));
                    String messageContent = message.optString("content");
                    // Replying to a reply still posts under the top-level comment, with the reply
                    // author's uuid as the target.
                    replyButtonContainer.setOnClickListener(new ReplyClickListener(CommentListAdapter.this, nickname, messageContent, uuid, comment));
                    String currentUuid = AppPrefs.getUniqueUuid(this.context);
                    if (uuid.equals(currentUuid)) {
                        reportIcon.setVisibility(View.GONE);
                    } else {
                        reportIcon.setVisibility(View.VISIBLE);
                        // A report from a reply row goes through showReplyDialog, which also marks
                        // the parent comment for a reply refetch.
                        reportIcon.setOnClickListener(view -> CommentListAdapter.this.showReplyDialog(comment, uuid, id, nickname, view));
                    }

                    // While collapsed, only the first reply stays visible
                    if (!reply && i != 0) {
                        itemView.setVisibility(View.GONE);
                    } else {
                        itemView.setVisibility(View.VISIBLE);
                    }
                    repliesLayout.addView(itemView);
                } else {
                    // Blocked users and messages show as deleted
                    View itemView = LayoutInflater.from(context).inflate(R.layout.infoitem_deleted_comment, null);
                    repliesLayout.addView(itemView);
                }
            }
        }
        // Re-runs populateComments with the stored list and ids so reply counts and blacklists are
        // applied again and the list redraws.
        refresh();
    }

    /**
     * Marks the parent comment so the next bind of its row fetches replies again, then opens the
     * report menu for the reply.
     */
    private void showReplyDialog(final Comment comment, String uuid, String id, final String nickname, View view) {
        pendingReplyId = comment.id;
        Dialog dialog = DialogFactory.createReportMenuDialog(context, uuid, id, nickname);
        dialog.show();
    }

    /**
     * Opens at most one share target, chosen by checkbox in the order Twitter, Facebook, LINE;
     * with none checked nothing happens. The link points at a channel page when videoId is null or
     * empty and at a video page otherwise.
     */
    public final void shareToSocial(final Context context, final String channelId, final String videoId, final String content) {
        String params = (videoId == null || videoId.isEmpty()) ? "/share/channel?" : "/share/video?";
        String urlStart = AppUtils.buildWebUrl(params);

        if (this.twitterCheckBox.isChecked()) {
            String str = "https://twitter.com/intent/tweet?text=" + content + " \n";
            // Channel and video ids are appended as query parameters to the base share URL.
            String shareUrl = AppUtils.appendQueryParam(AppUtils.appendQueryParam(urlStart, "channel", channelId), "video", videoId);

            // The long link is shortened first; the tweet intent is opened only when that call
            // succeeds and its JSON has a "shortenUrl" object, and any error there skips the
            // share.
            ApiClient.shortenUrl(context, shareUrl, new ApiCallback(context, true) {
                @Override
                public void reportSuccess(Request okHttpRequest, Response okHttpResponse, String response) {
                    super.reportSuccess(okHttpRequest, okHttpResponse, response);
                    try {
                        JSONObject shortUrlJSON = new JSONObject(response);
                        shortUrlJSON = shortUrlJSON.getJSONObject("shortenUrl");
                        String tinyUrl = shortUrlJSON.optString("shortUrl");
                        String url = str + tinyUrl;
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        CommentListAdapter.this.context.startActivity(intent);

                        TvAnalytics.logUserShare(CommentListAdapter.this.context, channel, video, "postCommentToTwitter");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (this.facebookCheckBox.isChecked()) {
            ((ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("comment", content));
            AppUtils.showToast(context, context.getString(R.string.comment_copied), 1);
            String shareUrl = AppUtils.appendQueryParam(AppUtils.appendQueryParam(urlStart, "channel", channelId), "video", videoId);
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();
            this.facebookShareButton.setShareContent(shareLinkContent);
            // The Facebook SDK share flow is started by clicking its button programmatically.
            this.facebookShareButton.performClick();

            TvAnalytics.logUserShare(this.context, channel, video, "postCommentToFacebook");
        } else if (this.lineCheckBox.isChecked()) {
            String shareUrl = AppUtils.appendQueryParam(AppUtils.appendQueryParam(urlStart, "channel", channelId), "video", videoId);
            String urlString = content + "\n" + shareUrl;
            try {
                // Text and link are URL-encoded as UTF-8 so the newline and any special characters
                // survive in the LINE message URL.
                urlString = URLEncoder.encode(urlString, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String str2 = "https://line.me/R/msg/text/?" + urlString;
            Intent lineIntent = new Intent("android.intent.action.VIEW");
            lineIntent.setData(Uri.parse(str2));
            this.context.startActivity(lineIntent);
            TvAnalytics.logUserShare(this.context, channel, video, "postCommentToLine");
        }
    }

    /**
     * Fetches the thread and renders it, then scrolls to the comment whose id matches
     * replyCommentId. Nothing is fetched when channelId is null or empty.
     */
    public final void loadCommentThread(final Context context, String channelId, final String videoId, String episodeId, final String replyCommentId) {
        if (channelId != null && !channelId.equals("")) {
            ApiClient.fetchCommentThread(context, channelId, videoId, episodeId, new ApiCallback(context, true) {
                @Override
                public void reportSuccess(Request okHttpRequest, Response okHttpResponse, String response) {
                    super.reportSuccess(okHttpRequest, okHttpResponse, response);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject commentThreadJSON = json.getJSONObject("getCommentThread");
                        renderThread(context, commentThreadJSON, channelId, videoId, episodeId, null);
                        // Runs after renderThread, which scrolls to the top, so this later
                        // selection wins; positions come from the sorted comments list.
                        if (!replyCommentId.isEmpty()) {
                            for (int i = 0; i < comments.size(); i++) {
                                Comment comment = comments.get(i);
                                if (comment.id.equals(replyCommentId)) {
                                    listView.setSelection(i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Replaces the comments list with the pinned first comment if any, then the server messages,
     * then comments saved only on this device for this video, and hands them to populateComments.
     * The thread is left unchanged when the JSON has no messages array, but the action bar and
     * comment area are shown in every case.
     */
    void renderThread(Context context, JSONObject commentJson, String channelId, String videoId, String episodeId, JSONObject firstComment) {
        JSONArray messages = commentJson.optJSONArray("messages");
        if (messages != null) {
            comments.clear();
            JSONObject users = commentJson.optJSONObject("users");
            JSONArray likes = commentJson.optJSONArray("likes");
            if (firstComment != null) {
                // firstComment is a locally saved comment supplied by PostCommentCallback; its
                // place here does not matter for display because populateComments sorts by time.
                comments.add(CommentListAdapter.parseComment(context, firstComment, users, likes));
            }
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message != null) {
                    comments.add(CommentListAdapter.parseComment(context, message, users, likes));
                }
            }

            JSONArray bannedMessages = LocalDataStore.getBannedMessages(context, videoId);
            if (bannedMessages != null) {
                for (int i = 0; i < bannedMessages.length(); i++) {
                    JSONObject message = bannedMessages.optJSONObject(i);
                    if (message != null) {
                        comments.add(CommentListAdapter.parseComment(context, message, users, likes));
                    }
                }
            }

            // The empty view depends on the count before blacklist filtering.
            if (comments.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            populateComments(comments, channelId, videoId, episodeId);
            // Resets the refresh label and icon to white once a thread has loaded.
            refreshText.setTextColor(this.context.getResources().getColor(R.color.white));
            refreshIcon.setColorFilter(this.context.getResources().getColor(R.color.white));

            listView.setSelection(0);
        }
        actionBar.setVisibility(View.VISIBLE);
        commentRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a Comment from one message JSON, resolving the author name as in renderReplies and
     * marking it liked when its _id appears in likes.
     */
    private static Comment parseComment(Context context, JSONObject message, JSONObject users, JSONArray likes) {
        String nickname = message.optString("uuid");
        if (nickname.equals(AppPrefs.getUniqueUuid(context))) {
            nickname = AppPrefs.getUserNickname(context);
        } else if (users != null && users.has(nickname)) {
            nickname = users.optJSONObject(nickname).optString("nickname");
        }
        String id = message.optString("_id");
        boolean liked = false;
        if (!id.equals("")) {
            for (int i = 0; i < likes.length(); i++) {
                if (likes.optString(i).equals(id)) {
                    liked = true;
                    break;
                }
            }
        }
        return new Comment(context, message, nickname, liked);
    }

    /**
     * Opens the input bar in place of the action bar, fills the reply header (hidden when empty),
     * focuses the field and raises the keyboard. Each call replaces the send button's listener, so
     * the last call decides whether a send posts a comment or a reply.
     */
    void showCommentInput(String nickname, String message, String replyTo, Comment comment, String type) {
        inputLayout.setVisibility(View.VISIBLE);
        actionBar.setVisibility(View.GONE);
        AppUtils.setTextOrHide(nickname, repliedUserNameText);
        AppUtils.setTextOrHide(message, repliedMessageText);

        commentInput.setFocusable(true);
        commentInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
        }

        if (type.equals("replyComment")) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bar is closed and cleared before the content check, so an empty send
                    // simply dismisses it.
                    AppUtils.hideKeyboard(context, commentInput.getWindowToken());
                    String content = commentInput.getText().toString();
                    commentInput.setText("");
                    inputLayout.setVisibility(View.GONE);
                    actionBar.setVisibility(View.VISIBLE);

                    if (content.isEmpty()) {
                        return;
                    }

                    TvAnalytics.logCommentReply(context, channel, video, content, channelId, comment.id, nickname);
                    ApiClient.postCommentReply(context, channelId, videoId, extraId, content, comment.id, replyTo, new ApiCallback(context, true) {
                        @Override
                        public void reportSuccess(Request okHttpRequest, Response okHttpResponse, String response) {
                            super.reportSuccess(okHttpRequest, okHttpResponse, response);
                            try {
                                JSONObject idJson = new JSONObject(response);
                                JSONObject postObject = idJson.optJSONObject("postCommentReply");
                                // When the server asks for local saving, the reply is stored on
                                // the device under the parent comment id with a "fake:" id built
                                // from the current time in seconds, and renderReplies appends it
                                // from local storage.
                                boolean saved = postObject != null && postObject.optBoolean("saveToLocal");

                                if (saved) {
                                    JSONObject localReply = new JSONObject();
                                    long created = System.currentTimeMillis() / 1000;
                                    String id = "fake:" + created;
                                    String uuid = AppPrefs.getUniqueUuid(context);

                                    try {
                                        localReply.put("_id", id);
                                        localReply.put("uuid", uuid);
                                        localReply.put("content", content);
                                        localReply.put("created", created);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    LocalDataStore.addBannedReply(context, comment.id, localReply);
                                }

                                // The response's "postCommentReply" object holds the updated
                                // replies, which renderReplies draws using the pinned state.
                                CommentListAdapter.this.renderReplies(CommentListAdapter.this.context, idJson, comment);
                                CommentListAdapter.this.shareToSocial(CommentListAdapter.this.context, videoId, extraId, content);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void reportFailure(Request okHttpRequest, Response okHttpResponse, String s, Throwable throwable) {
                            super.reportFailure(okHttpRequest, okHttpResponse, s, throwable);

                            TvAnalytics.logCommentSendFail(context, s);

                            // HTTP 429 gets a rate-limit toast; any other failure is retried
                            // through onRetry2 while retryCount is below 2.
                            if (okHttpResponse.code() == 429) {
                                AppUtils.showToast(context, context.getString(R.string.comment_too_much_error_toast), 1);
                            } else {
                                if (retryCount < 2) {
                                    onRetry2(okHttpRequest, this);
                                }
                            }
                        }
                    });
                }
            });
        } else if (type.equals("postComment")) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = commentInput.getText().toString();
                    commentInput.setText("");
                    inputLayout.setVisibility(View.GONE);
                    actionBar.setVisibility(View.VISIBLE);
                    AppUtils.hideKeyboard(context, commentInput.getWindowToken());

                    if (content.isEmpty()) {
                        return;
                    }

                    // channel must be set before this runs, since its comment thread type is read
                    // here; the result is handled by PostCommentCallback.
                    ApiClient.postComment(context, channel.commentThreadType, videoId, extraId, content, new PostCommentCallback(
                            CommentListAdapter.this,
                            context,
                            videoId,
                            content,
                            context,
                            channel.commentThreadType,
                            extraId
                    ));

                    TvAnalytics.logCommentAdd(context, channel, video, content, channel.commentThreadType);
                    // Scrolls to the top, where the newest comment sorts.
                    listView.setItemsCanFocus(true);
                    listView.setSelection(0);
                }
            });
        }

        // Tapping the bar's background cancels: the draft is discarded and the action bar returns.
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentInput.setText("");
                inputLayout.setVisibility(View.GONE);
                actionBar.setVisibility(View.VISIBLE);
                AppUtils.hideKeyboard(context, commentInput.getWindowToken());
            }
        });
    }

    /**
     * Requires a thread to have been rendered, since it reuses the stored list and ids.
     */
    public final void refresh() {
        populateComments(comments, channelId, videoId, extraId);
    }

    /**
     * Row views looked up once per inflated row and kept in the row's tag for reuse.
     */
    static final class CommentViewHolder {
        TextView nicknameText;
        TextView timestampText;
        TextView messageText;
        ViewGroup likeButtonContainer;
        TextView likeText;
        ImageView likeIcon;
        ViewGroup replyButtonContainer;
        TextView replyText;
        TextView viewReplyText;
        LinearLayout repliesLayout;
        ImageView reportIcon;
        ViewGroup shareContainer;
    }
}
