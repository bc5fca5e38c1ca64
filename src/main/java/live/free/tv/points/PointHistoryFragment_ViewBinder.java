/*
 * Routes ButterKnife's bind call for a PointHistoryFragment to a new PointHistoryFragmentBinding,
 * returned as the Unbinder; any other target throws ClassCastException.
 */
package live.free.tv.points;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PointHistoryFragment_ViewBinder implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object target,
      Object source) {
    return new PointHistoryFragmentBinding<>((PointHistoryFragment) target, finder, source);
  }
}
