package live.free.tv.fennetia.rewardTicketCampaign;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the views of FenneTiaEnterReferralDialog by delegating to its unbinder.
 */
public final class FenneTiaEnterReferralDialog_ViewBinder implements ViewBinder<FenneTiaEnterReferralDialog> {
  @Override
  public Unbinder bind(Finder finder, final FenneTiaEnterReferralDialog target, Object source) {
    return new FenneTiaEnterReferralDialogUnbinder<>(target, finder, source);
  }
}
