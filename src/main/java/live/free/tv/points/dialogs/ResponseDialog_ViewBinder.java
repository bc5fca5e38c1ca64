/*
 * ButterKnife view binder for ResponseDialog; bind returns a new ResponseDialogUnbinder built from
 * the target, finder and source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ResponseDialog_ViewBinder implements ViewBinder<ResponseDialog> {
    @Override
    public Unbinder bind(Finder finder, ResponseDialog target, Object source) {
        return new ResponseDialogUnbinder<>(target, finder, source);
    }
}
