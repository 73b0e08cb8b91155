package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's TwitterSession (see Twitter): a signed-in user. */
public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
