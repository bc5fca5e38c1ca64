/*
 * Wires PointInviteFragment's header, rule, action and referral-code text views to the layout by
 * id through the ButterKnife Finder. Every lookup is a required one typed as TextView. The quoted
 * field names are used as labels in the lookup's error text.
 */
package live.free.tv.points;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class PointInviteFragmentBinding<T extends PointInviteFragment> implements Unbinder {
  protected T target;

  public PointInviteFragmentBinding(T target, Finder finder, Object object) {
    this.target = target;

    // The assignments run in order. A missing id makes the lookup throw at that line, so the
    // fields after it stay unset.
    target.mHeader1TextView = finder.findRequiredViewAsType(object, R.id.point_invite_header1_tv, "field 'mHeader1TextView'", TextView.class);
    target.mHeader2TextView = finder.findRequiredViewAsType(object, R.id.point_invite_header2_tv, "field 'mHeader2TextView'", TextView.class);
    target.mRule1TitleTextView = finder.findRequiredViewAsType(object, R.id.point_invite_rule1_title_tv, "field 'mRule1TitleTextView'", TextView.class);
    target.mRule1MessageTextView = finder.findRequiredViewAsType(object, R.id.point_invite_rule1_message_tv, "field 'mRule1MessageTextView'", TextView.class);
    target.mRule2TitleTextView = finder.findRequiredViewAsType(object, R.id.point_invite_rule2_title_tv, "field 'mRule2TitleTextView'", TextView.class);
    target.mRule2MessageTextView = finder.findRequiredViewAsType(object, R.id.point_invite_rule2_message_tv, "field 'mRule2MessageTextView'", TextView.class);
    target.mRule3TitleTextView = finder.findRequiredViewAsType(object, R.id.point_invite_rule3_title_tv, "field 'mRule3TitleTextView'", TextView.class);
    target.mRule3MessageTextView = finder.findRequiredViewAsType(object, R.id.point_invite_rule3_message_tv, "field 'mRule3MessageTextView'", TextView.class);
    target.mInviteActionTextView = finder.findRequiredViewAsType(object, R.id.point_invite_action_tv, "field 'mInviteActionTextView'", TextView.class);
    target.mReferralCodeTextView = finder.findRequiredViewAsType(object, R.id.point_invite_referral_code_tv, "field 'mReferralCodeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws IllegalStateException. Only this binding's reference to the target is
    // dropped.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
