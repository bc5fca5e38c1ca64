/*
 * Butter Knife view binder: casts the target to InterestFragment and returns an
 * InterestFragmentBinder built from the finder and the source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InterestFragment_ViewBinder
  implements ViewBinder
{
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source)
  {
    InterestFragment fragment = (InterestFragment) target;
    return new InterestFragmentBinder<>(fragment, finder, source);
  }
}
