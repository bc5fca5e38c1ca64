/*
 * Binds the action text view of the empty-recipient-name dialog and holds the dialog until unbind,
 * which throws on a second call.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class RecipientNameEmptyDialogUnbinder<T extends RecipientNameEmptyDialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public RecipientNameEmptyDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // This is a required lookup: the source must contain this id as a TextView.
        target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_recipient_name_empty_action_tv, "field 'mActionTextView'", TextView.class);
  }
}
