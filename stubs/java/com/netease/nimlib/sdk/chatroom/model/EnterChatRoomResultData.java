package com.netease.nimlib.sdk.chatroom.model;

/** Stand-in for NetEase IM's EnterChatRoomResultData (see NIMClient). */
public class EnterChatRoomResultData {
    private final String roomId;
    private final ChatRoomMember member;

    public EnterChatRoomResultData(String roomId, ChatRoomMember member) {
        this.roomId = roomId;
        this.member = member;
    }

    public String getRoomId() {
        return roomId;
    }

    public ChatRoomMember getMember() {
        return member;
    }
}
