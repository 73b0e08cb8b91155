/*
 * Package-private contract for how pooled bitmaps are stored, keyed, sized, fetched by dimensions
 * and config, and evicted.
 */
package app.bitmappool;

import android.graphics.Bitmap;

/**
 * 抽象缓存策略
 */
interface BitmapPoolStrategy {

    void put(Bitmap bitmap);

    String logBitmap(Bitmap bitmap);

    String getKey(int width, int height, Bitmap.Config config);

    Bitmap get(int width, int height, Bitmap.Config config);

    int getSize(Bitmap bitmap);

    Bitmap removeLast();

}
