/*
 * Relays BLE connection and battery events to an optional delegate and also announces them as
 * Android broadcasts through the stored Context. The deviceType from the constructor picks the
 * action strings for connection and battery broadcasts; values outside 1 to 4 suppress those two
 * kinds of broadcast, while error broadcasts go out for any type. Subclasses reuse broadcast() and
 * these base handlers, adding device-specific events of their own. Battery reports are
 * deduplicated through lastBatteryLevel, which the disconnect and error handlers clear.
 */
package app.ble;

import android.content.Context;
import android.content.Intent;

public class BleEventDispatcher implements BleCallback {
    protected Context context;
    /**
     * May be null; every handler checks it before forwarding, so the dispatcher can act purely as
     * a broadcaster.
     */
    private BleCallback delegate;
    private int deviceType;
    // -1 until a battery level has been reported, so the first value is always forwarded
    private int lastBatteryLevel = -1;

    BleEventDispatcher(BleCallback delegate, Context context, int i) {
        this.context = context;
        this.delegate = delegate;
        this.deviceType = i;
    }

    /**
     * Going back to -1 means the next onBatteryChanged is forwarded and broadcast again, even if
     * it carries the same level as before the reset.
     */
    private void resetLastBatteryLevel() {
        this.lastBatteryLevel = -1;
    }

    /**
     * The action comes from deviceType and the level rides under DEVICE_BATTERY_VALUE_KEY; for
     * example, type 3 with level 80 sends the heart-rate battery action carrying 80.
     */
    private void broadcastBatteryLevel(int i) {
        String str;
        int i2 = this.deviceType;
        if (i2 == 1) {
            str = "com.zaltarix.ble.battery.EVENT_BLE_HELMET_BATTERY_INFO";
        } else if (i2 == 2) {
            str = "com.zaltarix.ble.battery.EVENT_BLE_CONN_CADENCE_CONNECTED";
        } else if (i2 == 3) {
            str = "com.zaltarix.ble.battery.EVENT_BLE_HEART_RATE_BATTERY_INFO";
        } else if (i2 != 4) {
            str = null;
        } else {
            str = "com.zaltarix.ble.battery.EVENT_BLE_CADENCE_BATTERY_INFO";
        }
        if (str != null) {
            Intent intent = new Intent(str);
            intent.putExtra("DEVICE_BATTERY_VALUE_KEY", i);
            broadcast(intent);
        }
    }

    /**
     * Unlike the battery broadcast, the connection state is carried only by the action name, with
     * no extras.
     */
    private void broadcastConnectionState(boolean z) {
        String str;
        int i = this.deviceType;
        if (i == 1) {
            str = z ? "com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_CONNECTED" : "com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_DISCONNECTED";
        } else if (i == 2) {
            str = z ? "com.zaltarix.ble.conn.EVENT_BLE_CONN_ROCKER_CONNECTED" : "com.zaltarix.ble.conn.EVENT_BLE_CONN_ROCKER_DISCONNECTED";
        } else if (i == 3) {
            str = z ? "com.zaltarix.ble.conn.EVENT_BLE_CONN_HEART_RATE_CONNECTED" : "com.zaltarix.ble.conn.EVENT_BLE_CONN_HEART_RATE_DISCONNECTED";
        } else if (i != 4) {
            str = null;
        } else {
            str = z ? "com.zaltarix.ble.conn.EVENT_BLE_CONN_CADENCE_CONNECTED" : "com.zaltarix.ble.conn.EVENT_BLE_CONN_CADENCE_DISCONNECTED";
        }
        if (str != null) {
            broadcast(new Intent(str));
        }
    }

    /**
     * Used by all subclasses; a null context drops the intent instead of throwing.
     */
    void broadcast(Intent intent) {
        Context context2 = this.context;
        if (context2 != null) {
            context2.sendBroadcast(intent);
        }
    }

    @Override
    public void onDisconnected() {
        // The reset happens before the delegate runs, so a battery report that arrives during the
        // delegate call is treated as new.
        resetLastBatteryLevel();
        BleCallback bleConnectionListener = this.delegate;
        if (bleConnectionListener != null) {
            bleConnectionListener.onDisconnected();
        }
        broadcastConnectionState(false);
    }

    @Override
    public void onDeviceReady() {
        BleCallback bleConnectionListener = this.delegate;
        if (bleConnectionListener != null) {
            bleConnectionListener.onDeviceReady();
        }
        // The connected broadcast is sent here and not in onConnected, which only forwards, so
        // receivers hear of the device once it is ready.
        broadcastConnectionState(true);
    }

    @Override
    public void onAbnormalDisconnect() {
        resetLastBatteryLevel();
        BleCallback bleConnectionListener = this.delegate;
        if (bleConnectionListener != null) {
            bleConnectionListener.onAbnormalDisconnect();
        }
        broadcastConnectionState(false);
    }

    @Override
    public void onConnected() {
        BleCallback bleConnectionListener = this.delegate;
        if (bleConnectionListener != null) {
            bleConnectionListener.onConnected();
        }
    }

    @Override
    public void onServicesDiscovered(boolean z) {
        BleCallback bleConnectionListener = this.delegate;
        if (bleConnectionListener != null) {
            bleConnectionListener.onServicesDiscovered(z);
        }
    }

    @Override
    public void onUnsupportedService() {
        BleCallback bleConnectionListener = this.delegate;
        if (bleConnectionListener != null) {
            bleConnectionListener.onUnsupportedService();
        }
        resetLastBatteryLevel();
        // An unsupported service is reported as a generic connect error with no error-code extra
        // and no disconnected-state broadcast.
        broadcast(new Intent("com.zaltarix.ble.conn.EVENT_CONNECT_ERROR"));
    }

    @Override
    public void onNotificationState(boolean z) {
    }

    @Override
    public void onDisconnecting() {
        resetLastBatteryLevel();
        BleCallback bleConnectionListener = this.delegate;
        if (bleConnectionListener != null) {
            bleConnectionListener.onDisconnecting();
        }
    }

    @Override
    public void onError(String str, int i) {
        BleCallback bleConnectionListener = this.delegate;
        if (bleConnectionListener != null) {
            bleConnectionListener.onError(str, i);
        }
        resetLastBatteryLevel();
        // Same action as onUnsupportedService, but receivers can tell the two apart by whether the
        // error-code extra is present.
        Intent intent = new Intent("com.zaltarix.ble.conn.EVENT_CONNECT_ERROR");
        intent.putExtra("com.zaltarix_KEY_ERROR_CODE", i);
        broadcast(intent);
    }

    @Override
    public void onBatteryChanged(int i) {
        // Repeated identical levels are dropped: for reports of 80, 80 and 75, the delegate and
        // receivers see only 80 and 75.
        if (this.lastBatteryLevel != i) {
            this.lastBatteryLevel = i;
            BleCallback bleConnectionListener = this.delegate;
            if (bleConnectionListener != null) {
                bleConnectionListener.onBatteryChanged(i);
            }
            broadcastBatteryLevel(i);
        }
    }
}
