package app.callback;

import android.content.Context;

import java.lang.ref.WeakReference;

import easyhttp.exception.ApiException;
import io.reactivex.observers.DisposableObserver;

/**
 * An observer of a request that holds its Context weakly and receives every error as an
 * ApiException (RxEasyHttp's BaseSubscriber).
 */
public abstract class ContextSubscriber<T> extends DisposableObserver<T> {
    protected WeakReference<Context> contextRef;

    public ContextSubscriber(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public final void onError(Throwable e) {
        onError(ApiException.handleException(e));
    }

    public abstract void onError(ApiException e);
}
