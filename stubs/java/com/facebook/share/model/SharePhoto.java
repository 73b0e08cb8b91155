package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for Facebook's SharePhoto (see com.facebook.FacebookSdk). */
public class SharePhoto {
    public static class Builder {
        /**
         * The URL is dropped, where the SDK's builder keeps it on the photo.
         */
        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
