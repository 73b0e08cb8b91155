package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit (com.twitter.sdk.android: Twitter, TwitterConfig, TwitterAuthConfig, Callback,
 * Result, TwitterSession, TwitterException, TwitterAuthClient, TweetComposer), which is not served and needs
 * Twitter's server. Sign-in answers as if the Twitter app is not installed, unless a test puts a session in
 * TwitterAuthClient.ACCOUNT; the composer opens Twitter's web page.
 */
public class Twitter {
    public static void initialize(TwitterConfig config) {
    }
}
