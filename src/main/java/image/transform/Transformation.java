package image.transform;

import app.provider.Provider;

/**
 * An interface for transforming resources.
 */
public interface Transformation<T> {

    /**
     * Returns a transformed resource.
     *
     * @param resource The resource to transform.
     * @param width the ideal width of the transformed resource.
     * @param height The ideal height of the transformed resource.
     */
    Provider<T> transform(Provider<T> resource, int width, int height);

    /**
     * Returns a string uniquely identifying this transformation.
     */
    String getId();
}
