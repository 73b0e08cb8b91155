package com.facebook.share.model;

/** Stand-in for Facebook's SharePhotoContent (see com.facebook.FacebookSdk). */
public class SharePhotoContent {
    public static class Builder {
        /**
         * The photo is dropped, where the SDK's builder adds it to the content.
         */
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
