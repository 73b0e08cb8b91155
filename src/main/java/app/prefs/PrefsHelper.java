/*
 * Static helpers over the default shared preferences, with the preferences object and a single
 * editor cached in static fields. Every read and write goes through getPreferences. It uses the
 * running application instance when one is set, and the caller's application context otherwise.
 * Whenever that object changes, it reloads the preferences and drops the editor. Each write is
 * applied at once through the shared editor.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltarix.SkiApplication;

/**
 * Static access to the default shared preferences. The preferences and editor are created from the
 * running application, and again when another application runs.
 */
public class PrefsHelper {

    private static SharedPreferences preferences;

    private static SharedPreferences.Editor editor;
    private static Context application;

    public static void removeKey(Context context, String key) {
        getEditor(context).remove(key).apply();
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The editor is created lazily and reused; getPreferences clears it whenever the
        // application changes, so it always edits the current preferences.
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    private static SharedPreferences getPreferences(Context context) {
        // The running application's preferences, whatever context is passed: a new application
        // (each Robolectric test makes one) reads its own.
        Context app = SkiApplication.instance != null ? SkiApplication.instance : context.getApplicationContext();
        // The comparison is by reference, so any other application object, even one of the same
        // class, triggers a reload.
        if (preferences == null || application != app) {
            application = app;
            preferences = PreferenceManager.getDefaultSharedPreferences(app);
            editor = null;
        }
        return preferences;
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * The Boolean default is unboxed for getBoolean, so passing null throws a
     * NullPointerException.
     */
    public static Boolean getBooleanPref(Context context, String key, Boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    public static void putLongPref(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }

    public static void putBooleanPref(Context context, String key, Boolean value) {
        // The Boolean value is unboxed as well, so a null value throws before anything is written.
        getEditor(context).putBoolean(key, value).apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }
}
