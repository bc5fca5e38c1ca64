/*
 * Plain AlertDialog base that styles its window when built: transparent background, 0.65 dim and
 * resize when the keyboard opens. When shown, it posts a ShowingDialogEvent on the default
 * EventBus and logs screenName to analytics before displaying.
 */
package live.free.tv.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import org.greenrobot.eventbus.EventBus;

import live.free.tv.services.events.ShowingDialogEvent;
import live.free.tv.util.TvAnalytics;

public class AppCompatBaseDialog extends AlertDialog {
    public Context context;
    protected String screenName;

    public AppCompatBaseDialog(Context context, String screenName) {
        super(context);
        this.context = context;
        this.screenName = screenName;
        // getWindow() may be null here; the catch lets construction finish with the default window
        // styling.
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setDimAmount(0.65f);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // The context must be an Activity or the cast throws; once it is finishing or destroyed,
        // nothing is posted, logged or shown.
        if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            EventBus.getDefault().post(new ShowingDialogEvent());
            TvAnalytics.logDialogShow(context, screenName);
            super.show();
        }
    }
}
