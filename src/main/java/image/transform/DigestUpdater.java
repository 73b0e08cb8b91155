package image.transform;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * An interface for adding data to a {@link MessageDigest}.
 */
public interface DigestUpdater {

    /**
     * Implementations add their own data to the digest and may throw UnsupportedEncodingException.
     */
    void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
