/*
 * ButterKnife view binder for PointInsufficientDialog; bind returns a new
 * PointInsufficientDialogUnbinder built from the target, finder and source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PointInsufficientDialog_ViewBinder implements ViewBinder<PointInsufficientDialog> {
    @Override
    public Unbinder bind(Finder finder, PointInsufficientDialog target, Object source) {
        return new PointInsufficientDialogUnbinder<>(target, finder, source);
    }
}
