/*
 * Lets the user enter a number of minutes and schedules a wake-up alarm that broadcasts a
 * SleepService intent to this app's package once that time has passed. Input is checked and capped
 * at one day before the alarm is set. On success the caller's dismissListener runs and the dialog
 * closes.
 */
package live.free.tv.dialogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import live.free.tv.R;
import live.free.tv.util.AppUtils;

public class SleepTimerDialog extends AppCompatBaseDialog {

  @BindView(R.id.dialog_close_iv)
  ImageView mCloseImageView;
  @BindView(R.id.dialog_sleep_timer_et)
  EditText mEditText;
  @BindView(R.id.dialog_positive_tv)
  TextView mPositiveTextView;

  public SleepTimerDialog(Context context, Runnable dismissListener) {
    super(context, "sleepTimer");

    View v = LayoutInflater.from(context).inflate(R.layout.dialog_sleep_timer, null);
    ButterKnife.bind(SleepTimerDialog.this, v);

    setView(v);
    // Limits input to four characters; four digits can reach 9999, which the cap below cuts to
    // 1440.
    mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    mPositiveTextView.setOnClickListener(v1 -> setTimer(context, dismissListener, v1));
    mCloseImageView.setOnClickListener(this::onCloseClick);

  }

  private void setTimer(Context context, Runnable dismissListener, View v) {
    if (mEditText.getText() == null || mEditText.getText().toString().equals("")) {
      AppUtils.showToast(context, context.getString(R.string.dialog_sleep_timer_warning), Toast.LENGTH_LONG);
      return;
    }
    int minutes = Integer.valueOf(mEditText.getText().toString());
    if (minutes <= 0) {
      AppUtils.showToast(context, context.getString(R.string.dialog_sleep_timer_warning), Toast.LENGTH_LONG);
      return;
    }
    // Example: 2000 becomes 1440, so the alarm is never set more than 24 hours ahead.
    if (minutes > 24 * 60) {
      minutes = 24 * 60;
    }
    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    // Calendar is lenient by default, so a minute field past 59 rolls over: 23:50 plus 30 gives
    // minute 80, which normalises to 00:20 the next day.
    calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + minutes);

    Intent intent = new Intent("SleepService");
    intent.setPackage(context.getPackageName());
    int time = 0;
    intent.putExtra("t", time);
    // A fixed request code with FLAG_UPDATE_CURRENT matches the same PendingIntent each time, and
    // set replaces any earlier alarm for it, so a new timer overrides the previous one.
    PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

    AppUtils.showToast(context, String.format(context.getString(R.string.dialog_sleep_timer_msg), minutes), Toast.LENGTH_SHORT);
    // dismissListener must be non-null here; it runs before the dialog is cancelled.
    dismissListener.run();
    this.cancel();
  }

  private void onCloseClick(View v) {
    this.cancel();
  }
}
