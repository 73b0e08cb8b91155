package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for Twitter Kit's TweetComposer (see com.twitter.sdk.android.core.Twitter). */
public class TweetComposer {
    public static class Builder {
        private String text;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            return this;
        }

        /** Without the Twitter app, as here, the real kit opens Twitter's web page for a new tweet. */
        public Intent createIntent() {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text == null ? "" : text)));
        }
    }
}
