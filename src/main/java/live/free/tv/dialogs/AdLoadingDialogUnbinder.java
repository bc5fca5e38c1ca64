/*
 * Binds the ad-loading dialog's returning and loading text views by looking them up in the source
 * view as soon as the unbinder is constructed, and clears them again on unbind; each instance can
 * be unbound only once.
 */
package live.free.tv.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class AdLoadingDialogUnbinder<T extends AdLoadingDialog>
    implements Unbinder {
  /**
   * Becomes null after unbind has run, which is how a second unbind is detected.
   */
  protected T target;

  public AdLoadingDialogUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mReturningTextView = finder.findRequiredViewAsType(source, R.id.dialog_ad_loading_returning_tv, "field 'mReturningTextView'", TextView.class);
    target.mLoadingTextView = finder.findRequiredViewAsType(source, R.id.dialog_ad_loading_loading_tv, "field 'mLoadingTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mReturningTextView = null;
    target.mLoadingTextView = null;
    this.target = null;
  }
}
