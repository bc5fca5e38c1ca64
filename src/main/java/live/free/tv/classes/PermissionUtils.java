/*
 * Checks and requests the permissions for writing external storage and for writing system
 * settings. Below API 23 both count as held.
 */
package live.free.tv.classes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtils {
    static int counter = 1;
    /**
     * Only requests on API 23+ while the permission is missing. The context must then be an
     * Activity, because it is cast, and the answer reaches that Activity's permission callback
     * with code 1002.
     */
    public static void requestStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context,
                        butterknife.internal.Utils.arrayOf(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }), 1002);
            }
        }
    }

    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Reflects the separate special-access setting for modifying system settings, not a
            // runtime grant.
            return Settings.System.canWrite(context);
        } else {
            return true;
        }
    }

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
