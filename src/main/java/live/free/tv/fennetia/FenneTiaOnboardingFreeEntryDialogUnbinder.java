/*
 * Binds the image, title, message, skip and enter views of a FenneTiaOnboardingFreeEntryDialog
 * from source when it is constructed. Each lookup is required, so a missing view or one of the
 * wrong type fails during construction rather than when the dialog later touches the field.
 */
package live.free.tv.fennetia;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaOnboardingFreeEntryDialogUnbinder<T extends FenneTiaOnboardingFreeEntryDialog> implements Unbinder {
  protected T target;

  public FenneTiaOnboardingFreeEntryDialogUnbinder(T target, butterknife.internal.Finder finder, Object source) {
    this.target = target;

    // The ids are distinct from those of the plain onboarding dialog, so the two layouts cannot be
    // swapped.
    target.mMainImageView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_free_entry_iv, "field 'mMainImageView'", ImageView.class);
    target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_free_entry_title_tv, "field 'mTitleTextView'", TextView.class);
    target.mMessageTextView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_free_entry_message_tv, "field 'mMessageTextView'", TextView.class);
    target.mSkipTextView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_free_entry_skip_tv, "field 'mSkipTextView'", TextView.class);
    target.mEnterTextView = finder.findRequiredViewAsType(source, R.id.dialog_fennetia_onboarding_free_entry_enter_tv, "field 'mEnterTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws. Unbinding only drops the target reference; the five view fields on
    // the dialog keep their values.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
