package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/** Stand-in for Umeng's UMImage (see com.umeng.socialize.UMShareAPI): an image to share, from a file, a URL or a resource. */
public class UMImage {
    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    public UMImage(Context context, File file) {
    }

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }

    public void setTitle(String title) {
    }
}
