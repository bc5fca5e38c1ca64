/*
 * Implements ButterKnife's ViewBinder for the unusual-traffic dialog, returning an unbinder that
 * finds the action view when constructed.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UnusualTrafficDialog_ViewBinder
  implements ViewBinder<UnusualTrafficDialog> {@Override
  public final Unbinder bind(final Finder finder, final UnusualTrafficDialog target, Object source) {
    return new UnusualTrafficDialogUnbinder<>(target, finder, source);
  }
}
