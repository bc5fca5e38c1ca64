/*
 * Binds the seven views of the reward-coffee form onto a FenneTiaRewardCoffeeDialog using the same
 * ids its @BindView fields declare, so the two lists must change together. Each lookup is required
 * and typed, so it fails at once on a missing id or the wrong widget. unbind only clears the
 * target reference and throws if called twice, and the view fields stay set.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaRewardCoffeeDialogUnbinder<T extends FenneTiaRewardCoffeeDialog> implements Unbinder {
    protected T target;

    public FenneTiaRewardCoffeeDialogUnbinder(T target, butterknife.internal.Finder finder, Object object) {
        this.target = target;

        target.mTitleTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_reward_coffee_title_tv, "field 'mTitleTextView'", TextView.class);
        target.mContentTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_reward_coffee_content_tv, "field 'mContentTextView'", TextView.class);
        target.mNameTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_reward_coffee_recipient_name_tv, "field 'mNameTextView'", TextView.class);
        target.mEmailTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_reward_coffee_email_tv, "field 'mEmailTextView'", TextView.class);
        // The two inputs are bound as EditText while their labels above are TextView, so swapping
        // the ids would fail the type check.
        target.mEmailEditText = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_reward_coffee_email_et, "field 'mEmailEditText'", EditText.class);
        target.mRecipientEditText = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_reward_coffee_recipient_name_et, "field 'mRecipientEditText'", EditText.class);
        target.mPositiveTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_reward_coffee_positive_tv, "field 'mPositiveTextView'", TextView.class);
    }

    @Override
    public void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
    }
}
