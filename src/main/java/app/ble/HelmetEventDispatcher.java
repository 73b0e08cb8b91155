/*
 * Extends the base dispatcher for helmets, turning force-disconnect, loss, talk, headset,
 * heart-rate and fall-down events into broadcasts as well as forwarding them to a
 * BluetoothListener. Connection and battery events still go through the inherited handlers and
 * their deviceType-based actions.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import bluetooth.BluetoothListener;

/**
 * Helmet-specific events. Each handler calls the delegate first and then broadcasts, except
 * onHeartRateSupported, which only forwards.
 */
public class HelmetEventDispatcher extends BleEventDispatcher implements BluetoothListener {
    /**
     * Same object as the base delegate, held with the narrower type so the helmet-only methods can
     * be called.
     */
    private BluetoothListener delegate3;

    HelmetEventDispatcher(BluetoothListener bluetoothListener, Context context, int i) {
        super(bluetoothListener, context, i);
        this.delegate3 = bluetoothListener;
    }

    @Override
    public void onForceDisconnected() {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onForceDisconnected();
        }
        // Sends only its own action; it neither clears the stored battery level nor sends the
        // disconnected-state broadcast that onDisconnected does.
        broadcast(new Intent("com.zaltarix.ble.helmet.FOCUS_DISCONNECT_EVENT"));
    }

    @Override
    public void onHeartRate(int i) {
        // Unlike the inherited onError(String, int), this keeps the last battery level and sends no
        // EVENT_CONNECT_ERROR.
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onHeartRate(i);
        }
        // Uses a helmet-specific action but the same value key as HeartRateEventDispatcher, so one
        // receiver can read either reading the same way. Every reading is broadcast, with no
        // deduplication like the battery level's.
        Intent intent = new Intent("com.zaltarix.ble.data.EVENT_BLE_HELMET_HEART_RATE_DATA_INFO");
        intent.putExtra("com.zaltarix_HEART_RATE_VALUE_KEY", i);
        broadcast(intent);
    }

    @Override
    public void onHelmetLost() {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onHelmetLost();
        }
        // Like force-disconnect, helmet loss leaves the stored battery level and the
        // connection-state broadcasts untouched.
        broadcast(new Intent("com.zaltarix.ble.helmet.LOSS_EVENT"));
    }

    @Override
    public void onTalkInfo(String str) {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onTalkInfo(str);
        }
        Intent intent = new Intent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_TALK_INFO");
        intent.putExtra("BLE_HELMET_TALK_VALUE_KEY", str);
        broadcast(intent);
    }

    @Override
    public void onHeadsetConnected(BluetoothDevice bluetoothDevice) {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onHeadsetConnected(bluetoothDevice);
        }
        Intent intent = new Intent("com.zaltarix.ble.helmet.EVENT_HELMET_HEADSET_CONNECT");
        // BluetoothDevice is Parcelable, so the device object itself travels in the intent under
        // BLE_HEADSET_DEVICE.
        intent.putExtra("BLE_HEADSET_DEVICE", bluetoothDevice);
        broadcast(intent);
    }

    @Override
    public void onHeartRateSupported(boolean z) {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onHeartRateSupported(z);
        }
    }

    @Override
    public void onFallDownCancelled() {
        // onFallDownCancelled and onFallDown send the fall-down cancel and fall-down actions
        // respectively, so keep the two in step.
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onFallDownCancelled();
        }
        broadcast(new Intent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN_CANCEL"));
    }

    @Override
    public void onFallDown() {
        BluetoothListener bluetoothListener = this.delegate3;
        if (bluetoothListener != null) {
            bluetoothListener.onFallDown();
        }
        broadcast(new Intent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN"));
    }
}
