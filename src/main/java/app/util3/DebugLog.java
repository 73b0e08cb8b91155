package app.util3;

import android.util.Log;

import altitude.config.AppConfig;

/**
 * Static logging that writes only while AppConfig.debugMode is on.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logDebug(String msg) {
        if (AppConfig.debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void logError(String msg) {
        if (AppConfig.debugMode) {
            Log.e(TAG, msg);
        }
    }
}
