/*
 * Stops reads and skips from going past the readlimit given to mark, so that reset can still
 * return to the mark. markLimit holds the number of bytes still allowed, with Integer.MIN_VALUE
 * meaning no mark is active. clampToLimit shrinks each request, consume subtracts what was
 * actually taken, and reset removes the limit.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MarkLimitInputStream extends FilterInputStream {
    private int markLimit = Integer.MIN_VALUE;

    public MarkLimitInputStream(InputStream inputStream) {
        super(inputStream);
    }

    private long clampToLimit(long length) {
        // Once the allowance is used up, reads report end of stream and skip returns -1.
        if (markLimit == 0)
            return -1;
        // Example: after mark(5), a request for 8 bytes is cut to 5.
        return markLimit == Integer.MIN_VALUE || length <= markLimit ? length : this.markLimit;
    }

    private void consume(long length) {
        // A result of -1 leaves the allowance unchanged; mark(10) followed by reading 4 bytes
        // leaves 6.
        if (markLimit != Integer.MIN_VALUE && length != -1) {
            this.markLimit = (int) (this.markLimit - length);
        }
    }

    @Override
    public int available() throws IOException {
        // Never reports more than the remaining allowance.
        return this.markLimit == Integer.MIN_VALUE ? super.available() : Math.min(this.markLimit, super.available());
    }

    @Override
    public void mark(int readlimit) {
        super.mark(readlimit);
        this.markLimit = readlimit;
    }

    @Override
    public int read() throws IOException {
        if (clampToLimit(1) == -1)
            return -1;
        int result = super.read();
        this.consume(1);
        return result;
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        // After reset, reads are unlimited until the next mark.
        this.markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long minCount) throws IOException {
        minCount = clampToLimit(minCount);
        if (minCount == -1)
            return -1;
        long result = super.skip(minCount);
        consume(result);
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        count = (int) clampToLimit(count);
        if (count == -1)
            return -1;
        int result = super.read(buffer, offset, count);
        this.consume(result);
        return result;
    }
}
