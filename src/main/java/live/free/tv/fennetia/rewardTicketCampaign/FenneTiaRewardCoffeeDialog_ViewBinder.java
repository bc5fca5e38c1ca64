package live.free.tv.fennetia.rewardTicketCampaign;

import butterknife.Unbinder;

/**
 * Binder entry point that hands the dialog to its unbinder, which assigns all bound views.
 */
public final class FenneTiaRewardCoffeeDialog_ViewBinder
        implements butterknife.internal.ViewBinder {
    @Override
    public final Unbinder bind(final butterknife.internal.Finder finder, final Object target, final Object source) {
        // The target must be a FenneTiaRewardCoffeeDialog or the cast throws.
        return new FenneTiaRewardCoffeeDialogUnbinder<>((FenneTiaRewardCoffeeDialog) target, finder, source);
    }
}
