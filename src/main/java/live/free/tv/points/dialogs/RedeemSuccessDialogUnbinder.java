/*
 * Binds the action and content text views of the redeem-success dialog, action first and then
 * content. The dialog is kept until unbind clears it.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class RedeemSuccessDialogUnbinder<T extends RedeemSuccessDialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public RedeemSuccessDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // If the action lookup throws, the content field is never assigned, since the lookups run
        // in order.
        target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_redeem_success_action_tv, "field 'mActionTextView'", TextView.class); 
target.mContentTextView = finder.findRequiredViewAsType(source, R.id.dialog_redeem_success_content_tv, "field 'mContentTextView'", TextView.class);
  }
}
