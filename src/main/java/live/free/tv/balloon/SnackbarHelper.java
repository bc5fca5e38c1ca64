package live.free.tv.balloon;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.fragments.LocalDataFragment;

/**
 * Shows one snackbar at a time at the bottom of the current activity.
 */
public final class SnackbarHelper {
    public static final int TYPE_FAVORITE = 1;
    public static final int TYPE_PROGRAM_LIST = 2;
    public static final int BROWSE_COUNT = 3;
    public static final int TYPE_REWARD = 4;

    private static SnackbarHelper instance;
    private static Snackbar current;

    public static SnackbarHelper getInstance() {
        if (instance == null) {
            instance = new SnackbarHelper();
        }
        return instance;
    }

    /**
     * text null shows the type's own message. color is a colour resource for the bar; a value that
     * is no resource (0, a Toast duration) keeps the default bar colour. Outside an activity the
     * text falls back to a toast.
     */
    public void show(final Context context, int type, CharSequence text, int color) {
        if (text == null) {
            // Only TYPE_FAVORITE has a default message; other types with null text show an empty
            // bar.
            text = type == TYPE_FAVORITE ? context.getString(R.string.snackbar_favorite_added) : "";
        }
        if (!(context instanceof Activity)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            return;
        }
        View root = ((Activity) context).findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        // Closes the previous bar first so at most one is on screen. Not reached when root is
        // null, so the old bar stays.
        dismiss();
        // BROWSE_COUNT bars are short; every other type stays long.
        Snackbar snackbar = Snackbar.make(root, text, type == BROWSE_COUNT ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG);
        // App resource ids carry a nonzero top byte, while 0 and Toast durations do not, so those
        // keep the default colour.
        if ((color >>> 24) != 0) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, color));
        }
        // The view action needs MainPage to open the favourites grid, so other activities get no
        // action.
        if (type == TYPE_FAVORITE && context instanceof MainPage) {
            snackbar.setAction(R.string.snackbar_favorite_view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainPage) context).openLocalDataPage(LocalDataFragment.FAVORITES_GRID);
                }
            });
        }
        // Kept so the static dismiss() can close it later.
        current = snackbar;
        snackbar.show();
    }

    /**
     * Shows a reward: title, then the foot line, then the points earned.
     */
    public void showRewardSnackbar(Context context, String title, String foot, long amount) {
        // title must not be null: StringBuilder throws on a null string.
        StringBuilder text = new StringBuilder(title);
        if (foot != null && !foot.isEmpty()) {
            text.append('\n').append(foot);
        }
        // For example, title "Bonus", no foot and amount 50 give two lines: "Bonus", then the
        // amount text.
        text.append('\n').append(context.getString(R.string.snackbar_reward_amount, amount));
        show(context, TYPE_REWARD, text, R.color.freetv_blue);
    }

    public static void dismiss() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }
}
