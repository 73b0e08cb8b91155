package image.transform;

import app.provider.Provider;

import java.io.IOException;

/**
 * Turns a source of type T into a Provider of Z, sized toward the given width and height.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Decodes the given source into a resource.
     * @param source The model (source) of the image to decode.
     * @param width The ideal width of the decoded image.
     * @param height The ideal height of the decoded image.
     */
    Provider<Z> decode(T source, int width, int height) throws IOException;

    /**
     * Returns a string identifying this decoder.
     */
    String getId();

}
