/*
 * Binds SchemeDialog's five view fields to views found by ID in the given source, and clears them
 * again on unbind. findRequiredViewAsType fails if a view is absent or of another type, and the
 * string argument names the field in that error. unbind may run once; a second call throws because
 * target is already null.
 */
package live.free.tv.dialogs;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class SchemeDialogBinding<T extends SchemeDialog> implements Unbinder {
  protected T target;

  public SchemeDialogBinding(T target, Finder finder, Object source) {
    this.target = target;
    target.mLinearLayout = finder.findRequiredViewAsType(source, R.id.dialog_scheme_ll, "field 'mLinearLayout'", LinearLayout.class);
    target.mImageView = finder.findRequiredViewAsType(source, R.id.dialog_scheme_iaa_iv, "field 'mImageView'", ImageView.class);
    target.mContentTextView = finder.findRequiredViewAsType(source, R.id.dialog_scheme_content_tv, "field 'mContentTextView'", TextView.class);
    target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_scheme_button_tv, "field 'mActionTextView'", TextView.class);
    target.mCloseImageView = finder.findRequiredViewAsType(source, R.id.dialog_scheme_close_iv, "field 'mCloseImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so the fields are not cleared a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mLinearLayout = null;
    target.mImageView = null;
    target.mContentTextView = null;
    target.mActionTextView = null;
    target.mCloseImageView = null;
    this.target = null;
  }
}
