/*
 * Abstract DataFetcher whose subclasses open and close an asset. loadData opens the path through
 * the AssetManager with openData and keeps the result. cleanup passes that result to closeData and
 * logs a close failure only when verbose logging is enabled for its tag. The asset path serves as
 * the id.
 */
package fetch;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;

import java.io.IOException;

/**
 * Base class for loading data from an asset.
 */
public abstract class AssetFetcher<T> implements DataFetcher<T> {
  private final String assetPath;
  private final AssetManager assetManager;
  private T cachedData;

  public AssetFetcher(AssetManager assetManager, String assetPath) {
    this.assetManager = assetManager;
    this.assetPath = assetPath;
  }

  @Override
  public T loadData(Priority priority) throws Exception {
    // Each call overwrites cachedData, so cleanup closes only the most recently opened value.
    cachedData = openData(assetManager, assetPath);
    return cachedData;
  }

  @Override
  public void cleanup() {
    // Nothing is closed if loadData was never called or if openData returned null.
    if (cachedData == null) {
      return;
    }
    try {
      closeData(cachedData);
    } catch (IOException e) {
        if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
          Log.v("AssetUriFetcher", "Failed to close data", e);
        }
    }
  }

  @Override
  public void cancel() {
    // Do nothing.
  }

  @Override
  public String getId() {
    return assetPath;
  }

  protected abstract T openData(AssetManager assetManager, String path) throws IOException;

  protected abstract void closeData(T data) throws IOException;
}
