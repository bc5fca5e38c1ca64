/*
 * Binds a FenneTiaEnterDialog by casting the target and returning a new
 * FenneTiaEnterDialogUnbinder, whose constructor performs the view lookup.
 */
package live.free.tv.fennetia;

import butterknife.Unbinder;

public final class FenneTiaEnterDialog_ViewBinder implements butterknife.internal.ViewBinder {
  @Override
  public final Unbinder bind(butterknife.internal.Finder finder, Object target, Object source) {
    return new FenneTiaEnterDialogUnbinder<>((FenneTiaEnterDialog) target, finder, source);
  }
}
