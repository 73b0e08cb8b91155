package com.netease.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of KeepAwakeHandle's alarm: on KEEP_AWAKE_ACTION it sends the chat room's keep-awake message.
 */
public class KeepAwakeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (KeepAwakeHandle.KEEP_AWAKE_ACTION.equals(intent.getAction())) {
            ChatRoomUtils.getInstance().sendKeepAwakeMsg();
        }
    }
}
