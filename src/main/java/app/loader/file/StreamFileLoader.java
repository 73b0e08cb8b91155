/*
 * Decodes a File by opening it as an InputStream and handing that stream, with the requested width
 * and height, to a wrapped stream decoder. The stream is opened through a FileStreamOpener that
 * the package-private constructor lets callers replace; the public constructor uses one shared
 * default opener.
 */
package app.loader.file;

import app.provider.Provider;
import image.transform.ResourceDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StreamFileLoader<T> implements ResourceDecoder<File, T> {
  private ResourceDecoder<InputStream, T> decoder;
  private final FileStreamOpener opener;
  private static final FileStreamOpener DEFAULT_OPENER = new FileStreamOpener();

  public StreamFileLoader(ResourceDecoder<InputStream, T> decoder) {
    this(decoder, DEFAULT_OPENER);
  }

  StreamFileLoader(ResourceDecoder<InputStream, T> decoder, FileStreamOpener opener) {
    this.decoder = decoder;
    this.opener = opener;
  }

  @Override
  public Provider<T> decode(File model, int width, int height) throws IOException {
    // The finally block closes the stream whether decoding returns or throws, so the wrapped
    // decoder must finish reading before it returns; if open fails, the stream is still null and
    // nothing is closed.
    InputStream inputStream = null;
    try {
      inputStream = opener.open(model);
      return decoder.decode(inputStream, width, height);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Closing failures are ignored.
        }
      }
    }
  }

  @Override
  public String getId() {
    return "";
  }

  static class FileStreamOpener {
    public InputStream open(File file) throws FileNotFoundException {
      return new FileInputStream(file);
    }
  }
}
