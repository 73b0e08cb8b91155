package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/** Stand-in for NetEase IM's ChatRoomMessage (see NIMClient): one message in a chat room. */
public class ChatRoomMessage implements IMMessage {
    private final String sessionId;
    private final String fromAccount;
    private final MsgTypeEnum msgType;
    private final String content;
    private final MsgAttachment attachment;
    /**
     * Observers in this process receive the very object that was sent, so a later change to its
     * extension shows on every side, unlike messages that arrive over the network.
     */
    private Map<String, Object> remoteExtension;

    public ChatRoomMessage(String roomId, String fromAccount, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        this.sessionId = roomId;
        this.fromAccount = fromAccount;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    /** Null: the app enters rooms without a nick. */
    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }
}
