package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;

/** Stand-in for Facebook's LoginManager (see com.facebook.FacebookSdk). */
public class LoginManager {
    /** The profile (Graph "me": id, name) sign-in hands back; null (the Facebook app is not installed) unless a test sets it. */
    public static volatile JSONObject ACCOUNT;
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Ignores the activity and the permissions, and reads the callback and ACCOUNT at call time,
     * before posting.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        JSONObject profile = ACCOUNT;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (profile == null) {
                target.onError(new FacebookException("The Facebook app is not installed"));
            } else {
                target.onSuccess(new LoginResult(new AccessToken(profile)));
            }
        });
    }

    /**
     * Does nothing here; the SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
    }
}
