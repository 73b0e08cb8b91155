/*
 * Static helpers: main-thread checks through Looper, hex encoding with a shared buffer, ArrayDeque
 * creation for object pools, bitmap byte-size estimates, list copying and dimension checks.
 */
package app.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

public final class Util2 {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    /**
     * toHex writes into this shared 64-character buffer and always returns all 64 characters.
     * Exactly 32 input bytes fill it; shorter input leaves trailing characters from earlier calls,
     * or '\0', and more than 32 bytes throws ArrayIndexOutOfBoundsException.
     */
    private static final char[] HEX_BUFFER_LARGE = new char[64];
    private static final char[] HEX_BUFFER_SMALL = new char[40];

    public static void assertMainThread() {
        // Off the main thread this throws IllegalArgumentException.
        if (!isMainThread())
            throw new IllegalArgumentException("You must call this method on the main thread");
    }

    private static String bytesToHex(byte[] bytes, char[] hexBuffer) {
        for (int j = 0; j < bytes.length; j++) {
            // Each byte becomes two lowercase digits: 0xA7 is 167, 167 >>> 4 = 10 gives 'a', and
            // 167 & 0xF = 7 gives '7'.
            int v = bytes[j] & 0xFF;
            hexBuffer[j * 2] = HEX_DIGITS[v >>> 4];
            hexBuffer[j * 2 + 1] = HEX_DIGITS[v & 0xF];
        }
        return new String(hexBuffer);
    }

    public static <T> Queue<T> newQueue(int size) {
        // size is only the initial capacity; the deque grows as needed.
        return new ArrayDeque<T>(size);
    }

    public static int getBitmapSize(int width, int height, Bitmap.Config config) {
        // Example: 100 by 50 pixels at ARGB_8888 gives 100 * 50 * 4 = 20000 bytes.
        return width * height * getBytesPerPixel(config);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapAllocationBytes(Bitmap bitmap) {
        try {
            return bitmap.getAllocationByteCount();
        } catch (NullPointerException e) {
            // Fall back to the row-based size when the allocation size cannot be read
            return bitmap.getHeight() * bitmap.getRowBytes();
        }
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        // A null config counts as ARGB_8888, and any config not listed also counts as 4 bytes per
        // pixel.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        switch (config) {
            case RGB_565:
            case ARGB_4444:
                return 2;
            case ALPHA_8:
                return 1;
            case ARGB_8888:
            default:
                return 4;
        }
    }

    public static <T> List<T> copyToList(Collection<T> collection) {
        List<T> copy = new ArrayList<T>(collection.size());
        for (T item : collection)
            copy.add(item);

        return copy;
    }

    public static boolean isNotMainThread() {
        return !isMainThread();
    }

    public static boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static boolean isPositiveOrUnset(int value) {
        // Integer.MIN_VALUE marks an unset dimension and is accepted: (MIN_VALUE, 100) is valid,
        // but (0, 100) is not.
        return value > 0 || value == Integer.MIN_VALUE;
    }

    public static boolean areValidDimensions(int width, int height) {
        return isPositiveOrUnset(width) && isPositiveOrUnset(height);
    }

    public static String toHex(byte[] bytes) {
        // Locking the buffer stops concurrent callers from writing into it at the same time.
        synchronized (HEX_BUFFER_LARGE) {
            return bytesToHex(bytes, HEX_BUFFER_LARGE);
        }
    }
}
