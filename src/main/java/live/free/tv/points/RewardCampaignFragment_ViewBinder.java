/*
 * Connects ButterKnife's bind step to RewardCampaignFragment, casting the target and passing it,
 * with the finder and cause, to RewardCampaignFragmentBinding.
 */
package live.free.tv.points;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RewardCampaignFragment_ViewBinder implements ViewBinder {

    @Override
    public final Unbinder bind(Finder finder, Object target, Object cause) {
        return new RewardCampaignFragmentBinding<>((RewardCampaignFragment) target, finder, cause);
    }
}
