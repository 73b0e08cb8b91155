/*
 * Carries the session that createChatRoom and joinOrChangeChatRoom in TalkRest both return. Its
 * channel_tx, channel_rx, sub_audio_tx, sub_audio_rx and code fields share their names with form
 * fields those calls send. A stored session can therefore supply the values for a later
 * joinOrChangeChatRoom, or the code for requestOrReleaseTalkToken. All fields are Strings that
 * stay null until set, and the class is Serializable.
 */
package com.zaltarix.http.talk.model;

import java.io.Serializable;

public class ChatRoomSession implements Serializable {
    private String roomid;
    private String creator;
    private String channel_tx;
    private String channel_rx;
    private String sub_audio_tx;
    private String sub_audio_rx;
    /**
     * Matches the code form field taken by joinOrChangeChatRoom and by requestOrReleaseTalkToken.
     */
    private String code;

    public String getChannel_rx() {
        return channel_rx;
    }

    public String getChannel_tx() {
        return channel_tx;
    }

    public String getCode() {
        return code;
    }

    public String getCreator() {
        return creator;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getSub_audio_rx() {
        return sub_audio_rx;
    }

    public String getSub_audio_tx() {
        return sub_audio_tx;
    }

    public void setChannel_rx(String channel_rx) {
        this.channel_rx = channel_rx;
    }

    public void setChannel_tx(String channel_tx) {
        this.channel_tx = channel_tx;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setSub_audio_rx(String sub_audio_rx) {
        this.sub_audio_rx = sub_audio_rx;
    }

    public void setSub_audio_tx(String sub_audio_tx) {
        this.sub_audio_tx = sub_audio_tx;
    }

    /**
     * Each field is wrapped in single quotes, so a null roomid prints as roomid='null', which
     * looks the same as the text null.
     */
    @Override
    public String toString() {
        return "ChatRoomSession{" +
                "roomid='" + roomid + '\'' +
                ", creator='" + creator + '\'' +
                ", channel_tx='" + channel_tx + '\'' +
                ", channel_rx='" + channel_rx + '\'' +
                ", sub_audio_tx='" + sub_audio_tx + '\'' +
                ", sub_audio_rx='" + sub_audio_rx + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
