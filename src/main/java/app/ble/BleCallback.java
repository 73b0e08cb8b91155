package app.ble;

/**
 * Description :
 * 蓝牙连接状态与数据回调
 */

public interface BleCallback {
    /**
     * 正在断开连接
     */
    void onDisconnecting();

    /**
     * 请求错误信息返回
     */
    void onError(String message, int errorCode);

    /**
     * 异常断开连接
     */
    void onAbnormalDisconnect();

    /**
     * 电量变化
     */
    void onBatteryChanged(int battery);

    /**
     * 连接蓝牙
     */
    void onConnected();


    /**
     * 服务发现过程已完成
     *
     * @param optionalServicesFound 找到可选的服务和特征时为真
     */
    void onServicesDiscovered(boolean optionalServicesFound);

    /**
     * 当设备没有所需服务时触发
     */
    void onUnsupportedService();


    /**
     * 通知开启结果
     */

    void onNotificationState(boolean isSuccess);


    /**
     * 设备断开连接
     */
    void onDisconnected();

    /**
     * 当设备准备好通信时调用此方法
     */
    void onDeviceReady();
}
