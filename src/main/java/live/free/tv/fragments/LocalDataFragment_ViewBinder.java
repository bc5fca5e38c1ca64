/*
 * ButterKnife binder factory for LocalDataFragment; it hands the target, finder and source to
 * LocalDataFragmentBinder, which performs the binding.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LocalDataFragment_ViewBinder implements ViewBinder<LocalDataFragment> {
  @Override
  public Unbinder bind(Finder finder, LocalDataFragment target, Object source) {
    return new LocalDataFragmentBinder<>(target, finder, source);
  }
}
