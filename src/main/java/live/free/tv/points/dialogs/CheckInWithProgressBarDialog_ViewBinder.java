/*
 * Casts the target to CheckInWithProgressBarDialog and returns a new
 * CheckInWithProgressBarDialogUnbinder built from it, the finder and the source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CheckInWithProgressBarDialog_ViewBinder implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object target, Object source) {
    CheckInWithProgressBarDialog view = (CheckInWithProgressBarDialog) target;
    return new CheckInWithProgressBarDialogUnbinder<>(view, finder, source);
  }

}
