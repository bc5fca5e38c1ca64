/*
 * ButterKnife view binder for ThemeStoreFragment: bind passes target, finder and source to a new
 * ThemeStoreFragmentBinding and returns it.
 */
package live.free.tv.theme;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ThemeStoreFragment_ViewBinder implements ViewBinder<ThemeStoreFragment> {
  @Override public final Unbinder bind(Finder finder, ThemeStoreFragment target, Object source) {
    return new ThemeStoreFragmentBinding<>(target, finder, source);
  }
}
