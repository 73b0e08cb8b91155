/*
 * A reusable stream wrapper that forwards to an inner stream. It turns IOExceptions from read into
 * end of stream (-1) and from skip into zero bytes skipped, storing the exception instead of
 * throwing it. Callers must check getException after reading to tell a real end from a failure.
 * Instances come from obtain, which reuses a pooled object when one exists, and go back through
 * release. close only closes the inner stream and does not return the wrapper to the pool.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class PooledInputStream extends InputStream {
    /**
     * Shared by all instances and has no size cap; every access is synchronized on it.
     */
    private static final Queue<PooledInputStream> pool = Util2.newQueue(0);
    private InputStream wrapped;
    private IOException exception;

    PooledInputStream() {
    }

    public static PooledInputStream obtain(InputStream inputStream) {
        PooledInputStream result = null;
        synchronized (pool) {
            result = pool.poll();
        }
        if (result == null)
            result = new PooledInputStream();
        // A reused instance carries no earlier exception, because release cleared it.
        result.setStream(inputStream);
        return result;
    }

    void setStream(InputStream inputStream) {
        this.wrapped = inputStream;
    }

    @Override
    public int available() throws IOException {
        // Unlike read and skip, available, mark, reset and close let the inner stream's exceptions
        // through unchanged.
        return this.wrapped.available();
    }

    @Override
    public void close() throws IOException {
        this.wrapped.close();
    }

    @Override
    public void mark(int readlimit) {
        this.wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return this.wrapped.markSupported();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return this.wrapped.read(buffer);
        } catch (IOException e) {
            // A later failure overwrites an earlier stored exception.
            this.exception = e;
            return -1;
        }
    }


    public void release() {
        this.exception = null;
        // After release the wrapper has no stream, so any further call on it throws
        // NullPointerException; it must not be used once released.
        this.wrapped = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        this.wrapped.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return this.wrapped.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
            // A failed skip reports no bytes skipped instead of throwing.
            return 0;
        }
    }

    public IOException getException() {
        return exception;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        try {
            return this.wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            this.exception = e;
            return -1;
        }
    }

    @Override
    public int read() throws IOException {
        try {
            return this.wrapped.read();
        } catch (IOException e) {
            this.exception = e;
            return -1;
        }
    }
}
