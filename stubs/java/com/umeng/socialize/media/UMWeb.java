package com.umeng.socialize.media;

/** Stand-in for Umeng's UMWeb (see com.umeng.socialize.UMShareAPI): a link to share. */
public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
