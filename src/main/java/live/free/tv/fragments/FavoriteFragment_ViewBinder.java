/*
 * Binds views into a FavoriteFragment target by building a FavoriteFragmentUnbinder from the
 * finder and source; any other target type fails the cast.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;

import unnamed.FavoriteFragmentUnbinder;
import unnamed.TargetBinder;
import unnamed.ViewFinder;

public final class FavoriteFragment_ViewBinder implements TargetBinder {
  @Override
  public Unbinder bind(ViewFinder finder, Object target, Object source) {
    FavoriteFragment fragment = (FavoriteFragment) target;
    return new FavoriteFragmentUnbinder<>(fragment, finder, source);
  }
}
