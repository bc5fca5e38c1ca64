/*
 * Fills nine view fields of a check-in dialog that shows a progress bar, including the bar itself
 * and its image, arrow image and arrow label, by finding each id in the given source. The unbinder
 * keeps the dialog as its target until unbind clears it, and a second unbind throws.
 */
package live.free.tv.points.dialogs;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class CheckInWithProgressBarDialogUnbinder<T extends CheckInWithProgressBarDialog> implements Unbinder {@Override
public void unbind() {
    // Only the first call finds a non-null target; any repeat throws IllegalStateException.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public CheckInWithProgressBarDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // The title, content, action and balance ids here are also used by CheckInDialogUnbinder.
        // Whichever layout is bound must contain them along with the four progress-bar ids.
        target.mIconImageView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_title_iv, "field 'mIconImageView'", ImageView.class); 
target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_title_tv, "field 'mTitleTextView'", TextView.class); 
target.mContentTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_content_tv, "field 'mContentTextView'", TextView.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_action_tv, "field 'mActionTextView'", TextView.class); 
target.mBalanceActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_in_balance_action_tv, "field 'mBalanceActionTextView'", TextView.class); 
target.mProgressBar = finder.findRequiredViewAsType(source, R.id.dialog_check_in_pb, "field 'mProgressBar'", ProgressBar.class); 
target.mProgressBarImageView = finder.findRequiredViewAsType(source, R.id.dialog_progress_bar_iv, "field 'mProgressBarImageView'", ImageView.class); 
target.mProgressBarArrowImageView = finder.findRequiredViewAsType(source, R.id.dialog_progress_bar_arrow_iv, "field 'mProgressBarArrowImageView'", ImageView.class); 
target.mProgressBarArrowTextView = finder.findRequiredViewAsType(source, R.id.dialog_progress_bar_arrow_tv, "field 'mProgressBarArrowTextView'", TextView.class);
  }
}
