/*
 * Does decimal arithmetic on number strings with BigDecimal and returns plain notation, e.g.
 * add("0.1", "0.2") gives "0.3". A non-numeric string throws NumberFormatException.
 */
package app.util3;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on number strings (channel frequencies).
 */
public class DecimalMathUtils {

    public static String add(String a, String b) {
        return new BigDecimal(a).add(new BigDecimal(b)).toPlainString();
    }

    public static String subtract(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
    }

    public static String multiply(String a, String b) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
    }

    /** The quotient at a's scale. */
    public static String divide(String a, String b, RoundingMode mode) {
        // E.g. divide("10", "3", HALF_UP) gives "3" and divide("10.00", "3", HALF_UP) gives
        // "3.33". A zero divisor throws ArithmeticException.
        return new BigDecimal(a).divide(new BigDecimal(b), mode).toPlainString();
    }

    public static String divideWithScale(String a, String b, RoundingMode mode, int scale) {
        return new BigDecimal(a).divide(new BigDecimal(b), scale, mode).toPlainString();
    }
}
