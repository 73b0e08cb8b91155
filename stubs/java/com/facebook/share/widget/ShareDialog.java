package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

/** Stand-in for Facebook's ShareDialog (see com.facebook.FacebookSdk): photos need the Facebook app, which counts as installed only once a test sets LoginManager.ACCOUNT. */
public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return LoginManager.ACCOUNT != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Shows no dialog: success is posted straight to the main thread, or, without ACCOUNT or a
     * callback, nothing is called.
     */
    public void show(SharePhotoContent content) {
        FacebookCallback<Sharer.Result> target = callback;
        if (target != null && canShow(SharePhotoContent.class)) {
            new Handler(Looper.getMainLooper()).post(() -> target.onSuccess(new Sharer.Result()));
        }
    }
}
