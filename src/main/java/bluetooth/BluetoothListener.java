package bluetooth;

import android.bluetooth.BluetoothDevice;

import app.ble.BleCallback;

/**
 * Implementers must also provide every BleCallback method.
 */
public interface BluetoothListener extends BleCallback {
    //蓝牙扫描开始
    void onStart();

    //扫描停止
    void onStop();

    //扫描到设备
    void onDeviceFound(BluetoothDevice device);

    //连接成功2次握手
    void onConnected2();

    //与设备断开2次握手
    void onDisconnected2();

    //消息
    void onMessage(String message);

    void onStateChanged(boolean b);

    //错误
    void onError(int error);
}
