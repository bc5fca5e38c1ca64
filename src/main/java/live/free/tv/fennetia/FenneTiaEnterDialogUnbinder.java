package live.free.tv.fennetia;

import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * Assigns the entry dialog's action text view from the positive-button id in the inflated source.
 */
public final class FenneTiaEnterDialogUnbinder<T extends FenneTiaEnterDialog> implements Unbinder {
  protected T target;

  public FenneTiaEnterDialogUnbinder(T target, butterknife.a.a_2 finder, Object source) {
    this.target = target;

    // The description string names the field, for use in the finder's error message if the view is
    // missing.
    target.mActionTextView = finder.b(source, R.id.dialog_positive_tv, "field 'mActionTextView'", TextView.class);
  }
}
