/*
 * Formats a count of seconds as zero-padded hours, minutes and seconds.
 */
package app.util3;

import java.util.Locale;

public class TimeFormatUtils {

    /** Seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". */
    public static String formatDuration(long seconds) {
        // Hours never wrap, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
