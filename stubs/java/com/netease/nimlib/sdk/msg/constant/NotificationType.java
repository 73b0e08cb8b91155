package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for NetEase IM's NotificationType (see NIMClient): what a chat room notification says happened to its targets. */
public enum NotificationType {
    ChatRoomMemberIn, ChatRoomMemberExit, ChatRoomMemberKicked, ChatRoomManagerAdd, ChatRoomManagerRemove,
    ChatRoomMemberBlackAdd, ChatRoomMemberBlackRemove, ChatRoomMemberMuteAdd, ChatRoomMemberMuteRemove,
    ChatRoomCommonAdd, ChatRoomCommonRemove
}
