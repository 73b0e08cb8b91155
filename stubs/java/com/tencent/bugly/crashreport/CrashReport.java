package com.tencent.bugly.crashreport;

import android.content.Context;

/** Stand-in for Tencent Bugly's CrashReport (native code, uploads to the vendor's server): does nothing. */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
