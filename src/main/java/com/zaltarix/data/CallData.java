/*
 * Mutable state of one talk session: its call state, channel, RTC token and refresh budget, chat
 * room, user maps and audio flags. reset puts it back to the starting values so one object can
 * serve the next session.
 */
package com.zaltarix.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求到对讲服务器获取的对讲相关
 */
public class CallData {
    //当前的通话状态
    public CallState mCallState = CallState.IDLE;
    //对讲频道值
    public String channelName;
    //声网token
    public String rtcToken;
    //token刷新次数
    public int refreshTokenCount = 2;
    /**
     * The field starts at 0, but reset sets it to -1, so an unused object and a reset one differ
     * here.
     */
    public long rtcUid;
    //聊天室Id
    public String chatRoomID;
    /**
     * token的失效时间
     */
    public long expiration_at;

    //频道内用户信息
    public Map<String, SimpleUserInfo> userList = new LinkedHashMap<String, SimpleUserInfo>(16);

    //当前正在讲话用户信息
    public Map<String, SimpleUserInfo> remoteTalkUser = new LinkedHashMap<String, SimpleUserInfo>(16);

    public boolean joinChatRoomSuccess;//是否成功进入聊天室

    public boolean isMuteAllRemoteAudio;

    public boolean isMusicMode;//是否是音乐模式

    public TalkActionType actionType;

    public boolean routingHeadsetBle;

    /**
     * Restores every field except expiration tracking is zeroed too; after it, mCallState is IDLE,
     * refreshTokenCount 2 and rtcUid -1.
     */
    public void reset() {
        channelName = null;
        rtcToken = null;
        expiration_at = 0;
        rtcUid = -1;
        refreshTokenCount = 2;
        chatRoomID = null;
        userList.clear();
        isMuteAllRemoteAudio = false;
        remoteTalkUser.clear();
        joinChatRoomSuccess = false;
        mCallState = CallState.IDLE;
        isMusicMode = false;
        actionType = null;
        routingHeadsetBle = false;
    }

    public static final class SimpleUserInfo {

        //用户头像
        public String avatar;

        //用户昵称
        public String nick;

        public String account;

        public SimpleUserInfo() {
        }

        public String getAccount() {
            return account;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNick() {
            return nick;
        }

        @Override
        public String toString() {
            return "SimpleUserInfo{" +
                    "avatar='" + avatar + '\'' +
                    ", nick='" + nick + '\'' +
                    ", account='" + account + '\'' +
                    '}';
        }

        public SimpleUserInfo(String avatar, String nick, String account) {
            this.avatar = avatar;
            this.nick = nick;
            this.account = account;
        }

        /**
         * This constructor leaves account null.
         */
        public SimpleUserInfo(String avatar, String nick) {
            this.avatar = avatar;
            this.nick = nick;
        }
    }
}
