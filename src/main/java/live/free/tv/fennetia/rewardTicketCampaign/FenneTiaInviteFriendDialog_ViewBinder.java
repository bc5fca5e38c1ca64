package live.free.tv.fennetia.rewardTicketCampaign;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the views of FenneTiaInviteFriendDialog by delegating to its unbinder.
 */
public final class FenneTiaInviteFriendDialog_ViewBinder implements ViewBinder<FenneTiaInviteFriendDialog> {
  @Override
  public Unbinder bind(Finder finder, final FenneTiaInviteFriendDialog target, Object source) {
    return new FenneTiaInviteFriendDialogUnbinder<>(target, finder, source);
  }
}
