/*
 * Binds the title, content and action text views of the third onboarding dialog, matching its
 * three @BindView fields, and holds the dialog until unbind.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class RewardCampaignOnboardingP3DialogUnbinder<T extends RewardCampaignOnboardingP3Dialog> implements Unbinder {@Override
public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public RewardCampaignOnboardingP3DialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // These ids are the same ones the first and second onboarding unbinders use; each must
        // resolve to a TextView.
        target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_title_tv, "field 'mTitleTextView'", TextView.class); 
target.mContentTitleView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_content_tv, "field 'mContentTitleView'", TextView.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_reward_campaign_onboarding_action_tv, "field 'mActionTextView'", TextView.class);
  }
}
