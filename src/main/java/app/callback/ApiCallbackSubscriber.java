/*
 * Adapts a ContextSubscriber's lifecycle onto an ApiCallback, forwarding start, each value, errors
 * and completion to the delegate, with onNext mapped to onSuccess. The delegate is dropped after
 * onError or onComplete, so any later event reaches nothing. A delegate that is a
 * CancellableRequest receives a reference to this subscriber at construction.
 */
package app.callback;

import android.content.Context;

import easyhttp.exception.ApiException;

import easyhttp.callback.ApiCallback;
import app.api.CancellableRequest;

public class ApiCallbackSubscriber<T> extends ContextSubscriber<T> {
    public ApiCallback<T> delegate;

    public ApiCallbackSubscriber(Context context, ApiCallback<T> delegate) {
        super(context);
        this.delegate = delegate;
        // hand cancellable callbacks a reference to this subscriber
        if (delegate instanceof CancellableRequest) {
            ((CancellableRequest)delegate).setSubscriber(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.delegate != null) {
            this.delegate.onStart();
        }

    }

    @Override
    public void onError(ApiException exception) {
        if (this.delegate != null) {
            this.delegate.onError(exception);
        }

        // Clearing the delegate here makes the null checks silently ignore anything arriving after
        // a terminal event.
        this.delegate = null;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (this.delegate != null) {
            this.delegate.onComplete();
        }

        this.delegate = null;
    }

    @Override
    public void onNext(T value) {
        super.onNext(value);
        if (this.delegate != null) {
            this.delegate.onSuccess(value);
        }

    }
}
