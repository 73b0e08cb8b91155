/*
 * Provides a single shared DigestUpdater that adds nothing to a MessageDigest, for callers that
 * need an updater without changing the hash.
 */
package digest;

import image.transform.DigestUpdater;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public final class NoOpDigestUpdater implements DigestUpdater {
    private static final NoOpDigestUpdater INSTANCE
        = new NoOpDigestUpdater();

    /**
     * Private so that getInstance's shared object is the only instance.
     */
    private NoOpDigestUpdater() {
    }

    /**
     * Leaves the digest's state untouched, so the declared exception is never thrown.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest)
            throws UnsupportedEncodingException {
        // no-op
    }

    public static NoOpDigestUpdater getInstance() {
        return INSTANCE;
    }
}
