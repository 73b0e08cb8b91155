/*
 * Declares a bitmap pool: membership test, trimming, clearing, and fetching bitmaps by width,
 * height and config.
 */
package app.bitmappool;

import android.graphics.Bitmap;

public interface BitmapPool {
    boolean contains(android.graphics.Bitmap bitmap);

    void trimToSize(int i);

    void clearMemory();

    Bitmap getDirty(int i, int i2, Bitmap.Config config);

    Bitmap getBitmap(int i, int i2, Bitmap.Config config);

}
