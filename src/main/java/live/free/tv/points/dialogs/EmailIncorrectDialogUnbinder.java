/*
 * Binds the single action text view of the incorrect-email dialog and keeps the dialog as the
 * target until unbind clears it. Unbinding twice throws IllegalStateException.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class EmailIncorrectDialogUnbinder<T extends EmailIncorrectDialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public EmailIncorrectDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // The lookup is required, so the bound layout must contain this id as a TextView.
        target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_email_incorrect_action_tv, "field 'mActionTextView'", TextView.class);
  }
}
