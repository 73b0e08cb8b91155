package app.ble2;

import app.ble.BleCallback;

/**
 * 蓝牙按键事件回调
 */
public interface ControlListener extends BleCallback {

    /**
     * Each level is 1 for a short press and 2 for a long press. onRockerHome can also get
     * defaultLevel (4).
     */
    void onRockerLeft(int level);

    void onRockerUp(int level);

    void onRockerCall(int level);

    void onRockerDown(int level);

    void onRockerHome(int level);

    void onRockerRight(int level);

    void onRockerCamera(int level);

}
