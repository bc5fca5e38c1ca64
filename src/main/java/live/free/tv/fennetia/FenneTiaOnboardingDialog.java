/*
 * Shows a one-gift onboarding dialog with the gift's picture and a fixed HTML message; touches
 * outside do not close it. Skip just cancels. Enter logs fenneTiaOnboardingDialogClick, looks up
 * the gift's current index in FenneTiaManager and, if the gift is found, posts a sticky
 * ParticipateAtEvent for that index before cancelling.
 */
package live.free.tv.fennetia;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.fennetia.sdk.FenneTiaSdk;
import app.fennetia.sdk.results.GiftListResult;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Map;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

public class FenneTiaOnboardingDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_fennetia_onboarding_iv)
    ImageView mMainImageView;
    @BindView(R.id.dialog_fennetia_onboarding_message_tv)
    TextView mMessageTextView;
    @BindView(R.id.dialog_fennetia_onboarding_skip_tv)
    TextView mSkipTextView;
    @BindView(R.id.dialog_fennetia_onboarding_enter_tv)
    TextView mEnterTextView;

    public FenneTiaOnboardingDialog(Context context, GiftListResult.GiftListItem gift) {
        super(context, "fenneTiaOnboarding");
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_fennetia_onboarding, null);
        // The views below are null until this call binds them.
        ButterKnife.bind(this, mContentView);
        setView(mContentView);
        setCanceledOnTouchOutside(false);

        AppUtils.loadImage(context, gift.getMainPicture(), mMainImageView, -1, null, null);

        // String.format with no arguments still runs the template through the formatter, so a
        // literal percent sign in the resource must be written as %%.
        String message = String.format(context.getString(R.string.dialog_fennetia_onboarding_message));
        mMessageTextView.setText(Html.fromHtml(message));

        mSkipTextView.setOnClickListener(this::onSkipClick);
        mEnterTextView.setOnClickListener(view -> onEnterClick(gift, view));
    }

    private void onSkipClick(View view) {
        cancel();
    }

    private void onEnterClick(GiftListResult.GiftListItem gift, View view) {
        TvAnalytics.logEvent(context, "fenneTiaOnboardingDialogClick", (Map) null);
        int gpos = FenneTiaManager.getInstance().indexOfGift(gift);
        // A gift no longer found in the manager's list gives -1 and posts nothing, but the dialog
        // still closes.
        if(gpos != -1) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                    new FenneTiaSdk.ParticipateAtEvent(gpos, 1, false));
        }
        cancel();
    }
}
