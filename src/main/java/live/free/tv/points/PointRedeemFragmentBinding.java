/*
 * Binds PointRedeemFragment's views to its layout: the balance and estimated-value text, three
 * selectable redeem options, the email and recipient-name inputs, the redeem action and a
 * description. Lookups go through the ButterKnife Finder, and unbind drops the binding's reference
 * to the fragment.
 */
package live.free.tv.points;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class PointRedeemFragmentBinding<T extends PointRedeemFragment> implements Unbinder {
  protected T target;

  public PointRedeemFragmentBinding(T target, Finder finder, Object object) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from the inflated view or the view is not
    // of the given class, and its message carries the quoted field name.
    target.mPointsTextView = finder.findRequiredViewAsType(object, R.id.point_redeem_points_tv, "field 'mPointsTextView'", TextView.class);
    target.mEstimatedValueTextView = finder.findRequiredViewAsType(object, R.id.point_redeem_estimated_value_tv, "field 'mEstimatedValueTextView'", TextView.class);
		
		// Each option supplies three fields: the row as a plain View, its title TextView and its
		// selected-state ImageView. The three groups differ only in the option number in their
		// ids.
		target.mRedeemOption1 = finder.findRequiredView(object, R.id.point_redeem_option_1_ll, "field 'mRedeemOption1'");
		target.mRedeemOption1TitleTextView = finder.findRequiredViewAsType(object, R.id.point_redeem_option_1_title_tv, "field 'mRedeemOption1TitleTextView'", TextView.class);
		target.mRedeemOption1SelectedImageView = finder.findRequiredViewAsType(object, R.id.point_redeem_option_1_selected_iv, "field 'mRedeemOption1SelectedImageView'", ImageView.class);
		target.mRedeemOption2 = finder.findRequiredView(object, R.id.point_redeem_option_2_ll, "field 'mRedeemOption2'");
		target.mRedeemOption2TitleTextView = finder.findRequiredViewAsType(object, R.id.point_redeem_option_2_title_tv, "field 'mRedeemOption2TitleTextView'", TextView.class);
		target.mRedeemOption2SelectedImageView = finder.findRequiredViewAsType(object, R.id.point_redeem_option_2_selected_iv, "field 'mRedeemOption2SelectedImageView'", ImageView.class);
		target.mRedeemOption3 = finder.findRequiredView(object, R.id.point_redeem_option_3_ll, "field 'mRedeemOption3'");
		target.mRedeemOption3TitleTextView = finder.findRequiredViewAsType(object, R.id.point_redeem_option_3_title_tv, "field 'mRedeemOption3TitleTextView'", TextView.class);
		target.mRedeemOption3SelectedImageView = finder.findRequiredViewAsType(object, R.id.point_redeem_option_3_selected_iv, "field 'mRedeemOption3SelectedImageView'", ImageView.class);
		
		// The two inputs are typed as EditText, so the target fields must accept EditText or a
		// supertype of it.
		target.mEmailEditText = finder.findRequiredViewAsType(object, R.id.point_redeem_enter_email_et, "field 'mEmailEditText'", EditText.class);
    target.mRecipientNameEditText = finder.findRequiredViewAsType(object, R.id.point_redeem_enter_recipient_name_et, "field 'mRecipientNameEditText'", EditText.class);
    target.mRedeemTextView = finder.findRequiredViewAsType(object, R.id.point_redeem_redeem_tv, "field 'mRedeemTextView'", TextView.class);
    target.mDescriptionTextView = finder.findRequiredViewAsType(object, R.id.point_redeem_description_tv, "field 'mDescriptionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws IllegalStateException.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
