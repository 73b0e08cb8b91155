/*
 * Wraps an InputStream as an OkHttp RequestBody so it can be sent as a streamed upload. The length
 * reported is the stream's available() estimate, and writing copies the whole stream into the
 * sink.
 */
package http;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class RequestBodies {
    public static RequestBody create(final MediaType contentType, final InputStream stream) {

        return new RequestBody() {
            @Override public MediaType contentType() {
                return contentType;
            }

            // available() may be lower than the real size; an IOException reports 0.
            @Override public long contentLength() {
                try {
                    return stream.available();
                } catch (IOException e) {
                    return 0;
                }
            }

            // Closing the Okio source also closes stream, so the body is consumed by a single
            // writeTo; a second write has nothing left to send.
            @Override public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(stream);
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }
}
