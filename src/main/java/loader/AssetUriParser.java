package loader;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Tells asset uris (file:///android_asset/...) apart and gives their path inside the assets, as
 * Glide 3's package-private AssetUriParser does.
 */
final class AssetUriParser {
  private static final String ASSET_PATH_SEGMENT = "android_asset";
  private static final String ASSET_PREFIX =
      ContentResolver.SCHEME_FILE + ":///" + ASSET_PATH_SEGMENT + "/";

  static boolean isAssetUri(Uri uri) {
    return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && !uri.getPathSegments().isEmpty()
        && ASSET_PATH_SEGMENT.equals(uri.getPathSegments().get(0));
  }

  static String getAssetPath(Uri uri) {
    return uri.toString().substring(ASSET_PREFIX.length());
  }
}
