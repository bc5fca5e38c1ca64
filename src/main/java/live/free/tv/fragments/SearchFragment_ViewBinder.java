/*
 * Casts the bind target to SearchFragment and returns a SearchFragmentBinder built from it, the
 * finder and the source, as the Unbinder.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchFragment_ViewBinder implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    SearchFragment fragment = (SearchFragment) target;
    return new SearchFragmentBinder<>(fragment, finder, source);
  }
}
