/*
 * Invites the user into the reward campaign. Tapping the action view cancels the dialog and routes
 * an internal navigate URI through SchemeRouter to the campaign page, with from=enterDialog. The
 * single-argument constructor keeps all text from the layout. The JSON constructor overrides the
 * title, content and action labels with any non-empty values it finds. Both click handlers build
 * the same URI.
 */
package live.free.tv.points.dialogs;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.dialogs.AppCompatBaseDialog;

import org.json.JSONObject;

public class RewardCampaignEnterDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_reward_campaign_enter_title_tv)
    TextView mTitleTextView;

    @BindView(R.id.dialog_reward_campaign_enter_content_tv)
    TextView mContentTextView;

    @BindView(R.id.dialog_reward_campaign_enter_action_tv)
    TextView mActionTextView;


    public RewardCampaignEnterDialog(Context context) {
        super(context, "rewardCampaignEnter");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_reward_campaign_enter, null);
        ButterKnife.bind(this, view);
        setView(view);
        mActionTextView.setOnClickListener(view1 -> openRewardCampaign(view1));
    }

    private void openRewardCampaign(View view) {
        // Cancelling before routing dismisses this dialog before the campaign page opens.
        cancel();
        String uri = "mbfreetv://navigate?type=page&page=rewardCampaign&from=enterDialog";
        SchemeRouter.handleUri(context, Uri.parse(uri));
    }

    public RewardCampaignEnterDialog(Context context, JSONObject details) {
        super(context, "rewardCampaignEnter");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_reward_campaign_enter, null);
        ButterKnife.bind(this, view);
        setView(view);

        // details must not be null; a missing key gives an empty string, and the empty check then
        // keeps the layout's text.
        String title = details.optString("title");
        if (!title.isEmpty()) {
            mTitleTextView.setText(title);
        }

        String content = details.optString("content");
        if (!content.isEmpty()) {
            mContentTextView.setText(content);
        }

        String action = details.optString("action");
        if (!action.isEmpty()) {
            mActionTextView.setText(action);
        }

        // Overriding the labels does not change the target: this handler opens the same page as
        // the plain constructor's handler.
        mActionTextView.setOnClickListener(view1 -> openRewardCampaignFromDetails(view1));
    }

    private void openRewardCampaignFromDetails(View view) {
        cancel();
        String uri = "mbfreetv://navigate?type=page&page=rewardCampaign&from=enterDialog";
        SchemeRouter.handleUri(context, Uri.parse(uri));
    }
}
