/*
 * Binds six views of the invite-friend layout onto a FenneTiaInviteFriendDialog in one pass at
 * construction: a title, an image, content text, two action texts and a note. Every lookup is
 * required, so a missing id or mismatched type fails as soon as the dialog is bound. unbind clears
 * only the target reference and throws if repeated.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaInviteFriendDialogUnbinder<T extends FenneTiaInviteFriendDialog> implements Unbinder {
    protected T target;

    public FenneTiaInviteFriendDialogUnbinder(T target, butterknife.internal.Finder finder, Object object) {
        this.target = target;

        target.mTitleTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_invite_friend_title_tv, "field 'mTitleTextView'", TextView.class);
        // This is the only ImageView here, and the lookup checks the type, so replacing it in the
        // layout with another widget breaks binding.
        target.mImageView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_invite_friend_iv, "field 'mImageView'", ImageView.class);
        target.mContentTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_invite_friend_content_tv, "field 'mContentTextView'", TextView.class);
        target.mPositiveTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_invite_friend_positive_tv, "field 'mPositiveTextView'", TextView.class);
        target.mNegativeTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_invite_friend_negative_tv, "field 'mNegativeTextView'", TextView.class);
        target.mNoteTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_invite_friend_note_tv, "field 'mNoteTextView'", TextView.class);
    }

    @Override
    public void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
    }
}
