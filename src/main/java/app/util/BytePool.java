/*
 * Recycles 64 KiB byte arrays through one shared pool: acquire takes a pooled array or allocates a
 * new one, and release returns an array for reuse. Arrays are handed back as they are, without
 * clearing.
 */
package app.util;

import android.util.Log;

import java.util.Queue;

public final class BytePool {

    private static final int BUF_SIZE = 64 * 1024;
    /**
     * An ArrayDeque, so every access to it is synchronized on the queue itself.
     */
    private final Queue<byte[]> buffers = Util2.newQueue(0);
    private static final BytePool instance  = new BytePool();

    public static BytePool getInstance() {
        return instance;
    }

    private BytePool() {
    }

    public byte[] acquire() {
        byte[] buf = null;
        synchronized (buffers) {
            buf = buffers.poll();
        }
        if (buf == null) {
            buf = new byte[BUF_SIZE];
            if (Log.isLoggable("ByteArrayPool", Log.DEBUG)) {
                Log.d("ByteArrayPool", "Created temp bytes");
            }
        }
        return buf;
    }

    public boolean release(byte[] buf) {
        // Arrays of any other length are rejected.
        if (buf.length != BUF_SIZE) {
            return false;
        }
        synchronized (buffers) {
            // Keeps at most 32 arrays, about 2 MiB; once the pool is full, release returns false
            // and the array is left to garbage collection.
            if (buffers.size() < 32) {
                buffers.offer(buf);
                return true;
            }
        }
        return false;
    }
}
