package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for NetEase IM's MsgTypeEnum (see NIMClient). */
public enum MsgTypeEnum {
    undef, text, location, notification
}
