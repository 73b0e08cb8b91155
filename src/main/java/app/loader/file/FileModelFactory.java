/*
 * Decodes a File model into a provider that wraps that same File, ignoring the requested width and
 * height.
 */
package app.loader.file;

import app.provider.Provider;
import image.transform.ResourceDecoder;

import java.io.File;

public class FileModelFactory implements ResourceDecoder<File, File> {
  @Override
  public Provider<File> decode(final File model, int width, int height) {
    return new FileProvider(model);
  }

  @Override
  public String getId() {
    return "";
  }
}
