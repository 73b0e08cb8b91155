/*
 * Chat room and voice event codes, plus two payload fields. The code values are distinct but not
 * contiguous (2, 3, 5 to 8, 16 and 17). isEnabledRockEvent starts true, so a listener sees voice
 * as enabled unless the poster clears it, and userAccount names the user involved.
 */
package com.zaltarix.rxbus.event;

public class TeamEvent extends RxEvent {
    /**
     * 离开聊天室
     */
    public static final int EXIT_CHAT_ROOM = 16;
    /**
     * 进入聊天室
     */
    public static final int ENTER_CHAT_ROOM_SUCCESS = 2;
    /**
     * 接收语音聊天
     */
    public static final int RECEIVER_VOICE_ENABLE_FLAG = 3;
    /**
     * 接收语音聊天开始
     */
    public static final int RECEIVER_VOICE_START_FLAG = 5;
    /**
     * 接收语音聊天结束
     */
    public static final int RECEIVER_VOICE_END_FLAG = 6;
    /**
     * Rock说话监听
     */
    public static final int ROCK_TALK_DOWN_EVENT = 7;
    /**
     * Rock说话监听
     */
    public static final int ROCK_TALK_UP_EVENT = 8;
    /**
     * 加入聊天室失败
     */
    public static final int JOIN_CHAT_ROOM_FAIL = 17;
    /**
     * 是否开启语音
     */
    public boolean isEnabledRockEvent = true;
    /**
     * 用户信息
     */
    public String userAccount;

}
