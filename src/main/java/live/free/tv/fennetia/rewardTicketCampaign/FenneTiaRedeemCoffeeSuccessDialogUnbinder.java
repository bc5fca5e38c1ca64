/*
 * Binds the title, action and content text views of the redeem-success layout onto a
 * FenneTiaRedeemCoffeeSuccessDialog at construction, and fails at once on a missing or mistyped
 * view. unbind drops only the target reference and throws on a second call.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaRedeemCoffeeSuccessDialogUnbinder<T extends FenneTiaRedeemCoffeeSuccessDialog>
        implements Unbinder {
    protected T target;

    public FenneTiaRedeemCoffeeSuccessDialogUnbinder(T target, butterknife.internal.Finder finder, Object object) {
        this.target = target;

        // These ids carry the shared redeem_success prefix, not a fennetia-specific one.
        target.mTitleTextView = finder.findRequiredViewAsType(object, R.id.dialog_redeem_success_title_tv, "field 'mTitleTextView'", TextView.class);
        target.mActionTextView = finder.findRequiredViewAsType(object, R.id.dialog_redeem_success_action_tv, "field 'mActionTextView'", TextView.class);
        target.mContentTextView = finder.findRequiredViewAsType(object, R.id.dialog_redeem_success_content_tv, "field 'mContentTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target field doubles as the bound flag, so a repeated unbind is rejected.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
