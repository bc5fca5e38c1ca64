/*
 * Binds the title, content and action text views of the check-your-friend dialog from the source
 * by id, and lets unbind release the dialog.
 */
package live.free.tv.points.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class CheckYourFriendDialogUnbinder<T extends CheckYourFriendDialog> implements Unbinder {@Override
public void unbind() {
    // Guards against double unbinding: only the first call finds a non-null target.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
}

  protected T target;

  public CheckYourFriendDialogUnbinder(T target, Finder finder, Object source) {
    
        this.target = target;
    
        // If any of the three ids is missing from the source, or is bound to a non-TextView, the
        // required lookup throws.
        target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_your_friend_title_tv, "field 'mTitleTextView'", TextView.class); 
target.mContentTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_your_friend_content_tv, "field 'mContentTextView'", TextView.class); 
target.mActionTextView = finder.findRequiredViewAsType(source, R.id.dialog_check_your_friend_action_tv, "field 'mActionTextView'", TextView.class);
  }
}
