package easyhttp.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the HTTP library's Utils (RxEasyHttp): closes a stream, ignoring failures.
 */
public final class Utils {
    private Utils() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HttpLog.e(e);
            }
        }
    }
}
