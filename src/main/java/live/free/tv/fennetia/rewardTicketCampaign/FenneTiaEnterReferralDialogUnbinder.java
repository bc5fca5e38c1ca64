/*
 * Binds the four views of the referral-code entry layout onto a FenneTiaEnterReferralDialog when
 * constructed. Each lookup fails at once if the id is missing or has the wrong view type. unbind
 * only clears the target reference and throws on a second call.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaEnterReferralDialogUnbinder<T extends FenneTiaEnterReferralDialog> implements Unbinder {
    protected T target;

    public FenneTiaEnterReferralDialogUnbinder(T target, butterknife.internal.Finder finder, Object object) {
        this.target = target;

        // The ids use the enter_referral_code prefix rather than the fennetia prefix of the
        // other dialogs.
        target.mTitleTextView = finder.findRequiredViewAsType(object, R.id.dialog_enter_referral_code_title_tv, "field 'mTitleTextView'", TextView.class);
        target.mDescriptionTextView = finder.findRequiredViewAsType(object, R.id.dialog_enter_referral_code_description_tv, "field 'mDescriptionTextView'", TextView.class);
        // This is the only editable view, and it is bound as EditText, so the layout must declare
        // an EditText or a subclass at this id.
        target.mEditText = finder.findRequiredViewAsType(object, R.id.dialog_enter_referral_code_et, "field 'mEditText'", EditText.class);
        target.mActionTextView = finder.findRequiredViewAsType(object, R.id.dialog_enter_referral_code_action_tv, "field 'mActionTextView'", TextView.class);
    }

    @Override
    public void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
    }
}
