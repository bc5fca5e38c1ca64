/*
 * Implements ButterKnife's ViewBinder for the something-wrong dialog, returning an unbinder that
 * finds the action view when constructed.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SomethingWrongDialog_ViewBinder
  implements ViewBinder<SomethingWrongDialog> {@Override
  public final Unbinder bind(final Finder finder, final SomethingWrongDialog target, Object source) {
    return new SomethingWrongDialogUnbinder<>(target, finder, source);
  }
}
