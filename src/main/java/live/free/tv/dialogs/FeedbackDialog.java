/*
 * A dialog where the user chooses a problem from a spinner, reads a canned answer under it, and
 * may type a comment before sending. The three string arrays are matched by index. The spinner
 * shows names, a selection shows answers[position], and send logs codes[position] and
 * names[position] with the stored email and the comment. It then shows a toast and cancels the
 * dialog.
 */
package live.free.tv.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import live.free.tv.R;
import live.free.tv.util.AppPrefs;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

/**
 * Lets the user pick a problem, shows its answer, and sends the problem with an optional comment.
 */
public class FeedbackDialog extends AppCompatBaseDialog {

  @BindView(R.id.dialog_feedback_answer_tv)
  TextView mAnswerTextView;
  @BindView(R.id.dialog_feedback_spinner)
  Spinner mProblemSpinner;
  @BindView(R.id.dialog_positive_tv)
  TextView mPositiveTextView;
  @BindView(R.id.dialog_close_iv)
  ImageView mCloseImageView;

  public static void open(Context context) {
    new FeedbackDialog(context).show();
  }

  public FeedbackDialog(Context context) {
    super(context, "feedback");

    View v = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null);
    ButterKnife.bind(FeedbackDialog.this, v);

    setView(v);
    // The three arrays must have the same order and at least as many entries as names; a shorter
    // codes or answers array throws ArrayIndexOutOfBoundsException when a later position is picked
    // or sent.
    final String[] codes = context.getResources().getStringArray(R.array.feedback_problem_codes);
    final String[] names = context.getResources().getStringArray(R.array.feedback_problem_names);
    final String[] answers = context.getResources().getStringArray(R.array.feedback_problem_answers);
    final EditText commentEditText = v.findViewById(R.id.dialog_et);

    ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mProblemSpinner.setAdapter(adapter);
    mProblemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppUtils.setTextOrHide(answers[position], mAnswerTextView);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        mAnswerTextView.setVisibility(View.GONE);
      }
    });

    mPositiveTextView.setOnClickListener(v1 -> {
      int position = mProblemSpinner.getSelectedItemPosition();
      // getSelectedItemPosition gives INVALID_POSITION (-1) when nothing is selected, as with an
      // empty names array; sending is then ignored.
      if (position < 0) {
        return;
      }
      // The comment is sent as typed and may be empty.
      TvAnalytics.logFeedback(context, codes[position], names[position], AppPrefs.getUserEmail(context), commentEditText.getText().toString());
      AppUtils.showToast(context, context.getString(R.string.dialog_feedback_sent), Toast.LENGTH_SHORT);
      // After sending, the dialog closes the same way as with the close button.
      cancel();
    });
    mCloseImageView.setOnClickListener(v1 -> cancel());
  }
}
