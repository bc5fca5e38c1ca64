/*
 * Satisfies ButterKnife's ViewBinder for SchemeDialog by constructing a SchemeDialogBinding from
 * the finder, target and source and returning it.
 */
package live.free.tv.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SchemeDialog_ViewBinder implements ViewBinder<SchemeDialog> {
  @Override
  public Unbinder bind(final Finder finder, final SchemeDialog target, Object source) {
    return new SchemeDialogBinding(target, finder, source);
  }
}
