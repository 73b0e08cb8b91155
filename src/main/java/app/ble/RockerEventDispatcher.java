/*
 * Turns rocker button events into broadcasts while forwarding each one to a ControlListener. Every
 * handler keeps the same order: it forwards to the delegate, picks the action, then broadcasts.
 * The left and right handlers also send a switch command through the BleManager singleton when the
 * value is 2, after forwarding and before broadcasting.
 */
package app.ble;

import android.content.Context;
import android.content.Intent;
import app.ble2.ControlListener;

/**
 * Each handler maps one rocker button. A value of 2 sends the _UP action, and any other value
 * sends _DOWN.
 */
class RockerEventDispatcher extends BleEventDispatcher implements ControlListener {
    /**
     * Narrower-typed reference to the same listener given to super, needed to call the rocker
     * methods.
     */
    private ControlListener delegate4;

    RockerEventDispatcher(ControlListener controlListener, Context context, int i) {
        super(controlListener, context, i);
        this.delegate4 = controlListener;
    }

    @Override
    public void onRockerLeft(int i) {
        String str;
        ControlListener controlListener = this.delegate4;
        if (controlListener != null) {
            controlListener.onRockerLeft(i);
        }
        // For example, onRockerLeft(2) forwards 2, calls sendSwitchCommand(1) and broadcasts
        // EVENT_BLE_LEFT_UP, while onRockerLeft(1) only forwards and broadcasts
        // EVENT_BLE_LEFT_DOWN.
        if (2 == i) {
            BleManager.getInstance().sendSwitchCommand(1);
            str = "com.zaltarix.ble.rocker.EVENT_BLE_LEFT_UP";
        } else {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_LEFT_DOWN";
        }
        broadcast(new Intent(str));
    }

    @Override
    public void onRockerUp(int i) {
        String str;
        ControlListener controlListener = this.delegate4;
        if (controlListener != null) {
            controlListener.onRockerUp(i);
        }
        // No switch command is sent here; only the left and right handlers send one.
        if (2 == i) {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_UP_UP";
        } else {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_UP_DOWN";
        }
        broadcast(new Intent(str));
    }

    @Override
    public void onRockerCall(int i) {
        String str;
        ControlListener controlListener = this.delegate4;
        if (controlListener != null) {
            controlListener.onRockerCall(i);
        }
        if (i == 2) {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_CALL_UP";
        } else {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_CALL_DOWN";
        }
        broadcast(new Intent(str));
    }

    @Override
    public void onRockerDown(int i) {
        String str;
        ControlListener controlListener = this.delegate4;
        if (controlListener != null) {
            controlListener.onRockerDown(i);
        }
        if (2 == i) {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_DOWN_UP";
        } else {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_DOWN_DOWN";
        }
        broadcast(new Intent(str));
    }

    @Override
    public void onRockerHome(int i) {
        String str;
        ControlListener controlListener = this.delegate4;
        if (controlListener != null) {
            controlListener.onRockerHome(i);
        }
        if (i == 2) {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_HOME_UP";
        } else {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_HOME_DOWN";
        }
        broadcast(new Intent(str));
    }

    @Override
    public void onRockerRight(int i) {
        String str;
        ControlListener controlListener = this.delegate4;
        if (controlListener != null) {
            controlListener.onRockerRight(i);
        }
        // Mirrors onRockerLeft, sending command 2 where the left handler sends 1.
        if (2 == i) {
            BleManager.getInstance().sendSwitchCommand(2);
            str = "com.zaltarix.ble.rocker.EVENT_BLE_RIGHT_UP";
        } else {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_RIGHT_DOWN";
        }
        broadcast(new Intent(str));
    }

    @Override
    public void onRockerCamera(int i) {
        String str;
        ControlListener controlListener = this.delegate4;
        if (controlListener != null) {
            controlListener.onRockerCamera(i);
        }
        if (2 == i) {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_CAMERA_UP";
        } else {
            str = "com.zaltarix.ble.rocker.EVENT_BLE_CAMERA_DOWN";
        }
        broadcast(new Intent(str));
    }
}
