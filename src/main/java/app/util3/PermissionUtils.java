/*
 * Reports whether the activity holds one permission by comparing ContextCompat.checkSelfPermission
 * with PackageManager.PERMISSION_GRANTED.
 */
package app.util3;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检查 utils
 */
public class PermissionUtils {

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
