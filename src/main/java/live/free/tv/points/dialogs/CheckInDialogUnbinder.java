/*
 * Looks up six views inside a check-in dialog's source and stores them in that dialog's fields.
 * Unbind later drops the held dialog reference.
 */
package live.free.tv.points.dialogs;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class CheckInDialogUnbinder<T extends CheckInDialog> implements Unbinder {@Override
public void unbind() {
    // A null target means unbind already ran, so a second call fails loudly instead of passing
    // silently.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public CheckInDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // Each lookup is required: a missing id or a view of another class makes
        // findRequiredViewAsType throw, and the quoted field name goes into that error. Fields
        // assigned before the failing line stay set.
        target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_title_tv, "field 'mTitleTextView'", TextView.class); 
target.mContentTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_content_tv, "field 'mContentTextView'", TextView.class); 
target.mOnDayViewGroup1 = finder.findRequiredViewAsType(source, R.id.dialog_check_in_points_ll, "field 'mOnDayViewGroup1'", ViewGroup.class); 
target.mOnDayViewGroup2 = finder.findRequiredViewAsType(source, R.id.dialog_check_in_points2_ll, "field 'mOnDayViewGroup2'", ViewGroup.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_action_tv, "field 'mActionTextView'", TextView.class); 
target.mBalanceActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_balance_action_tv, "field 'mBalanceActionTextView'", TextView.class);
  }
}
