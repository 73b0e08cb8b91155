/*
 * Abstract DataFetcher that reads a Uri through the application's ContentResolver. loadData is
 * final. It hands the uri and resolver to the subclass openData and keeps the result. cleanup then
 * passes that result to closeData and logs an IOException only at verbose level. The uri's string
 * form is the id.
 */
package fetch;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Priority;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class UriFetcher<T> implements DataFetcher<T> {
  private final Uri uri;
  private final Context context;

  private T cachedData;

  public UriFetcher(Context context, Uri uri) {
    // Keeps the application context, so the fetcher holds no reference to a shorter-lived context
    // such as an activity.
    this.context = context.getApplicationContext();
    this.uri = uri;
  }

  @Override
  public final T loadData(Priority priority) throws Exception {
    ContentResolver contentResolver = context.getContentResolver();
    // Replaces any earlier result, so cleanup closes only the value from the latest load.
    cachedData = openData(uri, contentResolver);
    return cachedData;
  }

  @Override
  public void cleanup() {
    if (cachedData != null) {
      try {
        closeData(cachedData);
      } catch (IOException e) {
          if (Log.isLoggable("LocalUriFetcher", Log.VERBOSE)) {
            Log.v("LocalUriFetcher", "failed to close data", e);
          }
      }
    }
  }

  @Override
  public void cancel() {
    // Do-nothing.
  }

  @Override
  public String getId() {
    return uri.toString();
  }

  protected abstract T openData(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException;

  protected abstract void closeData(T data) throws IOException;
}
