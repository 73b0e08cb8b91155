/*
 * Wraps a body request so its response is parsed, cached and retried before delivery:
 * buildCacheObservable turns the raw stream into parsed results under cacheKey, and the execute
 * methods chain down to executeWithLifecycle, which builds, optionally binds to a lifecycle, and
 * subscribes an ApiCallbackSubscriber. Callers that ask for CacheResult get the cache wrapper
 * itself; all others get only the unwrapped data.
 */
package app.download;

import androidx.lifecycle.Lifecycle;

import com.google.gson.reflect.TypeToken;
import easyhttp.cache.model.CacheResult;
import easyhttp.model.ApiResult;
import easyhttp.request.BaseBodyRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import easyhttp.callback.ApiCallback;
import easyhttp.callback.TypedApiCallback;

import app.network.parse.CacheResultExtractor;
import app.network.parse.JsonApiResultParser;
import app.network.parse.RetryWithDelay;

import easyhttp.lifecycle.LifecycleTransformer;

import app.callback.ApiCallbackSubscriber;

import easyhttp.utils.CacheStrategy;

public class CacheBodyRequest extends BaseBodyRequest<CacheBodyRequest> {
    public CacheBodyRequest(String url) {
        super(url);
    }


    /**
     * Parsing uses the callback's target type, or ResponseBody when no callback type is given;
     * isCacheOnly picks the synchronous cache strategy, otherwise the asynchronous one, and
     * retries use maxRetries with a delay of delayMillis growing by increaseMillis.
     */
    private <T> Observable<CacheResult<T>> buildCacheObservable(Observable observable, TypedApiCallback<? extends ApiResult<T>, T> callback) {
        return observable
                .map(new JsonApiResultParser<>(callback != null ? callback.getType() : new TypeToken<ResponseBody>(){}.getType()))
                .compose(isCacheOnly ? CacheStrategy.syncTransformer() : CacheStrategy.asyncTransformer())
                .compose(rxCache.transformer(cacheKey, callback.getCallback().getRawType()))
                .retryWhen(new RetryWithDelay(maxRetries, delayMillis, increaseMillis));
    }


    public <T> Disposable execute(ApiCallback<T> callback) {
        // The empty braces create an anonymous subclass, so the generic arguments are recorded in
        // its class file and can be read by reflection.
        TypedApiCallback<ApiResult<T>, T> typedApiCallback = new TypedApiCallback<ApiResult<T>, T>(callback) {
        };
        return executeWithType(typedApiCallback);
    }


    public <T> Disposable executeWithType(TypedApiCallback<? extends ApiResult<T>, T> callback) {
        return executeWithLifecycle(callback, null);
    }


    public <T> Disposable executeWithLifecycle(TypedApiCallback<? extends ApiResult<T>, T> callback, LifecycleTransformer<Lifecycle.Event> lifecycleTransformer) {
        // prepare() returns the base request type, so the cast is needed to reach the private
        // builder on this same instance.
        Observable observable = ((CacheBodyRequest) prepare()).buildCacheObservable(build(), callback);
        if (lifecycleTransformer != null) {
            observable = observable.compose(lifecycleTransformer.bindToLifecycle());
        }
        Type type = callback.getCallback().getType();
        // Only when the callback asks for CacheResult itself is the wrapper passed through; any
        // other type is unwrapped by CacheResultExtractor first.
        if (CacheResult.class != type) {
            return (Disposable) observable
                    .compose(new ObservableTransformer<CacheResult<T>, T>() {
                        @Override
                        public ObservableSource<T> apply(Observable<CacheResult<T>> upstream) {
                            return upstream.map(new CacheResultExtractor<>());
                        }
                    })
                    .subscribeWith(new ApiCallbackSubscriber<>(context, callback.getCallback()));
        }
        return (Disposable) observable
                .subscribeWith(new ApiCallbackSubscriber<>(context, callback.getCallback()));
    }
}
