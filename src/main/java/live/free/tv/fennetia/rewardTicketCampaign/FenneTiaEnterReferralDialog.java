/*
 * Shows a dialog for typing a referral code and sends that code to the server. Title, description
 * and button text come from the campaign JSON in RewardTicketManager. Each one falls back to a
 * local string when its remote value is empty or an enclosing object is missing. Tapping the
 * button reads the code and issues the inviteFriend request with an InviteFriendCallback. It then
 * closes the dialog without waiting for the reply.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.ApiClient;
import live.free.tv.dialogs.AppCompatBaseDialog;

import org.json.JSONObject;

public class FenneTiaEnterReferralDialog extends AppCompatBaseDialog {

    @BindView(R.id.action_text_view) TextView mActionTextView;

    @BindView(R.id.description_text_view) TextView mDescriptionTextView;

    @BindView(R.id.edit_text) EditText mEditText;

    @BindView(R.id.title_text_view) TextView mTitleTextView;

    public FenneTiaEnterReferralDialog(Context context) {
        super(context, "fboxJp2042EnterReferralCode");

        View content = LayoutInflater.from(context)
                .inflate(R.layout.dialog_enter_referral_code, null);

        ButterKnife.bind(this, content);
        setView(content);

        RewardTicketManager.getInstance();
        // Three nested fallbacks share the same default strings: no campaignInfo or fbox2042
        // object, no enterReferralDialog object, or an empty single field.
        JSONObject campaignData = RewardTicketManager.getData(this.context)
                .optJSONObject("campaignInfo");

        if (campaignData != null)
            campaignData = campaignData.optJSONObject("fbox2042");

        if (campaignData != null) {
            JSONObject dialogInfo = campaignData.optJSONObject("enterReferralDialog");

            if (dialogInfo != null) {
                // optString yields an empty string for a missing key, so absent and blank values
                // both take the local default.
                String title = dialogInfo.optString("title");

                if (!title.equals("")) {
                    mTitleTextView.setText(title);
                } else {
                    mTitleTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_title));
                }

                String description = dialogInfo.optString("description");

                if (!description.equals("")) {
                    mDescriptionTextView.setText(description);
                } else {
                    mDescriptionTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_description));
                }

                String action = dialogInfo.optString("action");

                if (!action.equals("")) {
                    mActionTextView.setText(action);
                } else {
                    mActionTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_action));
                }
            } else {
                mTitleTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_title));
                mDescriptionTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_description));
                mActionTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_action));
            }
        } else {
            mTitleTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_title));
            mDescriptionTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_description));
            mActionTextView.setText(context.getString(R.string.dialog_fennetia_enter_referral_code_action));
        }

        mActionTextView.setOnClickListener(view -> onSubmitClicked(context, view));
    }

    private void onSubmitClicked(Context context, View view) {
        // The typed text is sent as is, empty input included; no trimming happens here.
        String invitationCode = mEditText.getText().toString();

        // The function name is appended with a leading ampersand, so the base URL is expected to
        // already carry a query string.
        String url = ApiClient.buildBaseUrl(context) + "&funcs=inviteFriend";

        Map<String, Object> params = new HashMap<>();
        params.put("action", "fboxJp2042Referral");
        params.put("invitationCode", invitationCode);

        // InviteFriendCallback receives the context twice along with the submitted code; the
        // dialog is cancelled right after the request is started, before any response arrives.
        ApiClient.getWithParams(url, params, new InviteFriendCallback(context, invitationCode, context));

        cancel();
    }
}
