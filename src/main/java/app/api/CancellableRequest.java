package app.api;

import io.reactivex.disposables.Disposable;

/**
 * A callback that can cancel its request: it is handed the subscription the request runs in.
 */
public interface CancellableRequest {
    void setSubscriber(Disposable subscriber);
}
