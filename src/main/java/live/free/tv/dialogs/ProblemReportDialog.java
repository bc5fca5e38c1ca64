/*
 * Presents a checklist of problem reasons for a show and episode and sends the user's choices to
 * analytics. The constructor inflates one row per reason into the bound linear layout. Tapping a
 * row flips a pressed flag kept as a view tag, updates the icon and the ChoiceItem's selected
 * field, and shows a text box for an item whose hasInput is set. Typed text is stored on the
 * ChoiceItem. The submit button walks the same reasons list, so that list, shared by the row
 * listeners and submitReport, is the only record of what was selected.
 */
package live.free.tv.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import live.free.tv.R;
import live.free.tv.classes.ChoiceItem;
import live.free.tv.classes.Episode;
import live.free.tv.classes.Show;
import live.free.tv.util.AppUtils;
import live.free.tv.util.TvAnalytics;

import org.json.JSONArray;

public class ProblemReportDialog extends AppCompatBaseDialog {
  @BindView(R.id.dialog_ll)
  LinearLayout mLinearLayout;
  @BindView(R.id.dialog_close_iv)
  ImageView mCloseImageView;
  @BindView(R.id.dialog_positive_tv)
  TextView mPositiveTextView;

  public ProblemReportDialog(Context context, final Show show, final Episode episode) {
    super(context, "problemReport");
    View v = LayoutInflater.from(context).inflate(R.layout.dialog_problem_report, null);
    ButterKnife.bind(ProblemReportDialog.this, v);

    setView(v);

    final ArrayList<ChoiceItem> reasons = new ArrayList<>();

    reasons.add(new ChoiceItem(context.getString(R.string.problem_report_VID_NA), "VID_NA"));
    reasons.add(new ChoiceItem(context.getString(R.string.problem_report_CH_ORD), "CH_ORD"));
    reasons.add(new ChoiceItem(context.getString(R.string.problem_report_CH_VID_CNT), "CH_VID_CNT"));
    reasons.add(new ChoiceItem(context.getString(R.string.problem_report_VID_VOL), "VID_VOL"));
    reasons.add(new ChoiceItem(context.getString(R.string.problem_report_VID_QTY), "VID_QTY"));
    reasons.add(new ChoiceItem(context.getString(R.string.problem_report_VID_LAG), "VID_LAG"));
    reasons.add(new ChoiceItem(context.getString(R.string.problem_report_VID_SUB), "VID_SUB"));
    // OTHER is the only entry built with the extra true argument, and it is also the only id whose
    // typed text submitReport copies into the report.
    reasons.add(new ChoiceItem(context.getString(R.string.problem_report_OTHER), "OTHER", true));

    for (int i = 0; i < reasons.size(); i++) {
      final View itemLayout = LayoutInflater.from(context).inflate(R.layout.listitem_choice_check, null);
      RelativeLayout root = (RelativeLayout) itemLayout.findViewById(R.id.listitem_choice_root_rl);
      final TextView itemTextView = (TextView) itemLayout.findViewById(R.id.listitem_choice_tv);
      final ImageView itemImageView = (ImageView) itemLayout.findViewById(R.id.listitem_choice_check_iv);
      final EditText editText = (EditText) itemLayout.findViewById(R.id.listitem_choice_et);

      final ChoiceItem item = reasons.get(i);

      // The pressed tag must start as false because onReasonToggled casts it to Boolean and
      // negates it; a missing tag would fail on unboxing.
      root.setTag(R.id.view_tag_pressed, false);
      root.setOnClickListener(v1 -> onReasonToggled(itemImageView, context, item, editText, v1));
      itemTextView.setText(reasons.get(i).title);

      editText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }


        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {

        }


        @Override
        public void afterTextChanged(Editable editable) {
          // Stored trimmed on every edit. Hiding the box later does not clear it, but submitReport
          // reads it only while the item is selected.
          item.extraText = editable.toString().trim();
        }

      }

      );
      mLinearLayout.addView(itemLayout);
    }

    mPositiveTextView.setOnClickListener(v12 -> submitReport(context, reasons, show, episode, v12)

    );
    mCloseImageView.setOnClickListener(this ::onCloseClick

    );

  }


  /**
   * Flips the row's pressed tag and mirrors the new state in the icon colour, the icon shape and
   * item.selected. The text box opens with a delayed keyboard only when the row becomes checked
   * and its item has input; every other toggle hides the box and the keyboard.
   */
  private static void onReasonToggled(ImageView itemImageView, Context context, ChoiceItem item, EditText editText, View v) {
    boolean isChecked = !((Boolean) v.getTag(R.id.view_tag_pressed));
    v.setTag(R.id.view_tag_pressed, isChecked);
    if (isChecked) {
      AppUtils.setIconColor(itemImageView, context.getResources().getColor(AppUtils.resolveThemeAttrId(context, R.attr.dialogButtonColor)));
      AppUtils.applyIconState(itemImageView, GoogleMaterial.Icon.gmd_check_circle
      );
      item.selected = true;
    } else {
      AppUtils.setIconColor(itemImageView, context.getResources().getColor(R.color.black_alpha60));
      AppUtils.applyIconState(itemImageView, GoogleMaterial.Icon.gmd_radio_button_unchecked
      );
      item.selected = false;
    }

    if (isChecked && item.hasInput) {
      editText.setVisibility(View.VISIBLE);
      AppUtils.showKeyboardDelayed(context, editText);
    } else {
      editText.setVisibility(View.GONE);
      AppUtils.hideKeyboard(context, editText.getWindowToken());
    }
  }


  /**
   * Closes the dialog and shows the thanks toast before building the report. Selected ids go into
   * the issues array in list order. For example, checking VID_LAG and OTHER with " buffering "
   * typed gives issues [VID_LAG, OTHER] and other "buffering". With nothing selected, the issues
   * array is empty and the report is still logged.
   */
  private void submitReport(Context context, ArrayList<ChoiceItem> reasons, final Show show, final Episode episode, View v) {
    this.cancel();
    AppUtils.showToast(context, context.getString(R.string.problem_report_thanks_message), Toast.LENGTH_LONG);

    Map<String, Object> report = new HashMap<>();
    JSONArray array = new JSONArray();
    for (int i = 0; i < reasons.size(); i++) {
      ChoiceItem item = reasons.get(i);
      if (item.selected) {
        array.put(item.id);
        if (item.id.equals("OTHER")) {
          report.put("other", item.extraText);
        }
      }
    }

    report.put("issues", array);

    TvAnalytics.logUserReport(context, show, episode, report);
  }


  private void onCloseClick(View v) {
    this.cancel();
  }
}
