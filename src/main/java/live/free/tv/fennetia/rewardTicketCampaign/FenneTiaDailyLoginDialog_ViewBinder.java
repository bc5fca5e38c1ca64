package live.free.tv.fennetia.rewardTicketCampaign;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the views of FenneTiaDailyLoginDialog by delegating to its unbinder.
 */
public final class FenneTiaDailyLoginDialog_ViewBinder implements ViewBinder<FenneTiaDailyLoginDialog> {
  @Override
  public Unbinder bind(Finder finder, final FenneTiaDailyLoginDialog target, Object source) {
    return new FenneTiaDailyLoginDialogUnbinder<>(target, finder, source);
  }
}
