/*
 * Describes one pending GATT operation on a characteristic, tagged with an int type code by a
 * static factory.
 */
package app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class GattCharacteristicRequest {
    BluetoothGattCharacteristic characteristic;
    int type;
    final byte[] value;

    /**
     * Private, so requests come only from the factories below; value stays null for all of them
     * because it is final and set only here.
     */
    private GattCharacteristicRequest(int i, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        this.type = i;
        this.characteristic = bluetoothGattCharacteristic;
        this.value = null;
    }

    /**
     * Type codes are 1 for write, 2 for read and 3 for enable notification; code that reads type
     * must use the same numbers.
     */
    public static GattCharacteristicRequest newEnableNotificationRequest(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        return new GattCharacteristicRequest(3, bluetoothGattCharacteristic);
    }

    public static GattCharacteristicRequest newReadRequest(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        return new GattCharacteristicRequest(2, bluetoothGattCharacteristic);
    }

    public static GattCharacteristicRequest newWriteRequest(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        return new GattCharacteristicRequest(1, bluetoothGattCharacteristic);
    }
}
