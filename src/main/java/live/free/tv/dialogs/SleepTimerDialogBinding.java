/*
 * Attaches SleepTimerDialog's edit text, positive label and close icon to views looked up by ID in
 * source, failing on any absent or mistyped view, and releases those references on unbind.
 */
package live.free.tv.dialogs;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class SleepTimerDialogBinding<T extends SleepTimerDialog> implements Unbinder {
  protected T target;

  public SleepTimerDialogBinding(T target, Finder finder, Object source) {
    this.target = target;
    target.mEditText = finder.findRequiredViewAsType(source, R.id.dialog_et, "field 'mEditText'", EditText.class);
    target.mPositiveTextView = finder.findRequiredViewAsType(source, R.id.dialog_positive_tv, "field 'mPositiveTextView'", TextView.class);
    target.mCloseImageView = finder.findRequiredViewAsType(source, R.id.dialog_close_iv, "field 'mCloseImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throwing here rejects a second unbind, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mEditText = null;
    target.mPositiveTextView = null;
    target.mCloseImageView = null;
    // Dropping target makes the binding single-use.
    this.target = null;
  }
}
