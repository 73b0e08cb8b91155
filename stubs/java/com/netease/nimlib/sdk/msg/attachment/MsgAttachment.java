package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for NetEase IM's MsgAttachment (see NIMClient): what a message carries besides its text. */
public interface MsgAttachment {
}
