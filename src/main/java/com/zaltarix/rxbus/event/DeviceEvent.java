package com.zaltarix.rxbus.event;

/**
 * 头盔相关事件状态
 */
public class DeviceEvent extends RxEvent {
    /**
     * 正在连接头盔
     */
    public static final int CONNECTING_HEADSET_EVENT = 200;
    /**
     * 更新
     */
    public static final int UPDATE = 100;
    /**
     * 触发sos
     */
    public static final int TRIGGER_SOS_EVENT = 300;

    /**
     * 取消sos
     */
    public static final int CANCEL_SOS_EVENT = 400;
    /**
     * 连接丢失
     */
    public static final int LOSS_EVENT = 500;
}
