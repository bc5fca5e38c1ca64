/*
 * Shows an onboarding dialog for a free entry, built from an image URL, an end time and a gift
 * position passed in by the caller instead of a gift object. The title embeds the end time
 * formatted by FenneTiaManager.formatRelativeTime, the message reuses the onboarding string, and
 * touches outside are ignored. Enter logs fenneTiaOnboardingFreeEntryDialogClick and posts a
 * sticky ParticipateAtEvent whose third argument is true, unlike the false used by the gift
 * carousel and the gift onboarding dialog.
 */
package live.free.tv.fennetia;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.fennetia.sdk.FenneTiaSdk;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Map;

import live.free.tv.R;
import live.free.tv.dialogs.AppCompatBaseDialog;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

public class FenneTiaOnboardingFreeEntryDialog extends AppCompatBaseDialog {
    @BindView(R.id.dialog_fennetia_onboarding_free_entry_iv)
    ImageView mMainImageView;
    @BindView(R.id.dialog_fennetia_onboarding_free_entry_title_tv)
    TextView mTitleTextView;
    @BindView(R.id.dialog_fennetia_onboarding_free_entry_message_tv)
    TextView mMessageTextView;
    @BindView(R.id.dialog_fennetia_onboarding_free_entry_skip_tv)
    TextView mSkipTextView;
    @BindView(R.id.dialog_fennetia_onboarding_free_entry_enter_tv)
    TextView mEnterTextView;

    public FenneTiaOnboardingFreeEntryDialog(Context context,
            String imageUrl, String endTime, int gpos) {
        super(context, "fenneTiaOnboardingFreeEntry");
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_fennetia_onboarding_free_entry, null);
        ButterKnife.bind(this, mContentView);
        setView(mContentView);
        setCanceledOnTouchOutside(false);

        AppUtils.loadImage(this.context, imageUrl, mMainImageView, -1, null, null);

        String titleTemplate = context.getString(R.string.dialog_fennetia_onboarding_free_entry_title);
        // The title resource needs one format slot for the relative end time; the result is then
        // parsed as HTML.
        String title = String.format(titleTemplate, FenneTiaManager.getInstance().formatRelativeTime(endTime));
        mTitleTextView.setText(Html.fromHtml(title));

        String message = String.format(context.getString(R.string.dialog_fennetia_onboarding_message));
        mMessageTextView.setText(Html.fromHtml(message));

        mSkipTextView.setOnClickListener(this::onSkipClick);
        // gpos is fixed when the dialog is built, so the event uses that position even if the gift
        // list changes before Enter is tapped.
        mEnterTextView.setOnClickListener(view -> onEnterClick(context, gpos, view));
    }

    private void onSkipClick(View view) {
        cancel();
    }

    private void onEnterClick(Context context, int gpos, View view) {
        TvAnalytics.logEvent(context, "fenneTiaOnboardingFreeEntryDialogClick", (Map) null);
        // When a caller passes -1, Enter only logs and closes the dialog.
        if(gpos != -1) {
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(
                    new FenneTiaSdk.ParticipateAtEvent(gpos, 1, true));
        }
        cancel();
    }
}
