package image.transform;

import com.bumptech.glide.load.Encoder;

import app.provider.Provider;

/**
 * An Encoder over Provider<T> that adds no members of its own.
 */
public interface ResourceEncoder<T> extends Encoder<Provider<T>> {
}
