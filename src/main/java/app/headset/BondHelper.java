/*
 * Static pairing helpers for a BluetoothDevice: createBond calls the public API, while removeBond
 * looks up a method by name through reflection.
 */
package app.headset;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BondHelper {
    /**
     * @return true if successful, false otherwise
     */
    public static boolean createBond(BluetoothDevice btDevice) {
        // A null device returns false without calling createBond.
        if (btDevice == null) {
            return false;
        }
        return btDevice.createBond();
    }



    /**
     * @return true if successful, false otherwise
     */
    public static boolean removeBond(BluetoothDevice btDevice) {
        try {
            // Any failure, including a null device or a missing method, is printed and reported as
            // false.
            Method localMethod = btDevice.getClass().getMethod("removeBond");
            return (Boolean) localMethod.invoke(btDevice);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
