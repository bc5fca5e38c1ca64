/*
 * Binds the title, content and action text views of the first onboarding dialog and keeps the
 * dialog until unbind clears it.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class RewardCampaignOnboardingDialogUnbinder<T extends RewardCampaignOnboardingDialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public RewardCampaignOnboardingDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_title_tv, "field 'mTitleTextView'", TextView.class); 
// The content view is stored in mContentTitleView. The P2 and P3 unbinders look up these same
// three ids, so each of those layouts must contain them too.
target.mContentTitleView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_content_tv, "field 'mContentTitleView'", TextView.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_action_tv, "field 'mActionTextView'", TextView.class);
  }
}
