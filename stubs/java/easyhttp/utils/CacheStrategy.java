package easyhttp.utils;

import app.network.parse.ApiErrorMapper;
import app.network.parse.ApiResultExtractor;
import easyhttp.model.ApiResult;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the HTTP library's RxUtil (RxEasyHttp _main / _io_main): unwraps an ApiResult into
 * its data, a failed one into an ApiException; the async form also runs the request on the io
 * scheduler and delivers on the main thread.
 */
public final class CacheStrategy {
    private CacheStrategy() {
    }

    public static <T> ObservableTransformer<ApiResult<T>, T> syncTransformer() {
        return new ObservableTransformer<ApiResult<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ApiResult<T>> upstream) {
                return upstream.map(new ApiResultExtractor<T>()).onErrorResumeNext(new ApiErrorMapper<T>());
            }
        };
    }

    public static <T> ObservableTransformer<ApiResult<T>, T> asyncTransformer() {
        return new ObservableTransformer<ApiResult<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<ApiResult<T>> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new ApiResultExtractor<T>())
                        .onErrorResumeNext(new ApiErrorMapper<T>());
            }
        };
    }
}
