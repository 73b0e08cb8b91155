package com.netease.nimlib.sdk.chatroom.constant;

/** Stand-in for NetEase IM's MemberType (see NIMClient). */
public enum MemberType {
    GUEST, NORMAL, ADMIN
}
