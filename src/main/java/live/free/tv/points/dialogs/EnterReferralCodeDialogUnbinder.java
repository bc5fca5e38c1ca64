/*
 * Binds seven views of the referral-code dialog: the code entry field and its action, plus an
 * invite section with its title, code row, code text and invite action. Unbind releases the dialog
 * and throws if called twice.
 */
package live.free.tv.points.dialogs;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class EnterReferralCodeDialogUnbinder<T extends EnterReferralCodeDialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public EnterReferralCodeDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        target.mEditText = finder.findRequiredViewAsType(source, R.id.dialog_enter_referral_code_et, "field 'mEditText'", EditText.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_enter_referral_code_action_tv, "field 'mActionTextView'", TextView.class); 
// mInviteSection and mReferralCodeView are found as plain views with no class check, so any view
// type under these ids satisfies them.
target.mInviteSection = finder.findRequiredView(source, R.id.dialog_enter_referral_code_invite_ll, "field 'mInviteSection'"); 
// This id must resolve to a TextView, because the typed lookup checks the class and throws
// otherwise.
target.mInviteTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_enter_referral_code_invite_title_rl, "field 'mInviteTitleTextView'", TextView.class); 
target.mReferralCodeView = finder.findRequiredView(source, R.id.dialog_enter_referral_code_invite_code_rl, "field 'mReferralCodeView'"); 
target.mReferralCodeTextView = finder.findRequiredViewAsType(source, R.id.dialog_enter_referral_code_invite_code_tv, "field 'mReferralCodeTextView'", TextView.class); 
target.mInviteActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_enter_referral_code_invite_action_tv, "field 'mInviteActionTextView'", TextView.class);
  }
}
