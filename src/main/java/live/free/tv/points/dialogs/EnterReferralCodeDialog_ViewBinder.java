/*
 * ButterKnife view binder for EnterReferralCodeDialog; bind returns a new
 * EnterReferralCodeDialogUnbinder built from the target, finder and source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EnterReferralCodeDialog_ViewBinder implements ViewBinder<EnterReferralCodeDialog> {
    @Override
    public Unbinder bind(Finder finder, EnterReferralCodeDialog target, Object source) {
        return new EnterReferralCodeDialogUnbinder<>(target, finder, source);
    }
}
