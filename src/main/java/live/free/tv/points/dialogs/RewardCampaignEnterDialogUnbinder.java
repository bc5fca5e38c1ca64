/*
 * Binds the title, content and action text views of the reward-campaign entry dialog from the
 * source, and holds the dialog as its target until unbind.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class RewardCampaignEnterDialogUnbinder<T extends RewardCampaignEnterDialog> implements Unbinder {@Override
public void unbind() {
    // The target doubles as the bound flag: once it is nulled, a second unbind throws.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public RewardCampaignEnterDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // All three ids must resolve to TextViews; a missing id or a different view class aborts
        // construction.
        target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_enter_title_tv, "field 'mTitleTextView'", TextView.class); 
target.mContentTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_enter_content_tv, "field 'mContentTextView'", TextView.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_enter_action_tv, "field 'mActionTextView'", TextView.class);
  }
}
