package com.netease.nimlib.sdk.chatroom.model;

/** Stand-in for NetEase IM's ChatRoomInfo (see NIMClient): the room's creator. */
public class ChatRoomInfo {
    private final String creator;

    public ChatRoomInfo(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return creator;
    }
}
