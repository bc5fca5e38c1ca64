/*
 * Binds the message and action text views of the response dialog by id from the source. Unbind
 * releases the dialog once and throws on any repeat.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class ResponseDialogUnbinder<T extends ResponseDialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public ResponseDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // Both views must exist as TextViews in the bound layout, or the required lookups throw.
        target.mMessageTextView = finder.findRequiredViewAsType(source, R.id.dialog_response_message_tv, "field 'mMessageTextView'", TextView.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_response_action_tv, "field 'mActionTextView'", TextView.class);
  }
}
