package app.rx;

import io.reactivex.k_2;
import io.reactivex.r_2;

public abstract class ObservableBase<T> extends k_2<T> implements r_2<T> {
    /**
     * Returns this when already serialized, so wrapping twice never nests.
     */
    public final ObservableBase<T> serialized() {
        if (this instanceof SerializedObserver) {
            return this;
        }
        return new SerializedObserver<T>(this);
    }

    public abstract boolean hasObservers();
}
