/*
 * Binds views into a DJsFragment target by building a DJsFragmentUnbinder from the finder and
 * source; any other target type fails the cast.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;

import unnamed.DJsFragmentUnbinder;
import unnamed.TargetBinder;
import unnamed.ViewFinder;

public final class DJsFragment_ViewBinder implements TargetBinder {
  @Override
  public Unbinder bind(ViewFinder finder, Object target, Object source) {
    DJsFragment fragment = (DJsFragment) target;
    return new DJsFragmentUnbinder<>(fragment, finder, source);
  }
}
