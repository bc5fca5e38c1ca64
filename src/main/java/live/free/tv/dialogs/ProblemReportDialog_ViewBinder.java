/*
 * Returns a new ProblemReportDialogUnbinder, whose constructor binds the dialog's views at once;
 * keep it to release them later.
 */
package live.free.tv.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ProblemReportDialog_ViewBinder implements ViewBinder<ProblemReportDialog> {
  @Override
  public Unbinder bind(final Finder finder, final ProblemReportDialog target, Object source) {
    return new ProblemReportDialogUnbinder(target, finder, source);
  }
}
