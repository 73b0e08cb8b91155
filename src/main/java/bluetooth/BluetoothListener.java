/*
 * Callback contract extending BleCallback with events for fall detection and its cancellation,
 * headset connection, helmet loss, forced disconnects, talk messages and heart rate.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

import app.ble.BleCallback;

public interface BluetoothListener extends BleCallback {
    void onFallDownCancelled();

    void onFallDown();

    void onHeadsetConnected(BluetoothDevice device);

    void onHelmetLost();

    void onForceDisconnected();

    void onTalkInfo(String message);

    void onHeartRateSupported(boolean supported);

    void onHeartRate(int heartRate);
}
