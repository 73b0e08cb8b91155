package speex;

import java.util.Arrays;

/**
 * Stand-in for the maker's JNI Speex codec (a native libspeex wrapper; no Java Speex codec is served).
 * Narrowband, 8 kHz: each frame decodes to 160 samples, here of silence.
 */
public class Speex {
    private static final int FRAME_SAMPLES = 160;

    public void init() {
    }

    /** Returns the number of samples written to out, 0 when there is no input. */
    public int decode(byte[] in, short[] out, int len) {
        if (in == null || len <= 0) {
            return 0;
        }
        int samples = Math.min(FRAME_SAMPLES, out.length);
        Arrays.fill(out, 0, samples, (short) 0);
        return samples;
    }
}
