/*
 * Looks up twelve views of the invitation-code screen by resource id and stores each one in a
 * field of the target fragment, then nulls the same twelve fields on unbind. The views cover
 * copying the user's code, sharing it through the Line, Twitter, Facebook and Messenger entries,
 * entering another code, and the scroll container. The constructor needs a source whose layout
 * already holds every id. A second unbind throws.
 */
package live.free.tv.fragments;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.facebook.share.widget.ShareButton;

import live.free.tv.R;
import live.free.tv.classes.TvScrollView;

/**
 * ButterKnife view binding for {@link InvitationCodeFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class InvitationCodeFragmentBinder<T extends InvitationCodeFragment> implements
    Unbinder {
  /**
   * Fragment whose fields were filled; unbind sets it to null, which is also how a repeated unbind
   * is detected.
   */
  protected T target;

  public InvitationCodeFragmentBinder(T target, Finder finder, Object source) {
    this.target = target;
    // Each lookup throws IllegalStateException if the id is absent from source or the view is not
    // of the given class, and the quoted field name appears in that message. A missing view
    // therefore fails at bind time with the field named, instead of surfacing later as a null.
    target.mInvitationCodeCopyRelativeLayout = finder.findRequiredViewAsType(source, R.id.invitation_code_copy_rl,
        "field 'mInvitationCodeCopyRelativeLayout'", RelativeLayout.class);
    target.mShareLineRelativeLayout = finder.findRequiredViewAsType(source, R.id.invitation_code_line_share_rl,
        "field 'mShareLineRelativeLayout'", RelativeLayout.class);
    target.mShareTwitterRelativeLayout = finder.findRequiredViewAsType(source, R.id.invitation_code_twitter_share_rl,
        "field 'mShareTwitterRelativeLayout'", RelativeLayout.class);
    target.mShareFacebookRelativeLayout = finder.findRequiredViewAsType(source, R.id.invitation_code_facebook_share_rl,
        "field 'mShareFacebookRelativeLayout'", RelativeLayout.class);
    // The Facebook SDK ShareButton is bound separately from the Facebook share layout above, so
    // the fragment holds both the wrapping layout and the button itself.
    target.mFacebookShareButton = finder.findRequiredViewAsType(source, R.id.invitation_code_facebook_share_btn,
        "field 'mFacebookShareButton'", ShareButton.class);
    target.mMessengerShareRelativeLayout = finder.findRequiredViewAsType(source, R.id.invitation_code_messenger_share_rl,
        "field 'mMessengerShareRelativeLayout'", RelativeLayout.class);
    target.mInvitationCodeTextView = finder.findRequiredViewAsType(source, R.id.user_invitation_code_tv,
        "field 'mInvitationCodeTextView'", TextView.class);
    target.mInvitationCodeInputLinearLayout = finder.findRequiredViewAsType(source, R.id.invitation_code_input_ll,
        "field 'mInvitationCodeInputLinearLayout'", LinearLayout.class);
    target.mInvitationCodeInputButtonRelativeLayout = finder.findRequiredViewAsType(source, R.id.invitation_code_input_btn_rl,
        "field 'mInvitationCodeInputButtonRelativeLayout'", RelativeLayout.class);
    target.mInvitationCodeEditText = finder.findRequiredViewAsType(source, R.id.invitation_code_et,
        "field 'mInvitationCodeEditText'", EditText.class);
    target.mInvitationCodeShareContentTextView = finder.findRequiredViewAsType(source, R.id.invitation_code_share_content_tv,
        "field 'mInvitationCodeShareContentTextView'", TextView.class);
    // The scroll view must be the app's own TvScrollView class under this id, or the type check in
    // the lookup fails.
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.fragment_invitation_code_sv,
        "field 'mScrollView'", TvScrollView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind: target is cleared at the end, so repeating the call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mInvitationCodeCopyRelativeLayout = null;
    target.mShareLineRelativeLayout = null;
    target.mShareTwitterRelativeLayout = null;
    target.mShareFacebookRelativeLayout = null;
    target.mFacebookShareButton = null;
    target.mMessengerShareRelativeLayout = null;
    target.mInvitationCodeTextView = null;
    target.mInvitationCodeInputLinearLayout = null;
    target.mInvitationCodeInputButtonRelativeLayout = null;
    target.mInvitationCodeEditText = null;
    target.mInvitationCodeShareContentTextView = null;
    target.mScrollView = null;
    // Dropping the fragment reference last means the binder no longer refers to the fragment, and
    // it arms the guard above.
    this.target = null;
  }
}
