/*
 * Shows a dialog where the user types a referral code and submits it, and optionally shows the
 * user's own referral code with copy and share actions. The constructor inflates the layout, binds
 * the views, then wires the click handlers. The invite section is filled only when allowInvite is
 * true, using the points JSON held by PointsStore. Submitting hands the typed text to
 * RewardPointsApi and closes the dialog. The copy and invite handlers log a "gcc2025ButtonClick"
 * analytics event first and leave the dialog open.
 */
package live.free.tv.points.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardPointsApi;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterReferralCodeDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_enter_referral_code_et)
    EditText mEditText;

    @BindView(R.id.dialog_enter_referral_code_action_tv)
    TextView mActionTextView;

    @BindView(R.id.dialog_enter_referral_code_invite_ll)
    View mInviteSection;

    @BindView(R.id.dialog_enter_referral_code_invite_title_rl)
    TextView mInviteTitleTextView;

    @BindView(R.id.dialog_enter_referral_code_invite_code_tv)
    TextView mReferralCodeTextView;

    @BindView(R.id.dialog_enter_referral_code_invite_code_rl)
    View mReferralCodeView;

    @BindView(R.id.dialog_enter_referral_code_invite_action_tv)
    TextView mInviteActionTextView;

    public EnterReferralCodeDialog(Context context, boolean allowInvite) {
        super(context, "enterReferralCode");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_enter_referral_code, null);
        // Binding must happen after inflation and before any bound field is touched, since the
        // fields stay null until then.
        ButterKnife.bind(this, view);
        setView(view);

        // The typed text is passed as is: nothing here trims it or rejects an empty code.
        mActionTextView.setOnClickListener(view1 -> submitReferralCode(context, view1));

        mInviteSection.setVisibility(allowInvite ? View.VISIBLE : View.GONE);
        if (allowInvite) {
            // Reads the base class's context field rather than the constructor parameter.
            JSONObject rewardInfo = PointsStore.getInstance().getPointsJson(this.context);

            // optString yields an empty string when the key is missing, so the code view then
            // shows nothing and the copy action copies an empty string.
            String defaultReferralCode = rewardInfo.optString("referralCode");
            try {
                // getJSONObject throws if any level is missing, which jumps to the catch and
                // leaves the layout's own invite title in place.
                JSONObject campaignInfo = rewardInfo.getJSONObject("campaignInfo");
                JSONObject gcc2025 = campaignInfo.getJSONObject("gcc2025");
                JSONObject referral = gcc2025.getJSONObject("referral");

                String enterReferralCodeDialogTitle = referral.optString("enterReferralCodeDialogTitle");
                // An empty title from the server also keeps the layout's default title.
                if (!enterReferralCodeDialogTitle.isEmpty()) {
                    mInviteTitleTextView.setText(enterReferralCodeDialogTitle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The code is read once here, so the copy action keeps this value even if the points
            // JSON changes later.
            mReferralCodeView.setOnClickListener(view1 -> copyReferralCode(defaultReferralCode, view1));

            mReferralCodeTextView.setText(defaultReferralCode);

            mInviteActionTextView.setOnClickListener(view1 -> inviteFriend(view1));
        }
    }

    /**
     * cancel runs as soon as submitInvitation returns, so the dialog never shows the outcome of
     * the submission.
     */
    private void submitReferralCode(Context context, View view) {
        RewardPointsApi.submitInvitation(context, mEditText.getText().toString());
        cancel();
    }

    private void copyReferralCode(String referralCode, View view) {
        Map<String, Object> params = new HashMap<>();
        String button = "copyReferralCode";
        params.put("button", button);

        TvAnalytics.logEvent(context, "gcc2025ButtonClick", params);

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("referralCode", referralCode);
        // Replaces whatever the clipboard held before, then confirms with a short toast.
        clipboard.setPrimaryClip(clip);

        AppUtils.showToast(context, context.getString(R.string.points_invite_referral_code_copied), Toast.LENGTH_SHORT);
    }

    private void inviteFriend(View view) {
        Map<String, Object> params = new HashMap<>();
        String button = "inviteFriend";
        params.put("button", button);
        params.put("from", "enterReferralCodeDialog");

        TvAnalytics.logEvent(context, "gcc2025ButtonClick", params);

        // Shares the invite message while this dialog stays open.
        PointsStore.getInstance().shareInviteMessage(context, true);
    }
}
