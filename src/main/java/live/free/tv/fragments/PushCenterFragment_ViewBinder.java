/*
 * Casts the bind target to PushCenterFragment and returns a PushCenterFragmentBinder built from
 * it, the finder and the source, as the Unbinder.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PushCenterFragment_ViewBinder implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    PushCenterFragment fragment = (PushCenterFragment) target;
    return new PushCenterFragmentBinder<>(fragment, finder, source);
  }
}
