/*
 * Binds two image views of the reward-campaign IAA entry dialog, the main image and a close image,
 * and releases the dialog on unbind.
 */
package live.free.tv.points.dialogs;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class RewardCampaignEnterIaaDialogUnbinder<T extends RewardCampaignEnterIaaDialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public RewardCampaignEnterIaaDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // Both lookups require ImageView instances; a view of another class under either id makes
        // construction throw.
        target.mIaaImageView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_enter_iaa_iv, "field 'mIaaImageView'", ImageView.class); 
target.mCloseImageView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_enter_close_iv, "field 'mCloseImageView'", ImageView.class);
  }
}
