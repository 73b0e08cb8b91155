package fetch;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LocalUriStreamFetcher extends UriFetcher<InputStream> {

  /**
   * Note - as this class extends {@link UriFetcher}, there is *no* guarantee of
   * thread safety.
   *
   * @param context A context; its application context is kept.
   * @param uri     A content URI for the object being loaded.
   */
  public LocalUriStreamFetcher(Context context, Uri uri) {
    super(context, uri);
  }

  @Override
  protected InputStream openData(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException {
    // Throws FileNotFoundException if the URI cannot be opened. The stream is then closed in
    // cleanup().
    return contentResolver.openInputStream(uri);
  }

  @Override
  protected void closeData(InputStream data) throws IOException {
    // Closes the stream that openData obtained from the resolver.
    data.close();
  }
}
