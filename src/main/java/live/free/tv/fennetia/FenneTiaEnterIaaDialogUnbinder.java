/*
 * Binds the image and close views of a FenneTiaEnterIaaDialog from source in its constructor; the
 * finder fails if either view is missing or has another type.
 */
package live.free.tv.fennetia;

import android.widget.ImageView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaEnterIaaDialogUnbinder<T extends FenneTiaEnterIaaDialog> implements Unbinder {
  protected T target;

  public FenneTiaEnterIaaDialogUnbinder(T target, butterknife.internal.Finder finder, Object source) {
    this.target = target;

    target.mImageView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_enter_iaa_iv, "field 'mImageView'", ImageView.class);
    target.mCloseImageView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_enter_iaa_close_iv, "field 'mCloseImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws. Unbinding only drops the target reference and leaves the dialog's
    // view fields set.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
