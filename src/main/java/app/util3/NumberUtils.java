/*
 * Parses text as a long after trimming it, and returns defValue when text is null or not a valid
 * long.
 */
package app.util3;

public class NumberUtils {

    public static long parseLongOrDefault(String text, long defValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }
}
