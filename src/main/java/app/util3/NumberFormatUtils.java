package app.util3;

import java.util.Locale;

/** Fixed decimals with a dot whatever the locale, since callers parse the result back with Float.valueOf. */
public class NumberFormatUtils {

    public static String formatOneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    public static String formatTwoDecimals(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String formatToInteger(double value) {
        return String.format(Locale.US, "%.0f", value);
    }
}
