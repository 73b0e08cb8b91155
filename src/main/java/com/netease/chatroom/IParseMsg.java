package com.netease.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

/**
 * Parses the chat room's incoming location and text messages.
 */
interface IParseMsg {
    void parseLocationMsg(ChatRoomMessage message);

    void parseTextMsg(ChatRoomMessage message);
}
