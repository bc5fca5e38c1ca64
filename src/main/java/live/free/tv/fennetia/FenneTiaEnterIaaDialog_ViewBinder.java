/*
 * Binds a FenneTiaEnterIaaDialog by casting the target and returning a new
 * FenneTiaEnterIaaDialogUnbinder built from the finder and source.
 */
package live.free.tv.fennetia;

import butterknife.Unbinder;

public final class FenneTiaEnterIaaDialog_ViewBinder implements butterknife.internal.ViewBinder {
  @Override
  public final Unbinder bind(butterknife.internal.Finder finder, Object target, Object source) {
    return new FenneTiaEnterIaaDialogUnbinder<>((FenneTiaEnterIaaDialog) target, finder, source);
  }
}
