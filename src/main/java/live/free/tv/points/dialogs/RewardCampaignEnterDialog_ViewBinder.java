package live.free.tv.points.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Connects the annotated fields of RewardCampaignEnterDialog to views found in the given source.
 */
public final class RewardCampaignEnterDialog_ViewBinder implements ViewBinder<RewardCampaignEnterDialog> {
    @Override
    public Unbinder bind(Finder finder, RewardCampaignEnterDialog target, Object source) {
        return new RewardCampaignEnterDialogUnbinder<>(target, finder, source);
    }
}
