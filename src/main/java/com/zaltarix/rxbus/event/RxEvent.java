package com.zaltarix.rxbus.event;

/**
 * file description :事件父类
 */
public class RxEvent {
    /**
     * 请求结果码
     */
    public int code;
    /**
     * 请求失败
     */
    public static final int REQUEST_FAIL = -1;
    /**
     * 请求成功
     */
    public static final int REQUEST_SUCCESS = 1;

    /**
     *  错误码
     */
    public int errorCode = -1;
}
