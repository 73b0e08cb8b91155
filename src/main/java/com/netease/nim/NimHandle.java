/*
 * Process-wide wrapper around the NIM client. It holds a lazy singleton, status checks based on
 * NIMClient.getStatus(), one-time SDK initialisation guarded by a flag, and the SDKOptions passed
 * to NIMClient.config().
 */
package com.netease.nim;

import android.content.Context;
import android.text.TextUtils;

import com.zaltarix.SkiApplication;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimHandle {
    private boolean isNimSDKInitialized;

    private NimHandle() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class loading
     * makes that creation thread-safe.
     */
    private static final class Holder {
        static final NimHandle sInstance = new NimHandle();
    }

    public static NimHandle getInstance() {
        return Holder.sInstance;
    }

    public boolean shouldLogoutNim() {
        // True for every status except UNLOGIN, including connecting or kicked-out states.
        return NIMClient.getStatus() != StatusCode.UNLOGIN;
    }

    public boolean nimLoginStatus() {
        StatusCode status = NIMClient.getStatus();
        boolean isLogin = StatusCode.LOGINED == status || StatusCode.LOGINING == status;
        return isLogin;
    }

    public void initNimConfig(Context context) {
        // Passes null login info, so configuring does not log in with the stored account.
        NIMClient.config(context, null, getOptions());
    }



    public boolean isNimSDKInitialized() {
        return isNimSDKInitialized;
    }

    public void initNimSDK() {
        // Once the flag is set, later calls skip NIMClient.initSDK().
        if (!isNimSDKInitialized) {
            NIMClient.initSDK();
            isNimSDKInitialized = true;
        }
    }

    private LoginInfo loginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        // Both values must be non-null and non-empty; after Preferences.clear() they are empty
        // strings and yield null.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

    private SDKOptions getOptions() {
        SDKOptions options = new SDKOptions();
        options.reducedIM = true;
        // SDK初始化在子线程完成
        options.asyncInitSDK = true;
        options.preloadAttach = false;
        options.disableAwake = true;
        options.useXLog = false;
        // sdk缓存文件目录
        options.sdkStorageRootPath = SkiApplication.instance.getExternalFilesDir(null).getAbsolutePath() + "/com.zaltarix/nim";
        options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";
        options.preloadAttach = true;
        return options;
    }
}
