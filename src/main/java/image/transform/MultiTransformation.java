/*
 * Chains transformations in order, feeding each one the previous result. Intermediate providers
 * are released with execute() once a later step replaces them. The id is the concatenation of each
 * member's id, built once and cached.
 */
package image.transform;

import app.provider.Provider;

import java.util.Arrays;
import java.util.Collection;

/**
 * A Transformation that applies multiple Transformations by nesting the subsequent Transformations
 * on the result of the preceding Transformations.
 */
public class MultiTransformation<T> implements Transformation<T> {
    private final Collection<? extends Transformation<T>> transformations;
    private String cachedId;

    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformationList) {
        // An empty argument list is rejected, so transform always runs at least one step.
        if (transformationList.length < 1) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
        transformations = Arrays.asList(transformationList);
    }

    @Override
    public Provider<T> transform(Provider<T> resource, int width,
                                 int height) {
        Provider<T> previous = resource;
        for (Transformation<T> transformation : transformations) {
            Provider<T> transformed = transformation.transform(previous, width, height);
            // Release intermediate results that are neither the input nor the new result
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.execute();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public String getId() {
        // Built on first call and reused, since the list is fixed after construction; ids "a" and
        // "b" give "ab".
        if (cachedId == null) {
            StringBuilder sb = new StringBuilder();
            for (Transformation<T> transformation : transformations) {
                sb.append(transformation.getId());
            }
            cachedId = sb.toString();
        }
        return cachedId;
    }
}
