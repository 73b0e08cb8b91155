package loader;

import android.net.Uri;
import android.text.TextUtils;

import fetch.LoadData;

import java.io.File;

/**
 * A wrapper class for a loader that translates String data to a {@link Uri}.
 *
 * @param <T> The type of data that will be loaded for the translated {@link Uri}.
 */
public class StringLoader<T> implements ModelLoader<String, T> {
  private final ModelLoader<Uri, T> uriLoader;

  public StringLoader(ModelLoader<Uri, T> uriLoader) {
    this.uriLoader = uriLoader;
  }

  private static Uri toFileUri(String path) {
    return Uri.fromFile(new File(path));
  }

  @Override
  public LoadData<T> buildLoadData(String model, int width, int height) {

    // A null or empty model yields no load data rather than a uri.
    if(TextUtils.isEmpty(model))
      return null;

    Uri uri;
    // A leading slash means a file path, built with Uri.fromFile rather than parsed, so '?' or '#'
    // stay part of the file name.
    if (model.startsWith("/")) {
      uri = toFileUri(model);
    } else {
      uri = Uri.parse(model);
      String scheme = uri.getScheme();
      // Text with no scheme is also treated as a file path.
      if (scheme == null) {
        uri = toFileUri(model);
      }
    }
    return uriLoader.buildLoadData(uri, width, height);
  }
}
