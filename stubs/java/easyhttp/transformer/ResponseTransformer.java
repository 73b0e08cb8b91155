package easyhttp.transformer;

import app.network.parse.ApiErrorMapper;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Stand-in for the HTTP library's HandleErrTransformer (RxEasyHttp): turns every error into an
 * ApiException.
 */
public class ResponseTransformer<T> implements ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.onErrorResumeNext(new ApiErrorMapper<T>());
    }
}
