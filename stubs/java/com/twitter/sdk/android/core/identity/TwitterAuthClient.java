package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** Stand-in for Twitter Kit's TwitterAuthClient (see com.twitter.sdk.android.core.Twitter); answers on the main thread. */
public class TwitterAuthClient {
    /** The session sign-in hands back; null (the Twitter app is not installed) unless a test sets it. */
    public static volatile TwitterSession ACCOUNT;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = ACCOUNT;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session == null) {
                callback.failure(new TwitterException("The Twitter app is not installed"));
            } else {
                callback.success(new Result<>(session));
            }
        });
    }

    /** Twitter Kit's default request code. */
    public int getRequestCode() {
        return 140;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
