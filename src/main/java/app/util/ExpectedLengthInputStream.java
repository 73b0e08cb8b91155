/*
 * Wraps a stream and counts the bytes read, and throws an IOException when the stream ends before
 * the expected number of bytes has arrived. Each read overload passes its result through
 * validateRead, which keeps the running count.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExpectedLengthInputStream
        extends FilterInputStream
{
    private final long expectedLength;
    private int bytesRead;

    ExpectedLengthInputStream(InputStream stream, long expectedLength) {
        super(stream);
        this.expectedLength = expectedLength;
    }

    private int validateRead(int bytesRead)
            throws IOException
    {
        // End of stream (-1) is an error only while bytes are still owed. Expecting 100 and
        // reading 60 throws with "expected: 100, but read: 60", while reading more than expected
        // never throws.
        if (bytesRead >= 0) {
            this.bytesRead += bytesRead;
        }
        else if (expectedLength - this.bytesRead > 0) {
            throw new IOException("Failed to read all expected data, expected: " + expectedLength
                    + ", but read: " + this.bytesRead);
        }
        return bytesRead;
    }

    public static InputStream wrap(InputStream stream, long expectedLength) {
        return new ExpectedLengthInputStream(stream, expectedLength);
    }

    @Override public synchronized int available()
            throws IOException
    {
        // Reports at least the bytes still owed: expecting 100, having read 40, with 10 available
        // from the inner stream gives 60.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override public synchronized int read()
            throws IOException
    {
        return validateRead(super.read());
    }

    @Override public int read(byte[] buffer)
            throws IOException
    {
        // Routed through the three-argument read so that the count is updated once per call.
        return read(buffer, 0, buffer.length);
    }

    @Override public synchronized int read(byte[] buffer, int offset, int length)
            throws IOException
    {
        return validateRead(super.read(buffer, offset, length));
    }
}
