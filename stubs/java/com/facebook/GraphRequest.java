package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** Stand-in for Facebook's GraphRequest (see FacebookSdk): only "me", answered with the token's profile. */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    /**
     * No network call is made; the token's stored profile is posted straight to the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(token.profile, new GraphResponse()));
    }
}
