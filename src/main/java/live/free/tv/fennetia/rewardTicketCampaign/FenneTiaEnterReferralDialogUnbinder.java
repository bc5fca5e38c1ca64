package live.free.tv.fennetia.rewardTicketCampaign;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * Assigns the referral code dialog's title, description, input and action views by id.
 */
public final class FenneTiaEnterReferralDialogUnbinder<T extends FenneTiaEnterReferralDialog> implements Unbinder {
    protected T target;

    public FenneTiaEnterReferralDialogUnbinder(T target, butterknife.a.a_2 finder, Object object) {
        this.target = target;

        // The ids use the enter_referral_code prefix rather than the fennetia prefix of the
        // other dialogs.
        target.mTitleTextView = finder.b(object, R.id.dialog_enter_referral_code_title_tv, "field 'mTitleTextView'", TextView.class);
        target.mDescriptionTextView = finder.b(object, R.id.dialog_enter_referral_code_description_tv, "field 'mDescriptionTextView'", TextView.class);
        target.mEditText = finder.b(object, R.id.dialog_enter_referral_code_et, "field 'mEditText'", EditText.class);
        target.mActionTextView = finder.b(object, R.id.dialog_enter_referral_code_action_tv, "field 'mActionTextView'", TextView.class);
    }
}
