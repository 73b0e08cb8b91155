/*
 * Carries the server's reply to a talk request: RTC token, its expiry, user id, channel name and
 * chat room id, in public fields.
 */
package com.zaltarix.data;

/**
 * 对讲请求的服务器返回
 */

public class CallRespData {

    //token失效时间
    public long expiration_at;

    public String rtc_token;

    //用户 ID
    public long uid;

    //频道名
    public String channel_name;

    //聊天室Id
    public String yx_chat_room_id;

    public CallRespData() {
    }

    @Override
    public String toString() {
        return "CallRespData{" +
                "uid=" + uid +
                ", expiration_at=" + expiration_at +
                ", channel_name='" + channel_name + '\'' +
                ", yx_chat_room_id='" + yx_chat_room_id + '\'' +
                ", rtc_token='" + rtc_token + '\'' +
                '}';
    }
}
