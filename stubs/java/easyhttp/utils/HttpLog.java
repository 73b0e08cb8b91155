package easyhttp.utils;

import android.util.Log;

/**
 * Stand-in for the HTTP library's HttpLog (RxEasyHttp): logs an error.
 */
public final class HttpLog {
    private HttpLog() {
    }

    public static void e(Throwable t) {
        Log.e("HttpLog", String.valueOf(t.getMessage()), t);
    }
}
