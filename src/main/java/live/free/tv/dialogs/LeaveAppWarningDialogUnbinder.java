/*
 * Wires the leave-app warning dialog's title, content, positive and negative text views from the
 * source view into the target at construction, and detaches them on unbind so the dialog no longer
 * holds the views.
 */
package live.free.tv.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class LeaveAppWarningDialogUnbinder<T extends LeaveAppWarningDialog>
    implements Unbinder {
  protected T target;

  public LeaveAppWarningDialogUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_title_tv, "field 'mTitleTextView'", TextView.class);
    target.mContentTextView = finder.findRequiredViewAsType(source, R.id.dialog_content_tv, "field 'mContentTextView'", TextView.class);
    target.mPositiveTextView = finder.findRequiredViewAsType(source, R.id.dialog_positive_tv, "field 'mPositiveTextView'", TextView.class);
    target.mNegativeTextView = finder.findRequiredViewAsType(source, R.id.dialog_negative_tv, "field 'mNegativeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call sets target to null as its last step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mTitleTextView = null;
    target.mContentTextView = null;
    target.mPositiveTextView = null;
    target.mNegativeTextView = null;
    this.target = null;
  }
}
