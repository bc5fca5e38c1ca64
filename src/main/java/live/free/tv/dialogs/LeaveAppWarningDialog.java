/*
 * A confirm dialog on the basic layout, filled with the caller's title and content. The positive
 * button cancels the dialog and then runs leave if it is not null. The negative button only
 * cancels.
 */
package live.free.tv.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * Asks before the app is left for another one; the positive button leaves, the negative stays.
 */
public class LeaveAppWarningDialog extends AppCompatBaseDialog {

  TextView mTitleTextView;
  TextView mContentTextView;
  TextView mPositiveTextView;
  TextView mNegativeTextView;

  public LeaveAppWarningDialog(Context context, String title, String content, Runnable leave) {
    super(context, "leaveAppWarning");

    View v = LayoutInflater.from(context).inflate(R.layout.dialog_basic, null);
    new LeaveAppWarningDialogUnbinder<>(LeaveAppWarningDialog.this, Finder.VIEW, v);

    setView(v);
    mTitleTextView.setText(title);
    mContentTextView.setText(content);
    mPositiveTextView.setOnClickListener(v1 -> {
      // Cancelling comes before leave, so leave runs with the dialog already dismissed.
      cancel();
      if (leave != null) {
        leave.run();
      }
    });
    mNegativeTextView.setOnClickListener(v1 -> cancel());
  }
}
