/*
 * Observable that is also its own Observer, so one node can receive signals and re-emit them.
 * serialized() wraps it at most once, so concurrent signals reach it one at a time.
 */
package app.rx;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class ObservableBase<T> extends Observable<T> implements Observer<T> {
    public final ObservableBase<T> serialized() {
        if (this instanceof SerializedObserver) {
            return this;
        }
        return new SerializedObserver<T>(this);
    }

    public abstract boolean hasObservers();
}
