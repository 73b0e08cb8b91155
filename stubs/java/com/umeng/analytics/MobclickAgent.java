package com.umeng.analytics;

import android.content.Context;

/** Stand-in for Umeng analytics' MobclickAgent (sends statistics to the vendor's server): does nothing. */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
