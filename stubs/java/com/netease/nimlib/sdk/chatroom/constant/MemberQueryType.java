package com.netease.nimlib.sdk.chatroom.constant;

/** Stand-in for NetEase IM's MemberQueryType (see NIMClient): guests, or the online members that are not guests. */
public enum MemberQueryType {
    ONLINE_NORMAL, GUEST
}
