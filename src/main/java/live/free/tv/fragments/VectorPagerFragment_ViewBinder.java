/*
 * Implements ButterKnife's ViewBinder for VectorPagerFragment; bind wraps the target, finder and
 * source in a VectorPagerFragmentBinding and returns it as the Unbinder.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VectorPagerFragment_ViewBinder implements ViewBinder<VectorPagerFragment> {
    @Override
    public Unbinder bind(final Finder finder, final VectorPagerFragment target,
            Object source) {
        return new VectorPagerFragmentBinding<>(target, finder, source);
    }
}
