package loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import fetch.LoadData;

/**
 * Base loader for {@link Uri}s: local schemes are handed to the asset or content loading of the
 * subclass, http and https urls to the wrapped url loader (via {@link GlideUrl}).
 *
 * @param <Data> The type of data that will be returned for {@link android.net.Uri}s (passed through
 *               from the inner loaders).
 */
public abstract class UriLoader<Data> implements ModelLoader<Uri, Data> {

  private final Context context;
  private final ModelLoader<GlideUrl, Data> urlLoader;

  public UriLoader(Context context, ModelLoader<GlideUrl, Data> urlLoader) {
    this.context = context;
    this.urlLoader = urlLoader;
  }

  /**
   * A null scheme matches none of the three, so it is not local.
   */
  private static boolean isLocalScheme(String scheme) {
    return ContentResolver.SCHEME_FILE.equals(scheme)
        || ContentResolver.SCHEME_CONTENT.equals(scheme)
        || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
  }

  @Override
  public final LoadData<Data> buildLoadData(Uri model, int width, int height) {
    LoadData<Data> result = null;
    String scheme = model.getScheme();

    final LoadData<Data> local;

    if (isLocalScheme(scheme)) {
      // Asset uris are only recognised inside the local branch, so they must use one of the three
      // local schemes to reach buildAssetLoadData.
      if (AssetUriParser.isAssetUri(model)) {
        String path = AssetUriParser.getAssetPath(model);
        local = buildAssetLoadData(context, path);
      } else {
        local = buildContentLoadData(context, model);
      }
      result = local;
    } else if (("http".equals(scheme)
        || "https".equals(scheme))
        && urlLoader != null) {
      result = urlLoader.buildLoadData(new GlideUrl(model.toString()), width, height);
    }
    return result;
  }

  protected abstract LoadData<Data> buildAssetLoadData(Context context, String assetPath);

  protected abstract LoadData<Data> buildContentLoadData(Context context, Uri uri);
}
