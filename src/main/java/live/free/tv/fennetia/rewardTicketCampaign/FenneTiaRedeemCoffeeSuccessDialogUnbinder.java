package live.free.tv.fennetia.rewardTicketCampaign;

import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * Assigns the redeem success dialog's title, action and content views.
 */
public final class FenneTiaRedeemCoffeeSuccessDialogUnbinder<T extends FenneTiaRedeemCoffeeSuccessDialog>
        implements Unbinder {
    protected T target;

    public FenneTiaRedeemCoffeeSuccessDialogUnbinder(T target, butterknife.a.a_2 finder, Object object) {
        this.target = target;

        // These ids carry the shared redeem_success prefix, not a fennetia-specific one.
        target.mTitleTextView = finder.b(object, R.id.dialog_redeem_success_title_tv, "field 'mTitleTextView'", TextView.class);
        target.mActionTextView = finder.b(object, R.id.dialog_redeem_success_action_tv, "field 'mActionTextView'", TextView.class);
        target.mContentTextView = finder.b(object, R.id.dialog_redeem_success_content_tv, "field 'mContentTextView'", TextView.class);
    }
}
