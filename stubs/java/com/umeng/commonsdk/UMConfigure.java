package com.umeng.commonsdk;

import android.content.Context;

/** Stand-in for Umeng's UMConfigure (set-up of its SDKs, which talk to the vendor's server): does nothing. */
public class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
