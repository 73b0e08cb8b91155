package easyhttp.lifecycle;

import io.reactivex.ObservableTransformer;

/**
 * Stand-in for the lifecycle binding the HTTP library takes (RxLifecycle's LifecycleProvider<E>):
 * a transformer that ends a stream at the owner's lifecycle event.
 */
public interface LifecycleTransformer<E> {
    <T> ObservableTransformer<T, T> bindToLifecycle();
}
