/*
 * Shows a form that collects a recipient name and an email to redeem a free coffee reward. The
 * constructor inflates and binds the layout, then replaces its texts with any non-empty strings
 * found under campaignInfo.fbox2042.rewardCoffeeDialog in the cached RewardTicketManager data. The
 * positive button checks the name and then the email, posts a consumePoints request answered by
 * RedeemCoffeeCallback, logs the attempt and closes the dialog without waiting for the reply.
 * Done, Search or Enter in either field only dismisses the keyboard.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.ApiClient;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.points.dialogs.EmailIncorrectDialog;
import live.free.tv.points.dialogs.RecipientNameEmptyDialog;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.json.JSONObject;

public class FenneTiaRewardCoffeeDialog extends AppCompatBaseDialog {
    /**
     * ButterKnife.bind sets each of these fields in the constructor, so none of them may be used
     * before that call.
     */
    @BindView(R.id.dialog_fennetia_reward_coffee_title_tv)
    TextView mTitleTextView;
    @BindView(R.id.dialog_fennetia_reward_coffee_content_tv)
    TextView mContentTextView;
    @BindView(R.id.dialog_fennetia_reward_coffee_recipient_name_tv)
    TextView mNameTextView;
    @BindView(R.id.dialog_fennetia_reward_coffee_email_tv)
    TextView mEmailTextView;
    @BindView(R.id.dialog_fennetia_reward_coffee_email_et)
    EditText mEmailEditText;
    @BindView(R.id.dialog_fennetia_reward_coffee_recipient_name_et)
    EditText mRecipientEditText;
    @BindView(R.id.dialog_fennetia_reward_coffee_positive_tv)
    TextView mPositiveTextView;

    public FenneTiaRewardCoffeeDialog(final Context context) {
        super(context, "fboxJp2042RewardCoffee");
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_fennetia_reward_coffee, null);
        ButterKnife.bind(this, view);
        setView(view);
        // this.context is the base dialog's field. The whole cached object is kept in jsonObject
        // and later supplies inviteeCount and balance to the submit log as they were at
        // construction, not at click time.
        final JSONObject jsonObject = RewardTicketManager.getInstance().getData(this.context);
        final JSONObject campaignInfoObject = jsonObject.optJSONObject("campaignInfo");
        JSONObject couponCampaignInfoObject = null;
        if (campaignInfoObject != null) {
            couponCampaignInfoObject = campaignInfoObject.optJSONObject("fbox2042");
        }
        if (couponCampaignInfoObject != null) {
            final JSONObject dialogObject = couponCampaignInfoObject.optJSONObject("rewardCoffeeDialog");
            if (dialogObject != null) {
                // optString returns an empty string for a missing key, so each text keeps its
                // layout default unless the campaign data supplies a value.
                final String title = dialogObject.optString("title");
                if (!title.equals("")) {
                    mTitleTextView.setText(title);
                }
                final String content = dialogObject.optString("content");
                if (!content.equals("")) {
                    mContentTextView.setText(content);
                }
                final String nameText = dialogObject.optString("name");
                if (!nameText.equals("")) {
                    mNameTextView.setText(nameText);
                }
                final String emailText = dialogObject.optString("email");
                if (!emailText.equals("")) {
                    mEmailTextView.setText(emailText);
                }
                final String actionText = dialogObject.optString("action");
                if (!actionText.equals("")) {
                    mPositiveTextView.setText(actionText);
                }
            }
        }

        mRecipientEditText.setOnEditorActionListener((v, actionId, event) -> handleRecipientEditorAction(context, v, actionId, event));
        mEmailEditText.setOnEditorActionListener((v, actionId, event) -> handleEmailEditorAction(context, v, actionId, event));
        mPositiveTextView.setOnClickListener(v -> submitCoffeeRequest(jsonObject, v));
    }

    // Search/Done or Enter (without Shift) clears focus and hides the keyboard
    private boolean handleRecipientEditorAction(final Context context, final TextView v, final int actionId, final KeyEvent event) {
        // && binds tighter than ||, so the condition means a Search action, a Done action, or a
        // non-null key-down Enter event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
            || actionId == EditorInfo.IME_ACTION_DONE
            || event != null
            && event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // For IME actions event can be null, which counts as no Shift. Shift+Enter returns
            // false and leaves the key to default handling.
            if (event == null || !event.isShiftPressed()) {
                mRecipientEditText.clearFocus();
                AppUtils.hideKeyboard(context, mRecipientEditText.getWindowToken());
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same rule as the recipient handler, and only the field whose handler fired loses
     * focus.
     */
    private boolean handleEmailEditorAction(final Context context, final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
            || actionId == EditorInfo.IME_ACTION_DONE
            || event != null
            && event.getAction() == KeyEvent.ACTION_DOWN
            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event == null || !event.isShiftPressed()) {
                mEmailEditText.clearFocus();
                AppUtils.hideKeyboard(context, mEmailEditText.getWindowToken());
                return true;
            }
        }
        return false;
    }

    private void submitCoffeeRequest(final JSONObject jsonObject, final View v) {
        // The name is trimmed first, so one made only of spaces counts as empty.
        final String recipientName = mRecipientEditText.getText().toString().trim();
        // The name is checked before the email. Each failed check logs its reason, shows a message
        // dialog and returns with this dialog still open for correction.
        if (recipientName.isEmpty()) {
            final ArrayMap<String, Object> parameters = new ArrayMap<>();
            parameters.put("status", "failure");
            parameters.put("reason", "recipientNameEmpty");
            TvAnalytics.logEvent(context, "fboxJp2042RewardCoffeeDialog", parameters);
            new RecipientNameEmptyDialog(context).show();
            return;
        }
        final String email = mEmailEditText.getText().toString().trim();
        // matches() requires the whole trimmed text to fit the pattern, so an empty field fails
        // here as well.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            final ArrayMap<String, Object> parameters = new ArrayMap<>();
            parameters.put("status", "failure");
            parameters.put("reason", "emailInvalid");
            TvAnalytics.logEvent(context, "fboxJp2042RewardCoffeeDialog", parameters);
            new EmailIncorrectDialog(context).show();
            return;
        }

        final String url = ApiClient.buildBaseUrl(context) + "&funcs=consumePoints&type=fboxJp2042&name=freeCoffee";
        final Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("email", email);
        bodyMap.put("recipient", recipientName);
        // The same context is passed as both base and activity context, and RedeemCoffeeCallback
        // casts the second to Activity, so this dialog must be created with an Activity context.
        ApiClient.postJson(url, AppUtils.mapToJson(bodyMap), new RedeemCoffeeCallback(context, context));

        {
            // Logged as success once the local checks pass and the request is sent, while the
            // server outcome is logged separately by RedeemCoffeeCallback.
            final ArrayMap<String, Object> parameters = new ArrayMap<>();
            final int inviteeCount = jsonObject.optInt("inviteeCount");
            final int balance = jsonObject.optInt("balance");
            parameters.put("status", "success");
            parameters.put("inviteeCount", inviteeCount);
            parameters.put("balance", balance);
            TvAnalytics.logEvent(context, "fboxJp2042RewardCoffeeDialog", parameters);
        }

        // Closes the form right away, and the result dialogs come later from the callback.
        cancel();
    }
}
