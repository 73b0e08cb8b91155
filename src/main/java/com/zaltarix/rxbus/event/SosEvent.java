/*
 * Plain SOS flags; unlike most event classes here, it does not extend RxEvent.
 */
package com.zaltarix.rxbus.event;

public class SosEvent {
    /**
     * 是否是手动触发SOS
     */
    public boolean isManualTrigger;
    /**
     * 是否需要跳转SOS页面
     */
    public boolean isOpenPage;
    /**
     * 请求服务接口是否成功
     */
    public boolean sendSuccess;
}
