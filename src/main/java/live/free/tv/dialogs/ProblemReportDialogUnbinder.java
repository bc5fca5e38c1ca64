/*
 * Attaches the problem report dialog's linear layout, close icon and positive text view to the
 * target at construction, and releases them on unbind, leaving the target with null view fields.
 */
package live.free.tv.dialogs;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class ProblemReportDialogUnbinder<T extends ProblemReportDialog>
    implements Unbinder {
  protected T target;

  public ProblemReportDialogUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // mLinearLayout is the container that receives one inflated row per report reason, so it must
    // be bound before rows are added.
    target.mLinearLayout = finder.findRequiredViewAsType(source, R.id.dialog_ll, "field 'mLinearLayout'", LinearLayout.class);
    target.mCloseImageView = finder.findRequiredViewAsType(source, R.id.dialog_close_iv, "field 'mCloseImageView'", ImageView.class);
    target.mPositiveTextView = finder.findRequiredViewAsType(source, R.id.dialog_positive_tv, "field 'mPositiveTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mLinearLayout = null;
    target.mCloseImageView = null;
    target.mPositiveTextView = null;
    this.target = null;
  }
}
