package bluetooth;

import android.bluetooth.BluetoothDevice;

import app.ble.BleCallback;

/**
 * Implementers must also provide every BleCallback method.
 */
public interface BluetoothListener extends BleCallback {
    //蓝牙扫描开始
    void onFallDownCancelled();

    //扫描停止
    void onFallDown();

    //扫描到设备
    void onHeadsetConnected(BluetoothDevice device);

    //连接成功2次握手
    void onHelmetLost();

    //与设备断开2次握手
    void onForceDisconnected();

    //消息
    void onTalkInfo(String message);

    void onHeartRateSupported(boolean supported);

    //错误
    void onHeartRate(int heartRate);
}
