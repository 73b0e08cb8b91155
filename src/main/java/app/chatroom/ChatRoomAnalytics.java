/*
 * Reports a chat room action as one analytics event whose value is the event text, a semicolon,
 * then the app's event info.
 */
package app.chatroom;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import app.util3.AppInfoUtils;

public class ChatRoomAnalytics {
    public static void reportChatRoomEvent(Context context, String event) {
        MobclickAgent.onEvent(context, "ChatRoomEvent", event + ";" + AppInfoUtils.getEventInfo(context));
    }
}
