package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.Map;

/** Stand-in for NetEase IM's IMMessage (see NIMClient). */
public interface IMMessage {
    String getSessionId();

    MsgTypeEnum getMsgType();

    String getFromAccount();

    String getFromNick();

    String getContent();

    MsgAttachment getAttachment();

    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> remoteExtension);
}
