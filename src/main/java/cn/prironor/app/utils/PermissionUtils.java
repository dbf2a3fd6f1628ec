/*
 * Checks and requests single runtime permissions through the support library compat helpers.
 */
package cn.prironor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * This only reports whether the permission is granted now. It never prompts the user.
     */
    public static boolean getCheck(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * context must be an Activity; the answer arrives in its onRequestPermissionsResult.
     */
    public static void getRequest(Context context, String permission, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }
}
