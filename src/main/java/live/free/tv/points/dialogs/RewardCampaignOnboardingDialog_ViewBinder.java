/*
 * ButterKnife view binder for RewardCampaignOnboardingDialog; bind returns a new
 * RewardCampaignOnboardingDialogUnbinder built from the target, finder and source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RewardCampaignOnboardingDialog_ViewBinder implements ViewBinder<RewardCampaignOnboardingDialog> {
    @Override
    public Unbinder bind(Finder finder, RewardCampaignOnboardingDialog target, Object source) {
        return new RewardCampaignOnboardingDialogUnbinder<>(target, finder, source);
    }
}
