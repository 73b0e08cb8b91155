package com.netease.nimlib.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.function.BiPredicate;

/**
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, NIMClient and the types it hands out), whose
 * served version does not match the app's calls and whose real one needs the vendor's server. This one is a
 * small working IM inside the process (ImServer): login with an account and token that loginCheck accepts, chat rooms
 * entered by id, members fetched, messages and member notifications delivered to every observer in this
 * process. Answers and events arrive on the main thread, as the real SDK's do.
 */
public class NIMClient {
    /** Stand-in only: which account and token may log in; any non-empty pair, unless a test hands in the stand-in server's check. */
    public static volatile BiPredicate<String, String> loginCheck = (account, token) -> !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);

    /** Logs in at once when the app hands over a saved login; the options are not needed here. */
    public static void config(Context context, LoginInfo info, SDKOptions options) {
        if (info != null) {
            ImServer.SERVER.login(info);
        }
    }

    public static void initSDK() {
    }

    public static StatusCode getStatus() {
        return ImServer.SERVER.status;
    }

    public static String getCurrentAccount() {
        return ImServer.SERVER.account;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) (clazz == AuthServiceObserver.class ? ImServer.AUTH_OBSERVER : ImServer.SERVER);
    }
}
