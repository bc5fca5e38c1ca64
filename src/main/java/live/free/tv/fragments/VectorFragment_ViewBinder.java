/*
 * Implements ButterKnife's ViewBinder for VectorFragment, returning a VectorFragmentBinding made
 * from the target, finder and source as its Unbinder.
 */
package live.free.tv.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VectorFragment_ViewBinder implements ViewBinder<VectorFragment> {
    @Override
    public Unbinder bind(final Finder finder, final VectorFragment target, Object source) {
        return new VectorFragmentBinding<>(target, finder, source);
    }
}
