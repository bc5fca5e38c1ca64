/*
 * Shows a short notice with texts from the campaign JSON and a single button that closes it; when
 * copied is true, the title instead confirms that the referral code was copied.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.points.PointsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckYourFriendDialog extends AppCompatBaseDialog {

    @BindView(R.id.dialog_check_your_friend_title_tv)
    TextView mTitleTextView;
    @BindView(R.id.dialog_check_your_friend_content_tv)
    TextView mContentTextView;
    @BindView(R.id.dialog_check_your_friend_action_tv)
    TextView mActionTextView;

    public CheckYourFriendDialog(Context context, boolean copied) {
        super(context, "checkYourFriend");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_your_friend, null);
        ButterKnife.bind(this, view);

        setView(view);

        PointsStore.getInstance();
        JSONObject pointsCampaignInfo = PointsStore.getPointsJson(this.context);
        try {
            // A missing campaignInfo, gcc2025 or checkYourFriendDialog object throws before any
            // text is set, which leaves all the layout texts.
            JSONObject campaignJson = pointsCampaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025");
            JSONObject checkYourFriendJson = campaignJson.getJSONObject("checkYourFriendDialog");

            String title = checkYourFriendJson.optString("title");
            String content = checkYourFriendJson.optString("content");
            String action = checkYourFriendJson.optString("action");

            // optString gives an empty string for a missing key, and an empty value keeps the
            // layout text.
            if (!title.isEmpty()) {
                mTitleTextView.setText(title);
            }
            if (!content.isEmpty()) {
                mContentTextView.setText(content);
            }
            if (!action.isEmpty()) {
                mActionTextView.setText(action);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Applied after the JSON texts, so the copied notice replaces any configured title.
        if (copied) {
            mTitleTextView.setText(this.context.getString(R.string.points_invite_referral_code_copied));
        }

        mActionTextView.setOnClickListener(this::onActionClicked);
    }

    /**
     * Only closes the dialog; no analytics event is logged here.
     */
    private void onActionClicked(View view) {
        cancel();
    }
}
