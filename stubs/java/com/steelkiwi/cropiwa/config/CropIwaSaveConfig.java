// Stand-in for CropIwa com.steelkiwi.cropiwa.config.CropIwaSaveConfig: where and how the crop is saved.
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {
    private final Uri dstUri;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int quality = 90;
    private int width = -1;
    private int height = -1;

    private CropIwaSaveConfig(Uri dstUri) {
        this.dstUri = dstUri;
    }

    public Uri getDstUri() {
        return dstUri;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    /** The output box; -1 (not set) keeps the image's own pixels. */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Unlike CropIwa's Builder, this one has no setCompressFormat, so every crop here is saved as
     * PNG, and Bitmap.compress ignores the quality for PNG.
     */
    public static class Builder {
        private final CropIwaSaveConfig config;

        public Builder(Uri dstUri) {
            config = new CropIwaSaveConfig(dstUri);
        }

        public Builder setQuality(int quality) {
            config.quality = quality;
            return this;
        }

        public Builder setSize(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public CropIwaSaveConfig build() {
            return config;
        }
    }
}
