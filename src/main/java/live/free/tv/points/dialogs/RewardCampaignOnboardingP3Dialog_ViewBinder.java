/*
 * Implements ButterKnife's ViewBinder for the P3 onboarding dialog, returning an unbinder that
 * performs the view lookups when it is constructed.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RewardCampaignOnboardingP3Dialog_ViewBinder
  implements ViewBinder<RewardCampaignOnboardingP3Dialog> {@Override
  public final Unbinder bind(final Finder finder, final RewardCampaignOnboardingP3Dialog target, Object source) {
    return new RewardCampaignOnboardingP3DialogUnbinder<>(target, finder, source);
  }
}
