/*
 * Binds the unusual-traffic dialog's action text view and keeps the dialog until unbind clears it.
 * A second unbind throws IllegalStateException.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class UnusualTrafficDialogUnbinder<T extends UnusualTrafficDialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public UnusualTrafficDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // This is a required lookup: a missing id or a non-TextView view makes construction throw.
        target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_unusual_traffic_action_tv, "field 'mActionTextView'", TextView.class);
  }
}
