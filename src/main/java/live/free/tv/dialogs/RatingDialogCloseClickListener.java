/*
 * Captures a rating dialog together with the context, text, list and layout it needs. On click it
 * forwards all of them, plus the clicked view, to the dialog's onCloseClicked, so the listener
 * holds no logic of its own.
 */
package live.free.tv.dialogs;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

public final class RatingDialogCloseClickListener implements View.OnClickListener {
  private final RatingDialog dialog;
  private final Context context;
  private final String text;
  private final List list;
  private final ConstraintLayout layout;

  public RatingDialogCloseClickListener(RatingDialog dialog, Context context, String text, List list, ConstraintLayout layout) {
    this.dialog = dialog;
    this.context = context;
    this.text = text;
    this.list = list;
    this.layout = layout;
  }

  @Override
  public final void onClick(View v) {
    dialog.onCloseClicked(context, text, list, layout, v);
  }
}
