/*
 * The config builder drops the auth config it is given and builds an empty config, unlike Twitter
 * Kit, which keeps it.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

/** Stand-in for Twitter Kit's TwitterConfig (see Twitter). */
public class TwitterConfig {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
