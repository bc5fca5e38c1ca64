/*
 * Binds a FenneTiaOnboardingFreeEntryDialog by casting the target and returning a new
 * FenneTiaOnboardingFreeEntryDialogUnbinder built from the finder and source.
 */
package live.free.tv.fennetia;

import butterknife.Unbinder;

public final class FenneTiaOnboardingFreeEntryDialog_ViewBinder implements butterknife.internal.ViewBinder {
  @Override
  public final Unbinder bind(butterknife.internal.Finder finder, Object target, Object source) {
    return new FenneTiaOnboardingFreeEntryDialogUnbinder<>((FenneTiaOnboardingFreeEntryDialog) target, finder, source);
  }
}
