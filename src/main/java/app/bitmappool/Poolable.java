package app.bitmappool;

/**
 * A pooled key: recycle() hands it back to its pool (Glide 3's package-private Poolable.offer).
 */
interface Poolable {
    void recycle();
}
