package live.free.tv.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the fields of a FeedbackDialog by handing off to its unbinder.
 */
public final class FeedbackDialog_ViewBinder implements ViewBinder<FeedbackDialog> {
  @Override
  public Unbinder bind(final Finder finder, final FeedbackDialog target, Object source) {
    // The unbinder's constructor does the binding, and the returned Unbinder releases it.
    return new FeedbackDialogUnbinder(target, finder, source);
  }
}
