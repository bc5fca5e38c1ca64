/*
 * Fills in the privacy disclaimer's title, positive and negative text views from the source view
 * when constructed, and clears them on unbind; PrivacyDisclaimerDialog_ViewBinder creates it.
 */
package live.free.tv.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class PrivacyDisclaimerDialogUnbinder<T extends PrivacyDisclaimerDialog>
    implements Unbinder {
  protected T target;

  public PrivacyDisclaimerDialogUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_title_tv, "field 'mTitleTextView'", TextView.class);
    target.mPositiveTextView = finder.findRequiredViewAsType(source, R.id.dialog_positive_tv, "field 'mPositiveTextView'", TextView.class);
    target.mNegativeTextView = finder.findRequiredViewAsType(source, R.id.dialog_negative_tv, "field 'mNegativeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mTitleTextView = null;
    target.mPositiveTextView = null;
    target.mNegativeTextView = null;
    // Clearing the stored target marks this unbinder as spent, so a repeat unbind hits the
    // exception above.
    this.target = null;
  }
}
