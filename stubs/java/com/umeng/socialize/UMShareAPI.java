package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Umeng's share SDK (com.umeng.socialize: UMShareAPI, ShareAction, the listeners, media,
 * PlatformConfig), which is not served and needs the social apps. Each platform answers as one whose app is
 * not installed (Umeng's error 2008), unless a test puts an account for it in ACCOUNTS: then its app counts
 * as installed, sign-in completes with that account's fields and shares succeed. Answers come on the main thread.
 */
public class UMShareAPI {
    /** Platform -> the fields its sign-in hands back; empty here, filled by tests only. */
    public static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new EnumMap<>(SHARE_MEDIA.class);
    static final String NOT_INSTALLED = "error code 2008: the platform's app is not installed";
    private static final UMShareAPI API = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return API;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return ACCOUNTS.containsKey(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, 2, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    /** action: 0 sign-in, 2 profile, as Umeng numbers them. */
    private static void signIn(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        post(() -> {
            listener.onStart(platform);
            Map<String, String> account = ACCOUNTS.get(platform);
            if (account == null) {
                listener.onError(platform, action, new Throwable(NOT_INSTALLED));
            } else {
                listener.onComplete(platform, action, account);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
