package easyhttp.cache;

import java.lang.reflect.Type;

import easyhttp.cache.model.CacheResult;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Stand-in for the HTTP library's RxCache (RxEasyHttp). No request here picks a cache mode, so all
 * run in the library's default mode, NO_CACHE: each result is passed on as not from the cache.
 */
public class RxCache {

    public <T> ObservableTransformer<T, CacheResult<T>> transformer(String cacheKey, Type type) {
        return new ObservableTransformer<T, CacheResult<T>>() {
            @Override
            public ObservableSource<CacheResult<T>> apply(Observable<T> upstream) {
                return upstream.map(new Function<T, CacheResult<T>>() {
                    @Override
                    public CacheResult<T> apply(T t) {
                        return new CacheResult<>(false, t);
                    }
                });
            }
        };
    }
}
