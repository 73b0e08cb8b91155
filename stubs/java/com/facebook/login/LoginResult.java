package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for Facebook's LoginResult (see com.facebook.FacebookSdk). */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
