package com.netease.nimlib.sdk.chatroom.model;

/** Stand-in for NetEase IM's EnterChatRoomResultData (see NIMClient). */
public class EnterChatRoomResultData {
    private final String roomId;
    private final ChatRoomMember member;
    private final ChatRoomInfo roomInfo;

    public EnterChatRoomResultData(String roomId, ChatRoomMember member, ChatRoomInfo roomInfo) {
        this.roomId = roomId;
        this.member = member;
        this.roomInfo = roomInfo;
    }

    public String getRoomId() {
        return roomId;
    }

    public ChatRoomMember getMember() {
        return member;
    }

    public ChatRoomInfo getRoomInfo() {
        return roomInfo;
    }
}
