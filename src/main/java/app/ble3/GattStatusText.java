/*
 * Maps five fixed status codes to labels through a single switch.
 */
package app.ble3;

/**
 * Readable names of GATT status codes, for log lines only.
 */
public class GattStatusText {

    public static String describe(int status) {
        switch (status) {
            case 0:
                return "SUCCESS";
            case 8:
                return "CONN_TIMEOUT";
            case 19:
                return "TERMINATE_PEER";
            case 22:
                return "TERMINATE_LOCAL_HOST";
            case 133:
                return "GATT_ERROR";
            default:
                // Any other code keeps its number in the text; for example, 1 gives UNKNOWN(1).
                return "UNKNOWN(" + status + ")";
        }
    }
}
