package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's login and share parts (com.facebook: FacebookSdk, CallbackManager,
 * FacebookCallback, AccessToken, GraphRequest, login.LoginManager, share.widget.ShareDialog and their
 * models), which need an app id and Facebook's server. Sign-in and photo shares answer as if the Facebook
 * app is not installed, unless a test puts a profile in LoginManager.ACCOUNT. Answers come on the main thread.
 */
public class FacebookSdk {
    private static boolean initialized;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }
}
