/*
 * Measures elapsed time on the elapsed-realtime clock, which keeps counting during sleep.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

public final class ElapsedClock {
    private static final double NANOS_TO_MILLIS = 1 / Math.pow(10, 6);

    public static double elapsedMillis(long start) {
        // start must come from nowNanos; 1,500,000 ns later this gives 1.5 ms.
        return (nowNanos() - start) * NANOS_TO_MILLIS;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static long nowNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
