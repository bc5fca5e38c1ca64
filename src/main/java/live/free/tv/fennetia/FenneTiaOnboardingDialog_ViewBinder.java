/*
 * Binds a FenneTiaOnboardingDialog by casting the target and returning a new
 * FenneTiaOnboardingDialogUnbinder built from the finder and source.
 */
package live.free.tv.fennetia;

import butterknife.Unbinder;

public final class FenneTiaOnboardingDialog_ViewBinder implements butterknife.internal.ViewBinder {
  @Override
  public final Unbinder bind(butterknife.internal.Finder finder, Object target, Object source) {
    return new FenneTiaOnboardingDialogUnbinder<>((FenneTiaOnboardingDialog) target, finder, source);
  }
}
