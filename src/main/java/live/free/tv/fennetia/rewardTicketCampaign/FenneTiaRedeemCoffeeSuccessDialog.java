/*
 * Shows a confirmation after a coffee reward is redeemed, with one button that closes it. The
 * title is replaced only by a non-empty remote title from the campaign JSON in
 * RewardTicketManager; otherwise the layout's text stays. The content uses the remote value, or a
 * local string when the remote value is empty or an enclosing object is missing.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;

import org.json.JSONObject;

public class FenneTiaRedeemCoffeeSuccessDialog extends AppCompatBaseDialog {

    @BindView(R.id.action_text_view) TextView mActionTextView;

    @BindView(R.id.content_text_view) TextView mContentTextView;

    @BindView(R.id.title_text_view) TextView mTitleTextView;

    public FenneTiaRedeemCoffeeSuccessDialog(Context context) {
        super(context, "fboxJp2042RedeemCoffeeSuccess");

        View content = LayoutInflater.from(context).inflate(R.layout.dialog_redeem_success, null);

        ButterKnife.bind(this, content);
        setView(content);

        RewardTicketManager.getInstance();
        JSONObject campaignData = RewardTicketManager.getData(this.context)
                .optJSONObject("campaignInfo");

        if (campaignData != null)
            campaignData = campaignData.optJSONObject("fbox2042");

        if (campaignData != null) {
            JSONObject dialogInfo = campaignData.optJSONObject("redeemSuccessDialog");

            if (dialogInfo != null) {
                String title = dialogInfo.optString("title");

                // Unlike the content, the title has no local string fallback.
                if (!title.equals("")) mTitleTextView.setText(title);

                String content_ = dialogInfo.optString("content");

                if (!content_.equals("")) {
                    mContentTextView.setText(content_);
                } else {
                    mContentTextView.setText(this.context.getString(R.string.dialog_fennetia_redeem_coffee_success_content));
                }
            } else {
                mContentTextView.setText(this.context.getString(R.string.dialog_fennetia_redeem_coffee_success_content));
            }
        } else {
            mContentTextView.setText(this.context.getString(R.string.dialog_fennetia_redeem_coffee_success_content));
        }

        // The action button only cancels the dialog; nothing is logged or sent.
        mActionTextView.setOnClickListener(this::onActionClicked);
    }

    private void onActionClicked(View view) {
        cancel();
    }
}
