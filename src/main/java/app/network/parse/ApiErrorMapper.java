/*
 * Turns any upstream error into an observable that fails with whatever
 * ApiException.handleException returns for that error.
 */
package app.network.parse;

import easyhttp.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ApiErrorMapper<T> implements Function<Throwable, Observable<T>> {
    @Override
    public Observable<T> apply(Throwable throwable) throws Exception {
        return Observable.error(ApiException.handleException(throwable));
    }
}
