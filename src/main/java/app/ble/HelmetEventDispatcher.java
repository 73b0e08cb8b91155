package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import bluetooth.BluetoothListener;

/**
 * Helmet-specific events. Each handler calls the delegate first and then broadcasts, except
 * onStateChanged, which only forwards.
 */
public class HelmetEventDispatcher extends BleEventDispatcher implements BluetoothListener {
    private BluetoothListener delegate3;

    HelmetEventDispatcher(BluetoothListener bluetoothListener, Context context, int i) {
        super(bluetoothListener, context, i);
        this.delegate3 = bluetoothListener;
    }

    @Override
    public void onDisconnected2() {
        // Unlike the inherited onDisconnected, this neither resets the battery level nor sends the
        // connection-state broadcast.
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onDisconnected2();
        }
        broadcast(new Intent("com.zaltarix.ble.helmet.FOCUS_DISCONNECT_EVENT"));
    }

    @Override
    public void onError(int i) {
        // This one-argument onError is separate from the inherited onError(String, int). It keeps
        // the last battery level and sends no EVENT_CONNECT_ERROR.
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onError(i);
        }
        Intent intent = new Intent("com.zaltarix.ble.data.EVENT_BLE_HELMET_HEART_RATE_DATA_INFO");
        intent.putExtra("com.zaltarix_HEART_RATE_VALUE_KEY", i);
        broadcast(intent);
    }

    @Override
    public void onConnected2() {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onConnected2();
        }
        broadcast(new Intent("com.zaltarix.ble.helmet.LOSS_EVENT"));
    }

    @Override
    public void onMessage(String str) {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onMessage(str);
        }
        Intent intent = new Intent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_TALK_INFO");
        intent.putExtra("BLE_HELMET_TALK_VALUE_KEY", str);
        broadcast(intent);
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onDeviceFound(bluetoothDevice);
        }
        Intent intent = new Intent("com.zaltarix.ble.helmet.EVENT_HELMET_HEADSET_CONNECT");
        // BluetoothDevice is Parcelable, so it can travel as an intent extra. Receivers read it
        // back with getParcelableExtra.
        intent.putExtra("BLE_HEADSET_DEVICE", bluetoothDevice);
        broadcast(intent);
    }

    @Override
    public void onStateChanged(boolean z) {
        // Only forwarded; no intent is sent for state changes.
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onStateChanged(z);
        }
    }

    @Override
    public void onStart() {
        // onStart and onStop send the fall-down cancel and fall-down actions respectively, so keep
        // the two in step.
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onStart();
        }
        broadcast(new Intent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN_CANCEL"));
    }

    @Override
    public void onStop() {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onStop();
        }
        broadcast(new Intent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN"));
    }
}
