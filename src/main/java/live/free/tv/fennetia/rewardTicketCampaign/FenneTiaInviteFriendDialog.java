/*
 * Shows the invite-a-friend progress dialog for a given inviteeCount. The count decides the image
 * and the positive button. Up to two invitees, the image is the invite background and the button
 * shares the invitation code. From three on, the image is a coffee reward, a note is shown, and
 * the button opens FenneTiaRewardCoffeeDialog. Texts for the first, second and third-or-later
 * stage come from the campaign JSON in RewardTicketManager, each with a local fallback. Every
 * handler logs one analytics event with a params map seeded with the count, then closes the
 * dialog.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.util.TvAnalytics;
import live.free.tv.util.AppUtils;

import org.json.JSONObject;

public class FenneTiaInviteFriendDialog extends AppCompatBaseDialog {

    @BindView(R.id.content_text_view) TextView mContentTextView;

    @BindView(R.id.image_view) ImageView mImageView;

    @BindView(R.id.negative_text_view) TextView mNegativeTextView;

    @BindView(R.id.note_text_view) TextView mNoteTextView;

    @BindView(R.id.title_text_view) TextView mTitleTextView;

    @BindView(R.id.positive_text_view) TextView mPositiveTextView;

    public FenneTiaInviteFriendDialog(Context context, String invitationCode, int inviteeCount) {
        super(context, "fboxJp2042InviteFriend");

        View content = LayoutInflater.from(context)
                .inflate(R.layout.dialog_fennetia_invite_friend, null);

        ButterKnife.bind(this, content);
        setView(content);

        // Shared by all three handlers; each click adds or overwrites the action entry before
        // logging.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("inviteeCount", inviteeCount);

        // Counts of zero or below also take this sharing branch.
        if (inviteeCount <= 2) {
            AppUtils.loadResourceImage(context, R.drawable.fennetia_invite_friend_dialog_background,
                    mImageView, null);

            // Only the sharing stage removes the negative button's background; the redeem stage
            // keeps the layout's background.
            mNegativeTextView.setBackground(null);

            // The code is captured by the lambda and shared only when the button is tapped.
            mPositiveTextView.setOnClickListener(view -> shareInvitationCode(invitationCode, context, params, view));
        } else {
            AppUtils.loadResourceImage(context, R.drawable.fennetia_reward_coffee, mImageView,
                    null);

            // The note view is made visible only in the redeem stage; its text is replaced later
            // only by a non-empty remote friend3Note.
            mNoteTextView.setVisibility(View.VISIBLE);

            mPositiveTextView.setOnClickListener(view -> onRedeemCoffeeClicked(params, context, view));
        }

        mNegativeTextView.setOnClickListener(view -> onNegativeClicked(params, context, view));

        RewardTicketManager.getInstance();
        // The lookups follow the other campaign dialogs: campaignInfo, then fbox2042, then
        // inviteFriendDialog. A missing object at any level uses the local strings in the switches
        // below.
        JSONObject campaignData = RewardTicketManager.getData(this.context)
                .optJSONObject("campaignInfo");

        if (campaignData != null)
            campaignData = campaignData.optJSONObject("fbox2042");

        if (campaignData != null) {
            JSONObject dialogInfo = campaignData.optJSONObject("inviteFriendDialog");

            if (dialogInfo != null) {
                // With remote dialog data, a count of zero or below matches none of these
                // branches, so every text stays as the layout defines it. Without that data, the
                // switch default below would show the third-stage texts instead.
                if (inviteeCount == 1) {
                    String title = dialogInfo.optString("friend1Title");

                    if (!title.equals("")) {
                        mTitleTextView.setText(title);
                    } else {
                        mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_first_friend_title));
                    }

                    String content_ = dialogInfo.optString("friend1Content");

                    if (!content_.equals("")) {
                        // First and second stage contents are parsed as HTML, whether remote or
                        // local; the third stage sets plain text.
                        mContentTextView.setText(Html.fromHtml(content_));
                    } else {
                        mContentTextView.setText(Html.fromHtml(context.getString(R.string.dialog_fennetia_invite_first_friend_content)));
                    }

                    // Stages one and two share the taskUncomplete button texts; only the title and
                    // content keys differ.
                    String positive = dialogInfo.optString("taskUncompletePositive");

                    if (!positive.equals("")) {
                        mPositiveTextView.setText(positive);
                    } else {
                        mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_positive));
                    }

                    String negative = dialogInfo.optString("taskUncompleteNegative");

                    if (!negative.equals("")) {
                        mNegativeTextView.setText(negative);
                    } else {
                        mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_negative));
                    }
                } else if (inviteeCount == 2) {
                    String title = dialogInfo.optString("friend2Title");

                    if (!title.equals("")) {
                        mTitleTextView.setText(title);
                    } else {
                        mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_second_friend_title));
                    }

                    String content_ = dialogInfo.optString("friend2Content");

                    if (!content_.equals("")) {
                        mContentTextView.setText(Html.fromHtml(content_));
                    } else {
                        mContentTextView.setText(Html.fromHtml(context.getString(R.string.dialog_fennetia_invite_second_friend_content)));
                    }

                    String positive = dialogInfo.optString("taskUncompletePositive");

                    if (!positive.equals("")) {
                        mPositiveTextView.setText(positive);
                    } else {
                        mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_positive));
                    }

                    String negative = dialogInfo.optString("taskUncompleteNegative");

                    if (!negative.equals("")) {
                        mNegativeTextView.setText(negative);
                    } else {
                        mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_negative));
                    }
                } else if (inviteeCount >= 3) {
                    String title = dialogInfo.optString("friend3Title");

                    if (!title.equals("")) {
                        mTitleTextView.setText(title);
                    } else {
                        mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_third_friend_title));
                    }

                    String content_ = dialogInfo.optString("friend3Content");

                    if (!content_.equals("")) {
                        mContentTextView.setText(content_);
                    } else {
                        mContentTextView.setText(context.getString(R.string.dialog_fennetia_invite_third_friend_content));
                    }

                    // The third stage uses the taskComplete button texts, which go with the redeem
                    // handler bound above.
                    String positive = dialogInfo.optString("taskCompletePositive");

                    if (!positive.equals("")) {
                        mPositiveTextView.setText(positive);
                    } else {
                        mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_completed_positive));
                    }

                    String negative = dialogInfo.optString("taskCompleteNegative");

                    if (!negative.equals("")) {
                        mNegativeTextView.setText(negative);
                    } else {
                        mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_completed_negative));
                    }

                    String note = dialogInfo.optString("friend3Note");

                    if (!note.equals("")) mNoteTextView.setText(note);
                }
            } else {
                // Fallback when inviteFriendDialog is absent. Cases 1 and 2 mirror the remote
                // branches' defaults. The default covers three and above, and also zero or
                // negative counts.
                switch (inviteeCount) {
                    case 1:
                        mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_first_friend_title));
                        mContentTextView.setText(Html.fromHtml(context.getString(R.string.dialog_fennetia_invite_first_friend_content)));
                        mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_positive));
                        mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_negative));
                        break;

                    case 2:
                        mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_second_friend_title));
                        mContentTextView.setText(Html.fromHtml(context.getString(R.string.dialog_fennetia_invite_second_friend_content)));
                        mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_positive));
                        mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_negative));
                        break;

                    default:
                        mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_third_friend_title));
                        mContentTextView.setText(context.getString(R.string.dialog_fennetia_invite_third_friend_content));
                        mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_completed_positive));
                        mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_completed_negative));
                }
            }
        } else {
            // Uses the same local texts as the switch above, here because campaignInfo or fbox2042
            // is missing.
            switch (inviteeCount) {
                case 1:
                    mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_first_friend_title));
                    mContentTextView.setText(Html.fromHtml(context.getString(R.string.dialog_fennetia_invite_first_friend_content)));
                    mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_positive));
                    mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_negative));
                    break;

                case 2:
                    mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_second_friend_title));
                    mContentTextView.setText(Html.fromHtml(context.getString(R.string.dialog_fennetia_invite_second_friend_content)));
                    mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_positive));
                    mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_uncompleted_negative));
                    break;

                default:
                    mTitleTextView.setText(context.getString(R.string.dialog_fennetia_invite_third_friend_title));
                    mContentTextView.setText(context.getString(R.string.dialog_fennetia_invite_third_friend_content));
                    mPositiveTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_completed_positive));
                    mNegativeTextView.setText(context.getString(R.string.dialog_fennetia_invite_friend_task_completed_negative));
            }
        }
    }

    private void shareInvitationCode(String invitationCode, Context context,
            ArrayMap<String, Object> params, View view) {
        // The share text is the localized message with the code filled in, followed by a second
        // line holding a fixed link.
        String message = String.format(this.context.getString(R.string.fennetia_invitation_code_share_message), invitationCode) +
                "\n" + "https://pse.is/coffee_share";

        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");

        // The chooser offers any app that accepts plain text. The event is logged and the dialog
        // closed after the chooser starts, whichever app is then picked.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_title)));

        params.put("action", "positive");
        TvAnalytics.logEvent(context, "fboxJp2042InviteFriendDialog", params);

        cancel();
    }

    /**
     * Logs, closes this dialog, then opens FenneTiaRewardCoffeeDialog with the same context.
     */
    private void onRedeemCoffeeClicked(ArrayMap<String, Object> params, Context context, View view) {
        params.put("action", "positive");
        TvAnalytics.logEvent(context, "fboxJp2042InviteFriendDialog", params);

        cancel();

        new FenneTiaRewardCoffeeDialog(context).show();
    }

    /**
     * Only logs action negative and closes; this has no other side effect in either stage.
     */
    private void onNegativeClicked(ArrayMap<String, Object> params, Context context, View view) {
        params.put("action", "negative");
        TvAnalytics.logEvent(context, "fboxJp2042InviteFriendDialog", params);

        cancel();
    }
}
