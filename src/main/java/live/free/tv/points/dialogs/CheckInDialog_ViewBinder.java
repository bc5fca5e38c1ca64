/*
 * Casts the target to CheckInDialog and returns a new CheckInDialogUnbinder built from it, the
 * finder and the source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CheckInDialog_ViewBinder implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object target, Object source) {
    CheckInDialog view = (CheckInDialog) target;
    return new CheckInDialogUnbinder<>(view, finder, source);
  }

}
