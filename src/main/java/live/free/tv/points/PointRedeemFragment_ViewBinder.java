/*
 * Casts the target to PointRedeemFragment and returns a PointRedeemFragmentBinding built from it,
 * the finder and the source.
 */
package live.free.tv.points;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PointRedeemFragment_ViewBinder implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        PointRedeemFragment fragment = (PointRedeemFragment) target;
        return new PointRedeemFragmentBinding<>(fragment, finder, source);
    }
}
