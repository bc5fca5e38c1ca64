/*
 * Creates an unbinder for the redeem success dialog, passing the target first and then the finder
 * and source, which differs from this method's own parameter order.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the views of FenneTiaRedeemCoffeeSuccessDialog by delegating to its unbinder.
 */
public final class FenneTiaRedeemCoffeeSuccessDialog_ViewBinder implements ViewBinder<FenneTiaRedeemCoffeeSuccessDialog> {
  @Override
  public Unbinder bind(Finder finder, final FenneTiaRedeemCoffeeSuccessDialog target, Object source) {
    return new FenneTiaRedeemCoffeeSuccessDialogUnbinder<>(target, finder, source);
  }
}
