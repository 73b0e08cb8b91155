package app.ble2;

import app.ble.BleCallback;

/**
 * 蓝牙按键事件回调
 */
public interface ControlListener extends BleCallback {

    /**
     * Each level is 1 for a short press and 2 for a long press. onTimeChanged can also get
     * defaultLevel (4).
     */
    void onGearChanged(int level);

    void onSpeedChanged(int level);

    void onLapChanged(int level);

    void onVolumeChanged(int level);

    void onTimeChanged(int level);

    void onAltitudeChanged(int level);

    void onTemperatureChanged(int level);

}
