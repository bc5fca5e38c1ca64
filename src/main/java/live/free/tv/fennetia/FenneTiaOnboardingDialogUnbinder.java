/*
 * Binds the image, message, skip and enter views of a FenneTiaOnboardingDialog from source when it
 * is constructed. Each lookup is required, so a missing view or one of the wrong type fails right
 * there, before the dialog uses any field.
 */
package live.free.tv.fennetia;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaOnboardingDialogUnbinder<T extends FenneTiaOnboardingDialog> implements Unbinder {
  protected T target;

  public FenneTiaOnboardingDialogUnbinder(T target, butterknife.internal.Finder finder, Object source) {
    this.target = target;

    target.mMainImageView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_iv, "field 'mMainImageView'", ImageView.class);
    target.mMessageTextView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_message_tv, "field 'mMessageTextView'", TextView.class);
    target.mSkipTextView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_skip_tv, "field 'mSkipTextView'", TextView.class);
    target.mEnterTextView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_enter_tv, "field 'mEnterTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws. Unbinding only drops the target reference; the four view fields on
    // the dialog keep their values.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
