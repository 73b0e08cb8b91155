/*
 * Network event carrying connectivity state. networkType is -1 until set, and the two constants
 * tell status changes from errors.
 */
package com.zaltarix.rxbus.event;

public class NetworkEvent extends RxEvent {
    /**
     * 网络状态
     */
    public static final int NETWORK_STATUS = 100;
    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = 101;
    /**
     * 是否连接
     */
    public boolean isConnected;
    /**
     * 网络类型
     */
    public int networkType = -1;
    /**
     * 网络名称
     */
    public String networkName;
}
