package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Connects ButterKnife to LibraryFragment by wrapping the target in its binder.
 */
public final class LibraryFragment_ViewBinder implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        return new LibraryFragmentBinder<>((LibraryFragment) target, finder, source);
    }
}
