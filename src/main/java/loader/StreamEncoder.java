/*
 * Copies an input stream into an output stream using a buffer borrowed from the shared byte pool.
 * It reports true when the copy reaches the end of input and false on an IOException. Failures are
 * logged only when debug logging is enabled for its tag.
 */
package loader;

import android.util.Log;

import app.util.BytePool;
import image.transform.Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * 输入流编码,将输入流编码到输出流中
 * */
public class StreamEncoder implements Encoder<InputStream> {
  private static final String TAG = "StreamEncoder";

  // 资源编码入口,将输入流编码到输出流,返回是否编码成功.
  @Override
  public boolean write(InputStream data, OutputStream os) {
    byte[] buffer = BytePool.getInstance().acquire();
    try {
      int read;
      // read returns -1 only at end of stream; each pass writes only the read bytes, so a short
      // final read does not write stale buffer contents.
      while ((read = data.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
      return true;
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "Failed to encode data onto the OutputStream", e);
      }
      return false;
    } finally {
      // The buffer goes back to the pool on success and on failure alike, and must not be used
      // after this point.
      BytePool.getInstance().release(buffer);
    }
  }

  @Override
  public String getId() {
    return "";
  }
}
