package image.cache;

import app.provider.Provider;
import image.transform.ResourceEncoder;

import java.io.OutputStream;

/**
 * The encoder that writes nothing, for resources kept out of the disk cache (Glide 3's
 * NullResourceEncoder).
 */
public class DiskCacheStrategy<T> implements ResourceEncoder<T> {
    private static final DiskCacheStrategy<?> NULL_ENCODER = new DiskCacheStrategy<>();

    @SuppressWarnings("unchecked")
    public static <T> DiskCacheStrategy<T> get() {
        return (DiskCacheStrategy<T>) NULL_ENCODER;
    }

    @Override
    public boolean encode(Provider<T> data, OutputStream os) {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
