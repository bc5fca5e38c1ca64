/*
 * Shows the check-in reward as a progress bar that animates from the points total amount1 toward
 * amount2, with an arrow and a dollar label that follow the bar. The constructor fills texts from
 * the campaign JSON, sets the starting bar, arrow and label, and posts animateProgress to run 700
 * ms later. That animation moves the bar and the label together. When it ends with the new total
 * at goalAmount or above, the goal icon shakes and becomes clickable. The context must be a
 * MainPage, since it is cast to read the current fragment and to switch tabs.
 */
package live.free.tv.points.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.IllegalFormatException;
import java.util.Map;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.SchemeRouter;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.points.PointsStore;
import live.free.tv.points.RewardCampaignFragment;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInWithProgressBarDialog extends AppCompatBaseDialog {

    @BindView(R.id.dialog_check_in_title_iv)
    ImageView mIconImageView;
    @BindView(R.id.dialog_check_in_title_tv)
    TextView mTitleTextView;
    @BindView(R.id.dialog_check_in_content_tv)
    TextView mContentTextView;
    @BindView(R.id.dialog_check_in_pb)
    ProgressBar mProgressBar;
    @BindView(R.id.dialog_progress_bar_arrow_iv)
    ImageView mProgressBarArrowImageView;
    @BindView(R.id.dialog_progress_bar_arrow_tv)
    TextView mProgressBarArrowTextView;
    @BindView(R.id.dialog_progress_bar_iv)
    ImageView mProgressBarImageView;
    @BindView(R.id.dialog_check_in_action_tv)
    TextView mActionTextView;
    @BindView(R.id.dialog_check_in_balance_action_tv)
    TextView mBalanceActionTextView;

    /**
     * Points become a dollar label as points × 10 / goalAmount, and the bar's full scale is
     * baseAmount + goalAmount = 105000 points.
     */
    long baseAmount = 5000;
    long goalAmount = 100000;

    /**
     * amount1 and amount2 are the point totals before and after the check-in; their difference,
     * cast to int, fills the placeholder in the title and content.
     */
    public CheckInWithProgressBarDialog(Context context, long amount1, long amount2) {
        super(context, "checkIn");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check_in_with_progress_bar, null);
        ButterKnife.bind(this, view);


        setView(view);

        PointsStore.getInstance();
        JSONObject pointsCampaignInfo = PointsStore.getPointsJson(this.context);
        try {
            JSONObject campaignJson = pointsCampaignInfo.getJSONObject("campaignInfo").getJSONObject("gcc2025");
            JSONObject checkInJson = campaignJson.getJSONObject("checkInWithProgressBarDialog");

            // Outside the reward campaign page, a first check-in swaps in the nested firstTime
            // texts and shows the icon; a missing firstTime key throws and skips every text
            // override.
            if (!(((MainPage)context).getCurrentFragment() instanceof RewardCampaignFragment)
                    && AppPrefs.isFirstTimeCheckIn(context)) {
                mIconImageView.setVisibility(View.VISIBLE);
                checkInJson = checkInJson.getJSONObject("firstTime");
            }

            String title = checkInJson.optString("title");
            String content = checkInJson.optString("content");
            String action = checkInJson.optString("action");
            String balanceAction = checkInJson.optString("balanceAction");

            if (!title.isEmpty()) {
                mTitleTextView.setText(String.format(title, (int) (amount2 - amount1)));
            }
            if (!content.isEmpty()) {
                // content may carry HTML markup, which Html.fromHtml turns into styled text after
                // formatting.
                mContentTextView.setText(Html.fromHtml(String.format(content, (int) (amount2 - amount1))));
            }
            if (!action.isEmpty()) {
                mActionTextView.setText(action);
            }
            if (!balanceAction.isEmpty()) {
                mBalanceActionTextView.setText(balanceAction);
            }
        } catch (JSONException | IllegalFormatException e) {
            e.printStackTrace();
        }

        float totalAmount = baseAmount + goalAmount;
        float amount1f = amount1;
        float amount2f = amount2;
        // For amount1 40000, the label starts at 40000 × 10 / 100000 = $4.00.
        float realAmount1 = amount1f * 10 / goalAmount;
        float realAmount2 = amount2f * 10 / goalAmount;

        // The starting progress leaves out baseAmount: 40000 × 100 / 105000 = 38.09, truncated to
        // 38.
        int progress = (int) (amount1f * 100 / totalAmount);
        mProgressBar.setProgress(progress);
        updateArrowPosition(progress);
        mProgressBarArrowTextView.setText(String.format("$%.2f", realAmount1));
        mProgressBar.postDelayed(() -> {
            // The target adds baseAmount's share: for amount2 41000, 5000 × 100 / 105000 + 4100000
            // / 105000 = 4.76 + 39.05 = 43.81, which animateProgress truncates to 43.
            float progressValue = baseAmount * 100 / totalAmount + 100 * amount2f / totalAmount;
            animateProgress(progressValue, realAmount1, realAmount2, amount2, context);
        }, 700);

        mActionTextView.setOnClickListener(this::onGotItClicked);
        mBalanceActionTextView.setOnClickListener(this::onCheckBalanceClicked);

        // On the reward campaign page only the action button remains, restyled with the
        // highlighted background and white text.
        if (((MainPage)context).getCurrentFragment() instanceof RewardCampaignFragment) {
            mBalanceActionTextView.setVisibility(View.GONE);

            Drawable backgroundHighlight = ContextCompat.getDrawable(context, R.drawable.bg_dialog_button);
            mActionTextView.setBackground(backgroundHighlight);
            mActionTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * screen must not be null. It replaces screenName, and for welcomeGift it overrides the title
     * and content set from JSON with fixed string resources.
     */
    public CheckInWithProgressBarDialog(Context context, long amount1, long amount2, String screen) {
        this(context, amount1, amount2);
        this.screenName = screen;

        if (screen.equals("welcomeGift")) {
            mTitleTextView.setText(R.string.dialog_welcome_gift_title);
            mContentTextView.setText(R.string.dialog_welcome_gift_content);
        }
    }

    private void animateProgress(float progress, float amount1, float amount2, long realAmount2, Context context) {
        // Animates the ProgressBar's progress property through setProgress; because this is an int
        // animator, the animated value is an Integer.
        ObjectAnimator progressAnimation = ObjectAnimator.ofInt(mProgressBar, "progress", (int) progress);
        progressAnimation.addUpdateListener(this::onProgressUpdated);

        FloatHolder valueHolder = new FloatHolder(amount1);
        // Animates FloatHolder.value from the starting dollar amount to the final one by calling
        // setValue, which is why FloatHolder needs that setter.
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(valueHolder, "value", amount2);
        valueAnimator.addUpdateListener(animator -> onArrowValueUpdated(valueHolder, animator));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(progressAnimation, valueAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Writes the final dollar amount so the label ends on it whatever the last update
                // frame showed.
                mProgressBarArrowTextView.setText(String.format("$%.2f", amount2));

                // Compares raw points, not dollars: 100000 points or more makes the goal icon
                // tinted, shaking and clickable, while a lower total leaves it unchanged and
                // without a listener.
                if (realAmount2 >= goalAmount) {
                    AppUtils.setIconColor(mProgressBarImageView, Color.parseColor("#F38FFF"));
                    Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                    mProgressBarImageView.startAnimation(shake);
                    // The click logs a gcc2025ButtonClick event, closes the dialog and switches
                    // MainPage to tab 1.
                    mProgressBarImageView.setOnClickListener(v -> {
                        Map<String, Object> param = new ArrayMap<>();
                        param.put("button", "redeemOptionCoin");
                        TvAnalytics.logEvent(CheckInWithProgressBarDialog.this.context, "gcc2025ButtonClick", param);

                        cancel();

                        ((MainPage) CheckInWithProgressBarDialog.this.context).switchTab(1);
                    });
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(1200)
                .start();
    }

    private void onProgressUpdated(ValueAnimator animator) {
        updateArrowPosition((Integer) animator.getAnimatedValue());
    }

    private void onArrowValueUpdated(FloatHolder valueHolder, ValueAnimator animator) {
        mProgressBarArrowTextView.setText(String.format("$%.2f", valueHolder.value));
    }

    private void onGotItClicked(View view) {
        TvAnalytics.logCheckInDialogButtonClick(context, "gotIt");

        cancel();

    }

    private void onCheckBalanceClicked(View view) {
        TvAnalytics.logCheckInDialogButtonClick(context, "checkBalance");

        cancel();

        Uri uri = Uri.parse("mbfreetv://navigate?type=page&page=rewardCampaign&from=checkInDialog");
        SchemeRouter.handleUri(context, uri);
    }

    // Moves the arrow along the progress bar; hides it near the end of the bar
    private void updateArrowPosition(int progress) {
        // Negative values are clamped so the bias never goes below 0.
        if (progress < 0) {
            progress = 0;
        }
        // Above 90, both the arrow and its label are hidden and nothing in this class shows them
        // again; at 90 or below, the arrow is placed at progress / 100 of the width, so 38 gives a
        // bias of 0.38.
        if (progress > 90) {
            mProgressBarArrowImageView.setVisibility(View.GONE);
            mProgressBarArrowTextView.setVisibility(View.GONE);
            return;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mProgressBarArrowImageView.getLayoutParams();
        layoutParams.horizontalBias = progress * 0.01f;
        mProgressBarArrowImageView.setLayoutParams(layoutParams);
    }

    // Target of the "value" property animation, set through setValue
    class FloatHolder {

        public float value;

        FloatHolder(float value) {
            this.value = value;
        }

        /**
         * Kept so code shrinking does not remove or rename the setter that the property animator
         * finds by reflection.
         */
        @Keep
        public void setValue(float value) {
            this.value = value;
        }
    }
}
