/*
 * RxEvent subtype with a single channel-update code, value 1.
 */
package com.zaltarix.rxbus.event;

public class TalkEvent extends RxEvent {
    /**
     * 更新频道
     */
    public static final int UPDATE_CHANNEL = 1;
}
