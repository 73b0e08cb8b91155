/*
 * Bundles the encoders and decoders for a model that arrives as an InputStream and is stored as a
 * File. The stream encoder and file decoder are created once per instance, and the file encoder is
 * fetched from DiskCacheStrategy on each call. The stream decoder is one shared instance that
 * always throws, so with these defaults a File cannot be decoded straight from a stream.
 */
package app.loader.file;

import app.provider.Provider;
import image.cache.DiskCacheStrategy;
import image.load.ModelLoaderFactory;
import image.transform.Encoder;
import image.transform.ResourceDecoder;
import image.transform.ResourceEncoder;
import loader.StreamEncoder;

import java.io.File;
import java.io.InputStream;

/**
 * Supplies the encoders and decoders used to load a {@link File} from an {@link InputStream}.
 */
public class StreamFileProvider implements ModelLoaderFactory<InputStream, File> {
  /**
   * Shared by all instances, which is possible because it holds no state.
   */
  private static final UnsupportedStreamDecoder fileDecoder = new UnsupportedStreamDecoder();
  private final ResourceDecoder<File, File> fileModelFactory;
  private final Encoder<InputStream> streamEncoder;

  public StreamFileProvider() {
    this.fileModelFactory = new FileModelFactory();
    this.streamEncoder = new StreamEncoder();
  }

  @Override public Encoder<InputStream> getStreamEncoder() {
    return streamEncoder;
  }

  @Override public ResourceEncoder<File> getFileEncoder() {
    return DiskCacheStrategy.get();
  }

    @Override
    public ResourceDecoder<InputStream, File> getStreamDecoder() {
        return fileDecoder;
    }

    @Override
  public ResourceDecoder<File, File> getFileDecoder() {
    return fileModelFactory;
  }

  private static class UnsupportedStreamDecoder implements ResourceDecoder<InputStream, File> {

    @Override
    public Provider<File> decode(InputStream source, int width, int height) {
      // This is an Error, so callers that catch only Exception do not catch it; the message names
      // two ways to avoid this call.
      throw new Error("You cannot decode a File from an InputStream by default, try either"
              + " #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call or"
              + " #decoder(ResourceDecoder) to replace this Decoder");
    }

    @Override
    public String getId() {
      return "";
    }
  }
}
