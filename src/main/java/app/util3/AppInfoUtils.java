/*
 * Gathers app-level helpers: version lookups, Android version tests, system intents for settings,
 * APK install and restart, and logout. logoutAndRestart runs clearLoginState before restartApp, so
 * the relaunched app starts with the logged-out preference values already written.
 */
package app.util3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

import app.prefs.PrefsHelper;

public class AppInfoUtils {

    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return getAppVersion(context);
    }

    /** "model;Android release;app version" for analytics events. */
    public static String getEventInfo(Context context) {
        String version;
        try {
            version = getAppVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // A failed version lookup leaves the version field empty rather than failing the event.
        return Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + version;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** An unsigned 32-bit uid as a long. */
    public static long intToLong(int value) {
        // Masking with 0xFFFFFFFFL keeps the low 32 bits without sign extension, e.g. -1 becomes
        // 4294967295.
        return value & 0xFFFFFFFFL;
    }

    public static boolean isAndroidOAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean needForegroundService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Android 12 (S) and later ask for BLUETOOTH_SCAN / BLUETOOTH_CONNECT at run time. */
    public static boolean isAndroid12OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean needsBluetoothPermission() {
        return isAndroid12OrLater();
    }

    public static boolean needsBlePermissions() {
        return isAndroid12OrLater();
    }

    public static boolean isBleSupported() {
        return isAndroid12OrLater();
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void installApk(Context context, File apk) {
        // The authority packageName + ".fileprovider" must match a FileProvider declared in the
        // manifest, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the package installer open the content Uri; the new-task flag allows
        // a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Forgets the stored login (type, token, user id) as a logout does. */
    public static void clearLoginState(Context context) {
        // The login type, token and user id are overwritten with fixed values rather than removed.
        PrefsHelper.putIntPref(context, "LOGIN_TYPE", -1);
        PrefsHelper.putStringPref(context, "app_net_token", "");
        PrefsHelper.putStringPref(context, "app_user_id", "00000");
    }

    /** Starts the app afresh from its launcher activity in a new task. */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent for the package, nothing happens. Otherwise CLEAR_TASK together
        // with NEW_TASK ends the current task before the launcher activity starts.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public static void logoutAndRestart(Context context) {
        clearLoginState(context);
        restartApp(context);
    }
}
