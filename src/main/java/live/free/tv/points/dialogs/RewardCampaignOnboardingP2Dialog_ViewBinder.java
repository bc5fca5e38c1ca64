/*
 * ButterKnife view binder for RewardCampaignOnboardingP2Dialog; bind returns a new
 * RewardCampaignOnboardingP2DialogUnbinder built from the target, finder and source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RewardCampaignOnboardingP2Dialog_ViewBinder implements ViewBinder<RewardCampaignOnboardingP2Dialog> {
    @Override
    public Unbinder bind(Finder finder, RewardCampaignOnboardingP2Dialog target, Object source) {
        return new RewardCampaignOnboardingP2DialogUnbinder<>(target, finder, source);
    }
}
