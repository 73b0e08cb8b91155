/*
 * Static wrappers around UMConfigure. preInit passes only the context; init passes the context
 * with the fixed further arguments shown.
 */
package app.share3;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public final class ShareSdkInit {

    public static void init(Context context) {
        UMConfigure.init(context, 1, null);
    }

    public static void preInit(Context context) {
        UMConfigure.preInit(context, null, null);
    }

}
