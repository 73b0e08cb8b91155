/*
 * Specializes DeviceStateManager to Provider-wrapped resources of T.
 */
package image.transform;

import app.provider.Provider;

public interface ResourceEncoder<T> extends DeviceStateManager<Provider<T>> {
}
