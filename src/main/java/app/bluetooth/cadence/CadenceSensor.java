/*
 * Manages one cadence sensor connection as a process-wide singleton built on the BLE manager. It
 * names the services and characteristics that the GATT callback looks up and keeps the
 * characteristics that callback finds. It smooths incoming cadence values over the last three
 * readings and sends framed hex commands to the write characteristic. Disconnecting drops the
 * smoothing history, so a new session starts empty.
 */
package app.bluetooth.cadence;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import app.ble.BleManager2;
import app.ble3.HexUtils;

import java.util.ArrayList;
import java.util.UUID;

public class CadenceSensor extends BleManager2<CadenceListener> {

    /**
     * The standard Bluetooth Cycling Speed and Cadence service and, below it, its measurement
     * characteristic.
     */
    final static UUID CADENCE_SERVICE_UUID = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    final static UUID CADENCE_NOTIFY_UUID = UUID.fromString("00002A5B-0000-1000-8000-00805f9b34fb");
    final static UUID WRITE_SERVICE_UUID = UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");
    final static UUID WRITE_CHARACTERISTIC_UUID =  UUID.fromString("0000FFE3-0000-1000-8000-00805f9b34fb");
    final static UUID CRANK_SERVICE_UUID = UUID.fromString("0000A5A0-0000-1000-8000-00805f9b34fb");
    final static UUID CRANK_NOTIFY_UUID = UUID.fromString("0000A5A4-0000-1000-8000-00805f9b34fb");

    private static CadenceSensor instance;
    /**
     * Package-private so that CadenceGattCallback can fill and clear these fields.
     */
    BluetoothGattCharacteristic mCadenceCCNotifyCharacteristic;
    BluetoothGattCharacteristic mCadenceNotifyCharacteristic;
    BluetoothGattCharacteristic mCadenceWriteCharacteristic;
    /**
     * One callback object per sensor, reused for every connection.
     */
    private final BleManager2<CadenceListener>.GattCallback gatBleGattCallback = new CadenceGattCallback(this);
    /**
     * Created on first use and set back to null by disconnect; it is guarded by this object's
     * lock.
     */
    private ArrayList<Integer> recentValues;

    private CadenceSensor(Context mContext) {
        super(mContext);
    }

    /**
     * Only the first context is kept; later calls return the existing instance.
     */
    public static CadenceSensor getInstance(Context mContext) {
        if (instance == null)
            instance = new CadenceSensor(mContext);
        return instance;
    }

    // Keeps the last three values and returns the newest non-zero one
    final synchronized int filterRecentValue(int value) {
        if (this.recentValues == null) {
            this.recentValues = new ArrayList<Integer>(3);
        }

        // Holds at most three entries; the oldest is dropped before a fourth is added.
        if (this.recentValues.size() < 3)
        {
            this.recentValues.add(Integer.valueOf(value));
        }
        else {
            this.recentValues.remove(0);
            this.recentValues.add(Integer.valueOf(value));
        }

        // Scans from newest to oldest. For example, a history of 80, 0, 0 returns 80; 0 comes back
        // only when every stored value is zero.
        for (int i = this.recentValues.size() - 1; i >= 0; i--)
        {
            if (this.recentValues.get(i).intValue() != 0) {
                return this.recentValues.get(i).intValue();
            }
        }
        return 0;
    }

    public void sendCommand(String hex) {
        // A null frame sends nothing. Otherwise the first 55AA in the frame, if there is one,
        // becomes 66AA, and the command goes to the write characteristic, which stays null until
        // discovery finds it.
        String frame = HexUtils.buildFramedHex(hex);
        if(frame != null) {
            sendCommand(new String[]{frame.replaceFirst("55AA", "66AA")}, mCadenceWriteCharacteristic);
        }
    }

    @Override
    public boolean disconnect() {
        // Uses the same lock as filterRecentValue, so clearing cannot interleave with a
        // notification being smoothed.
        synchronized (this) {
            if(recentValues != null) {
                recentValues.clear();
                recentValues = null;
            }
        }

        return super.disconnect();
    }

    @Override
    protected BleManager2<CadenceListener>.GattCallback createGattCallback() {
        return gatBleGattCallback;
    }

    @Override
    protected boolean isAutoConnect() {
        return true;
    }
}
