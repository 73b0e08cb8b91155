/*
 * Serves a fixed byte array as a new ByteArrayInputStream on each loadData, with the
 * caller-supplied id as its key. The stream holds no external resource, so cleanup and cancel do
 * nothing.
 */
package fetch;

import com.bumptech.glide.Priority;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayFetcher implements DataFetcher<InputStream> {
  private final byte[] data;
  private final String id;

  public ByteArrayFetcher(byte[] data, String id) {
    this.data = data;
    this.id = id;
  }

  @Override
  public InputStream loadData(Priority priority) {
    return new ByteArrayInputStream(data);
  }

  @Override
  public void cleanup() {
    // Do nothing.
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void cancel() {
    // Do nothing.
  }
}
