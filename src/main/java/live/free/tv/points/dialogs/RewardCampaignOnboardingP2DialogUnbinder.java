/*
 * Binds the P2 onboarding dialog's views: the three ids shared with the other onboarding
 * unbinders, plus a next text view. Unbind releases the dialog once and throws on a repeat.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class RewardCampaignOnboardingP2DialogUnbinder<T extends RewardCampaignOnboardingP2Dialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public RewardCampaignOnboardingP2DialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_title_tv, "field 'mTitleTextView'", TextView.class); 
target.mContentTitleView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_content_tv, "field 'mContentTitleView'", TextView.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_action_tv, "field 'mActionTextView'", TextView.class); 
// The next view is the one extra lookup compared with the first onboarding unbinder, and the bound
// layout must contain it as a TextView.
target.mNextTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_next_tv, "field 'mNextTextView'", TextView.class);
  }
}
