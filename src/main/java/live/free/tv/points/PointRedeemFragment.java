/*
 * Shows the user's gcc2025 point balance and lets them pick one of three gift-card redemption
 * options, then enter an email and a recipient name. onCreateView reads the stored points JSON,
 * fills in the balance and estimated value, and tags each option view with a name, value and
 * selected flag. Those tags are overridden from campaignInfo when it is present, and the option
 * passed in the arguments is preselected. onRedeemClicked checks the balance, the email and the
 * name, logging analytics and showing a dialog on the first failure, otherwise calling
 * RewardPointsApi. While the fragment is started, PointsUpdateEvent refreshes the balance.
 */
package live.free.tv.points;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.points.dialogs.EmailIncorrectDialog;
import live.free.tv.points.dialogs.PointInsufficientDialog;
import live.free.tv.points.dialogs.RecipientNameEmptyDialog;
import live.free.tv.services.events.PointsUpdateEvent;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointRedeemFragment extends ActionFragment {

    @BindView(R.id.point_redeem_points_tv)
    TextView mPointsTextView;
    @BindView(R.id.point_redeem_estimated_value_tv)
    TextView mEstimatedValueTextView;
    @BindView(R.id.point_redeem_option_1_ll)
    View mRedeemOption1;
    @BindView(R.id.point_redeem_option_2_ll)
    View mRedeemOption2;
    @BindView(R.id.point_redeem_option_3_ll)
    View mRedeemOption3;
    @BindView(R.id.point_redeem_option_1_selected_iv)
    ImageView mRedeemOption1SelectedImageView;
    @BindView(R.id.point_redeem_option_2_selected_iv)
    ImageView mRedeemOption2SelectedImageView;
    @BindView(R.id.point_redeem_option_3_selected_iv)
    ImageView mRedeemOption3SelectedImageView;
    @BindView(R.id.point_redeem_description_tv)
    TextView mDescriptionTextView;
    @BindView(R.id.point_redeem_enter_email_et)
    EditText mEmailEditText;
    @BindView(R.id.point_redeem_enter_recipient_name_et)
    EditText mRecipientNameEditText;
    @BindView(R.id.point_redeem_option_1_title_tv)
    TextView mRedeemOption1TitleTextView;
    @BindView(R.id.point_redeem_option_2_title_tv)
    TextView mRedeemOption2TitleTextView;
    @BindView(R.id.point_redeem_option_3_title_tv)
    TextView mRedeemOption3TitleTextView;
    @BindView(R.id.point_redeem_redeem_tv)
    TextView mRedeemTextView;

    /**
     * Activity captured in onCreate and used for resources, dialogs, analytics and keyboard
     * hiding, so view creation relies on onCreate having run first.
     */
    private Context context;
    /**
     * Current gcc2025 balance, loaded from stored JSON in onCreateView and replaced by onEvent;
     * onRedeemClicked compares it against the option cost.
     */
    private long points;
    /**
     * The option view whose tags drive the description text and the redemption request;
     * selectOption reassigns it.
     */
    private View selectedOption = mRedeemOption1;

    public PointRedeemFragment() {
    }

    /**
     * Stores the 1-based option to preselect under "redeemOption"; onCreateView reads it back and
     * passes it to selectOption.
     */
    public static PointRedeemFragment newInstance(int redeemOption) {
        PointRedeemFragment fragment = new PointRedeemFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("redeemOption", redeemOption);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_point_redeem, container, false);
        ButterKnife.bind(this, rootView);

        PointsStore.getInstance();

        final JSONObject pointData = PointsStore.getPointsJson(context);

        // A missing "balance" object falls back to an empty one, so optLong below yields 0 instead
        // of throwing.
        JSONObject balances = pointData.optJSONObject("balance");
        if (balances == null) {
            balances = new JSONObject();
        }

        points = balances.optLong("gcc2025");
        // Locale.US grouping, e.g. 1234567 points is shown as "1,234,567".
        mPointsTextView.setText(String.format(Locale.US, "%,d", points));

        // Points are divided by 10000 for the estimate, e.g. 123456 points passes 12.3456 to the
        // format string.
        String estimatedValueText = String.format(context.getString(R.string.point_history_estimated_value), (double) (points) / 10000);
        mEstimatedValueTextView.setText(estimatedValueText);

        // Defaults used when campaignInfo is absent or unreadable: the name tag is the redemption
        // type sent to the API, the value tag is the option's unit amount, and the selected tag
        // mirrors the radio state.
        mRedeemOption1.setTag(R.id.view_tag_name, "redeem10");
        mRedeemOption1.setTag(R.id.view_tag_value, 10);
        mRedeemOption1.setTag(R.id.view_tag_selected, false);
        mRedeemOption1.setOnClickListener(view -> onOption1Clicked(view));

        mRedeemOption2.setTag(R.id.view_tag_name, "redeem50");
        mRedeemOption2.setTag(R.id.view_tag_value, 50);
        mRedeemOption2.setTag(R.id.view_tag_selected, false);
        mRedeemOption2.setOnClickListener(view -> onOption2Clicked(view));

        mRedeemOption3.setTag(R.id.view_tag_name, "redeem100");
        mRedeemOption3.setTag(R.id.view_tag_value, 100);
        mRedeemOption3.setTag(R.id.view_tag_selected, false);
        mRedeemOption3.setOnClickListener(view -> onOption3Clicked(view));

        final JSONObject campaignInfo = pointData.optJSONObject("campaignInfo");
        if (campaignInfo != null) {
            try {
                // getJSONObject and getJSONArray throw on a missing key or fewer than three
                // options; the catch then keeps the defaults above, but any tags already
                // overwritten in this block stay changed.
                final JSONObject redeemInfo = campaignInfo.getJSONObject("gcc2025")
                        .getJSONObject("redeem");
                final JSONArray redeemOptions = redeemInfo.getJSONArray("options");

                final JSONObject option1 = redeemOptions.getJSONObject(0);
                final JSONObject option2 = redeemOptions.getJSONObject(1);
                final JSONObject option3 = redeemOptions.getJSONObject(2);

                mRedeemOption1.setTag(R.id.view_tag_name, option1.getJSONObject("expenditure").optString("name"));
                mRedeemOption2.setTag(R.id.view_tag_name, option2.getJSONObject("expenditure").optString("name"));
                mRedeemOption3.setTag(R.id.view_tag_name, option3.getJSONObject("expenditure").optString("name"));

                // optInt yields 0 when "value" is missing, which makes that option cost 0 points
                // in onRedeemClicked.
                mRedeemOption1.setTag(R.id.view_tag_value, option1.optInt("value"));
                mRedeemOption2.setTag(R.id.view_tag_value, option2.optInt("value"));
                mRedeemOption3.setTag(R.id.view_tag_value, option3.optInt("value"));

                // Falls back to the localized default title when the option JSON has no "title".
                mRedeemOption1TitleTextView.setText(option1.optString("title", context.getString(R.string.point_redeem_option1)));
                mRedeemOption2TitleTextView.setText(option2.optString("title", context.getString(R.string.point_redeem_option2)));
                mRedeemOption3TitleTextView.setText(option3.optString("title", context.getString(R.string.point_redeem_option3)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mEmailEditText.setOnEditorActionListener((view, actionId, event) -> onEmailEditorAction(view, actionId, event));
        mRecipientNameEditText.setOnEditorActionListener((view, actionId, event) -> onRecipientEditorAction(view, actionId, event));
        mRedeemTextView.setOnClickListener(view -> onRedeemClicked(view));

        // With no arguments, option 1 is preselected; with arguments lacking the key, getInt
        // returns 0 and selectOption changes nothing.
        int redeemOption = 1;
        Bundle arguments = getArguments();
        if (arguments != null) {
            redeemOption = arguments.getInt("redeemOption");
        }
        selectOption(redeemOption);

        return rootView;
    }

    private void onOption1Clicked(View view) {
        selectOption(1);
    }

    private void onOption2Clicked(View view) {
        selectOption(2);
    }

    private void onOption3Clicked(View view) {
        selectOption(3);
    }

    /**
     * Treats the search or done IME action, or an Enter key-down, as finishing input: it drops
     * focus, hides the keyboard and returns true to consume the event; Shift+Enter is not
     * consumed.
     */
    private boolean onEmailEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (keyEvent == null || !keyEvent.isShiftPressed()) {
                mEmailEditText.clearFocus();
                AppUtils.hideKeyboard(context, mEmailEditText.getWindowToken());
                return true;
            }
        }
        return false;
    }

    /**
     * Same handling as the email field, applied to the recipient name field.
     */
    private boolean onRecipientEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
                || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (keyEvent == null || !keyEvent.isShiftPressed()) {
                mRecipientNameEditText.clearFocus();
                AppUtils.hideKeyboard(context, mRecipientNameEditText.getWindowToken());
                return true;
            }
        }
        return false;
    }

    private void onRedeemClicked(View view) {
        // The option value is converted to points at 10000 points per unit
        final int value = (int) selectedOption.getTag(R.id.view_tag_value) * 10000;

        // Worked example: option value 50 needs 500000 points, so a balance of 499999 logs the
        // failure and shows the insufficient-points dialog.
        if (points < value) {
            Map<String, Object> analyticsParams = new HashMap<>();
            analyticsParams.put("button", "redeem");
            analyticsParams.put("status", "failure");
            analyticsParams.put("reason", "pointInsufficient");
            analyticsParams.put("requiredPoints", value);
            analyticsParams.put("userPoints", points);
            TvAnalytics.logEvent(context, "gcc2025ButtonClick", analyticsParams);

            PointInsufficientDialog dialog = new PointInsufficientDialog(context, (long) value, points);
            dialog.show();

            return;
        }

        // Checks run in the order balance, email, name; only the first failure is reported, and
        // each failure ends the click.
        final String email = mEmailEditText.getText().toString().trim();
        // The trimmed input must match Android's EMAIL_ADDRESS pattern; an empty field fails here.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Map<String, Object> analyticsParams = new HashMap<>();
            analyticsParams.put("button", "redeem");
            analyticsParams.put("status", "failure");
            analyticsParams.put("reason", "emailInvalid");
            TvAnalytics.logEvent(context, "gcc2025ButtonClick", analyticsParams);

            EmailIncorrectDialog dialog = new EmailIncorrectDialog(context);
            dialog.show();

            return;
        }

        final String recipientName = mRecipientNameEditText.getText().toString().trim();
        // A name made only of whitespace trims to empty and is rejected.
        if (recipientName.isEmpty()) {
            Map<String, Object> analyticsParams = new HashMap<>();
            analyticsParams.put("button", "redeem");
            analyticsParams.put("status", "failure");
            analyticsParams.put("reason", "recipientNameEmpty");
            TvAnalytics.logEvent(context, "gcc2025ButtonClick", analyticsParams);

            RecipientNameEmptyDialog dialog = new RecipientNameEmptyDialog(context);
            dialog.show();

            return;
        }

        // Success is logged before the request, so it records the click passing validation, not
        // the result of the redemption call.
        Map<String, Object> analyticsParams = new HashMap<>();
        analyticsParams.put("button", "redeem");
        analyticsParams.put("status", "success");
        analyticsParams.put("requiredPoints", value);
        analyticsParams.put("userPoints", points);
        TvAnalytics.logEvent(context, "gcc2025ButtonClick", analyticsParams);

        // The name tag holds either the expenditure name from campaignInfo or a default such as
        // "redeem10", and it is sent as the gift card type.
        final String type = (String) selectedOption.getTag(R.id.view_tag_name);
        RewardPointsApi.redeemGiftCard(context, type, email, recipientName);
    }

    /**
     * Sets the selected tags and radio icons of all three options so only the chosen one is
     * checked, then rewrites the description with the chosen value. Index 0 changes nothing, and
     * any index other than 1 or 2 makes option 3 the selected view.
     */
    private void selectOption(int index) {
        if (index == 0) {
            return;
        }

        mRedeemOption1.setTag(R.id.view_tag_selected, index == 1);
        mRedeemOption2.setTag(R.id.view_tag_selected, index == 2);
        mRedeemOption3.setTag(R.id.view_tag_selected, index == 3);
        AppUtils.applyIconState(mRedeemOption1SelectedImageView, index == 1 ? GoogleMaterial.Icon.gmd_radio_button_checked : GoogleMaterial.Icon.gmd_radio_button_unchecked);
        AppUtils.applyIconState(mRedeemOption2SelectedImageView, index == 2 ? GoogleMaterial.Icon.gmd_radio_button_checked : GoogleMaterial.Icon.gmd_radio_button_unchecked);
        AppUtils.applyIconState(mRedeemOption3SelectedImageView, index == 3 ? GoogleMaterial.Icon.gmd_radio_button_checked : GoogleMaterial.Icon.gmd_radio_button_unchecked);

        selectedOption = index == 1 ? mRedeemOption1 : index == 2 ? mRedeemOption2 : mRedeemOption3;

        String description = String.format(context.getString(R.string.point_redeem_description), (int) selectedOption.getTag(R.id.view_tag_value));
        // The formatted description is parsed as HTML before display.
        mDescriptionTextView.setText(Html.fromHtml(description));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so balance updates arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread so the TextViews can be updated directly; events for other
     * campaigns are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PointsUpdateEvent event) {
        if (event.campaignId.equals("gcc2025")) {
            points = event.points;
            mPointsTextView.setText(String.format(Locale.US, "%,d", points));

            String estimatedValueText = String.format(context.getString(R.string.point_history_estimated_value), (double) (points) / 10000);
            mEstimatedValueTextView.setText(estimatedValueText);
        }
    }

}
