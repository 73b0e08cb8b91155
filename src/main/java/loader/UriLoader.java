package loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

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
  public final DataFetcher<Data> getResourceFetcher(Uri model, int width, int height) {
    DataFetcher<Data> result = null;
    String scheme = model.getScheme();

    final DataFetcher<Data> local;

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
      result = urlLoader.getResourceFetcher(new GlideUrl(model.toString()), width, height);
    }
    return result;
  }

  protected abstract DataFetcher<Data> buildAssetLoadData(Context context, String assetPath);

  protected abstract DataFetcher<Data> buildContentLoadData(Context context, Uri uri);
}
