package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/** Stand-in for NetEase IM's ChatRoomMessageBuilder (see NIMClient): messages from the logged-in account. */
public class ChatRoomMessageBuilder {
    /** A message with no content, as a keep-alive; the time is not kept. */
    public static ChatRoomMessage createEmptyChatRoomMessage(String roomId, long time) {
        return new ChatRoomMessage(roomId, NIMClient.getCurrentAccount(), MsgTypeEnum.undef, null, null);
    }

    public static ChatRoomMessage createChatRoomLocationMessage(String roomId, double lat, double lng, String address) {
        LocationAttachment location = new LocationAttachment();
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAddress(address);
        return new ChatRoomMessage(roomId, NIMClient.getCurrentAccount(), MsgTypeEnum.location, null, location);
    }
}
