/*
 * ButterKnife view binder for RedeemSuccessDialog; bind returns a new RedeemSuccessDialogUnbinder
 * built from the target, finder and source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RedeemSuccessDialog_ViewBinder implements ViewBinder<RedeemSuccessDialog> {
    @Override
    public Unbinder bind(Finder finder, RedeemSuccessDialog target, Object source) {
        return new RedeemSuccessDialogUnbinder<>(target, finder, source);
    }
}
