package com.zaltarix.rxbus.event;

/**
 * 紧急联系人
 */
public class EmergencyEvent extends RxEvent {
    /**
     * 编辑紧急联系人
     */
    public static final int UPDATE_EMERGENCY_EVENT = 6;
    /**
     * 是否添加了紧急联系人
     */
    public boolean isSetupEmergency = false;
}
