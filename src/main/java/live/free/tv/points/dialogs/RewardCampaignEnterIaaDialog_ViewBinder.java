/*
 * ButterKnife view binder for RewardCampaignEnterIaaDialog; bind returns a new
 * RewardCampaignEnterIaaDialogUnbinder built from the target, finder and source.
 */
package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RewardCampaignEnterIaaDialog_ViewBinder implements ViewBinder<RewardCampaignEnterIaaDialog> {
    @Override
    public Unbinder bind(Finder finder, RewardCampaignEnterIaaDialog target, Object source) {
        return new RewardCampaignEnterIaaDialogUnbinder<>(target, finder, source);
    }
}
