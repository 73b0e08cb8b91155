package loader;

import fetch.LoadData;

import java.net.URL;

/**
 * A wrapper class that translates {@link URL}s to a {@link GlideUrl} and hands them to the wrapped
 * loader.
 *
 * @param <T> The type of data that will be loaded for the translated {@link GlideUrl}.
 */
public class UrlLoader<T> implements ModelLoader<URL, T> {

  private final ModelLoader<GlideUrl, T> loader;

  public UrlLoader(ModelLoader<GlideUrl, T> loader) {
    this.loader = loader;
  }

  @Override
  public LoadData<T> buildLoadData(URL url, int width, int height) {
    return loader.buildLoadData(new GlideUrl(url), width, height);
  }
}
