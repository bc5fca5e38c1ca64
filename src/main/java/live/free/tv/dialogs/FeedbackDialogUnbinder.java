/*
 * Looks up a feedback dialog's answer text, problem spinner, positive button and close icon in the
 * source view and stores them on the target at construction; unbind nulls those fields and the
 * stored target.
 */
package live.free.tv.dialogs;

import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class FeedbackDialogUnbinder<T extends FeedbackDialog>
    implements Unbinder {
  protected T target;

  public FeedbackDialogUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type, so a layout lacking
    // any of these ids cannot be bound.
    target.mAnswerTextView = finder.findRequiredViewAsType(source, R.id.dialog_feedback_answer_tv, "field 'mAnswerTextView'", TextView.class);
    target.mProblemSpinner = finder.findRequiredViewAsType(source, R.id.dialog_feedback_spinner, "field 'mProblemSpinner'", Spinner.class);
    target.mPositiveTextView = finder.findRequiredViewAsType(source, R.id.dialog_positive_tv, "field 'mPositiveTextView'", TextView.class);
    target.mCloseImageView = finder.findRequiredViewAsType(source, R.id.dialog_close_iv, "field 'mCloseImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because the first one sets target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mAnswerTextView = null;
    target.mProblemSpinner = null;
    target.mPositiveTextView = null;
    target.mCloseImageView = null;
    this.target = null;
  }
}
