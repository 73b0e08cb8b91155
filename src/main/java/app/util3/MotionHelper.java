/*
 * Vibrates only while both enabled and active; disabling also cancels any running pattern.
 */
package app.util3;

import android.content.Context;
import android.os.Vibrator;

/** The SOS vibration: while enabled and active the phone vibrates once a second. */
public class MotionHelper {
    private final Vibrator vibrator;
    private boolean enabled;

    public MotionHelper(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) setActive(false);
    }

    public void setActive(boolean active) {
        if (vibrator == null) return;
        if (active && enabled) {
            // The pattern 0, 500, 500 with repeat index 0 starts at once, vibrates 500 ms, pauses
            // 500 ms and loops until cancel.
            vibrator.vibrate(new long[]{0, 500, 500}, 0);
        } else {
            vibrator.cancel();
        }
    }
}
