/*
 * Butterknife view binder for PointCenterFragment: casts the target and returns a
 * PointCenterFragmentBinder built from the finder and source.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PointCenterFragment_ViewBinder implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        PointCenterFragment fragment = (PointCenterFragment) target;
        return new PointCenterFragmentBinder<>(fragment, finder, source);
    }
}
