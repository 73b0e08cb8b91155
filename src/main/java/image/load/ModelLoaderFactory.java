package image.load;

import com.bumptech.glide.load.Encoder;

import image.transform.ResourceDecoder;
import image.transform.ResourceEncoder;

import java.io.File;

/**
 * The decoders and encoders that load a Z from a T source and from the disk cache (Glide 3's
 * DataLoadProvider).
 */
public interface ModelLoaderFactory<T, Z> {
    Encoder<T> getStreamEncoder();

    ResourceEncoder<Z> getFileEncoder();

    ResourceDecoder<T, Z> getStreamDecoder();

    ResourceDecoder<File, Z> getFileDecoder();
}
