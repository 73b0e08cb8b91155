package app.util3;

import android.os.SystemClock;

public class ClickThrottle {
    private static final long INTERVAL_MS = 500;
    private static long lastClick;

    /** True when the previous click came less than 500 ms ago; such a click does not reset the time. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < INTERVAL_MS) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
