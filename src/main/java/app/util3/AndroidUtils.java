/*
 * Collects stateless Android helpers: unit and screen metrics, package and manifest lookups, text
 * and touch checks, and tests or requests for Bluetooth, GPS and screen state. Each method works
 * only on its arguments and system services, except withBaseUrl, which reads AppConfig.serverUrl.
 */
package app.util3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.PowerManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import altitude.config.AppConfig;

public class AndroidUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static int dpIntToPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest. E.g. 10 dp at density 2.75 gives 27.5
        // and then 28 px instead of 27.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system status bar height, or 24 dp when the system does not say. */
    public static int getStatusBarHeightOrDefault(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, which triggers the 24
        // dp fallback.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpIntToPx(context, 24);
    }

    public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** A boolean {@code <meta-data>} of the application in the manifest. */
    public static boolean getMetaBoolean(Context context, String key, boolean defValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, so the default
            // is returned in that case too.
            return info.metaData == null ? defValue : info.metaData.getBoolean(key, defValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** A server-relative path (e.g. an avatar) gets the server address in front; full URLs stay. */
    public static String withBaseUrl(String path) {
        // path must not be null. AppConfig.serverUrl is joined as is, so any slash between the two
        // has to come from one of the strings.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return AppConfig.serverUrl + path;
    }

    /** The first maxBytes of UTF-8 bytes, cut back so that no character is split. */
    public static String decodeUtf8Safely(byte[] bytes, int maxBytes) {
        int end = Math.min(maxBytes, bytes.length);
        // Bytes of the form 10xxxxxx continue a character, so if the cut would land on one, end
        // steps back to the lead byte. E.g. "aé" is 61 C3 A9; with maxBytes 2, bytes[2] is A9, so
        // end becomes 1 and the result is "a". Taking the whole array never splits a character,
        // hence the end < bytes.length test.
        while (end > 0 && end < bytes.length && (bytes[end] & 0xC0) == 0x80) {
            end--;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    public static void setPasswordVisible(EditText editText, boolean visible) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }

    /** True when v is an EditText and the event lies outside its bounds on screen. */
    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Raw coordinates are screen-based like getLocationOnScreen, so both are in one frame. A
        // point exactly on an edge counts as inside.
        return x < location[0] || x > location[0] + v.getWidth()
                || y < location[1] || y > location[1] + v.getHeight();
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The default adapter is null on devices without Bluetooth, which reads as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /** Asks the user to switch Bluetooth on. */
    public static void enableBluetooth(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The new-task flag lets a non-activity context start the system dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isInteractive();
    }
}
