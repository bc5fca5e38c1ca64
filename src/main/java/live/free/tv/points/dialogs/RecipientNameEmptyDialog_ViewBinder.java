/*
 * ButterKnife view binder for RecipientNameEmptyDialog; bind returns a new
 * RecipientNameEmptyDialogUnbinder built from the target, finder and source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RecipientNameEmptyDialog_ViewBinder implements ViewBinder<RecipientNameEmptyDialog> {
    @Override
    public Unbinder bind(Finder finder, RecipientNameEmptyDialog target, Object source) {
        return new RecipientNameEmptyDialogUnbinder<>(target, finder, source);
    }
}
