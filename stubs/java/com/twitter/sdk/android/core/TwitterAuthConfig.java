package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's TwitterAuthConfig (see Twitter): the app's consumer key, not needed here. */
public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
