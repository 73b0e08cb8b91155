package com.zaltarix.rxbus.event;

/**
 * 好友位置信息更新事件
 */
public class MemberLocationEvent extends RxEvent {
    /**
     * 好友位置更新
     */
    public static final int UPDATE_MEMBER_LOCATION = 100;
    /**
     * 自己的位置告诉好友
     */
    public static final int UPDATE_SELF_TO_FRIEND_LOCATION = 200;
}
