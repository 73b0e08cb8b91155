package easyhttp.cache.model;

/**
 * Stand-in for the HTTP library's CacheResult (RxEasyHttp): a result and whether it came from the
 * cache.
 */
public class CacheResult<T> {
    public boolean isFromCache;
    public T data;

    public CacheResult(boolean isFromCache, T data) {
        this.isFromCache = isFromCache;
        this.data = data;
    }
}
