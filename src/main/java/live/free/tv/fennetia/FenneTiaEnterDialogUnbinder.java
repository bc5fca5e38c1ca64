/*
 * Fills FenneTiaEnterDialog's action text view by id when constructed, and the finder fails if the
 * view is absent. unbind only drops this object's reference and throws on a second call.
 */
package live.free.tv.fennetia;

import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaEnterDialogUnbinder<T extends FenneTiaEnterDialog> implements Unbinder {
  protected T target;

  public FenneTiaEnterDialogUnbinder(T target, butterknife.internal.Finder finder, Object source) {
    this.target = target;

    target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_positive_tv, "field 'mActionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
