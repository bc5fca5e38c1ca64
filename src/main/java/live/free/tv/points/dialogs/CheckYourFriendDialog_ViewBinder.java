/*
 * Casts the target to CheckYourFriendDialog and returns a new CheckYourFriendDialogUnbinder built
 * from it, the finder and the source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CheckYourFriendDialog_ViewBinder implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object target, Object source) {
    CheckYourFriendDialog view = (CheckYourFriendDialog) target;
    return new CheckYourFriendDialogUnbinder<>(view, finder, source);
  }

}
