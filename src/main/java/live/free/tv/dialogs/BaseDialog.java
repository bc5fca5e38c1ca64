/*
 * Platform Dialog base with the same setup as the AppCompat variant. The constructor gives the
 * window a transparent background, 0.65 dim and keyboard-resize mode, and show() announces the
 * dialog through a ShowingDialogEvent and an analytics log before displaying it.
 */
package live.free.tv.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import org.greenrobot.eventbus.EventBus;

import live.free.tv.services.events.ShowingDialogEvent;
import live.free.tv.util.TvAnalytics;

public class BaseDialog extends Dialog {
    protected Context context;
    protected String screenName;

    public BaseDialog(Context context, String screenName) {
        super(context);
        this.context = context;
        this.screenName = screenName;
        // A null window is caught and only printed, so styling is skipped rather than failing
        // construction.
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
        // A non-Activity context fails the cast; a finishing or destroyed Activity skips the
        // event, the log and the display alike.
        if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            EventBus.getDefault().post(new ShowingDialogEvent());
            TvAnalytics.logDialogShow(context, screenName);
            super.show();
        }
    }
}
