/*
 * Keeps one request's URL, params and the HttpClient singleton's retry settings; prepare() must
 * run before build(), since it creates the ApiService that BaseBodyRequest.build() posts through.
 */
package easyhttp.request;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import easyhttp.api.ApiService;
import easyhttp.cache.RxCache;
import http.HttpClient;
import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Stand-in for the HTTP library's BaseRequest (RxEasyHttp): a request to one URL with its params,
 * taking the retry settings and the client from {@link HttpClient}.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {
    protected String url;
    protected Context context;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected int maxRetries;
    protected long delayMillis;
    protected long increaseMillis;
    protected boolean isCacheOnly;
    protected String cacheKey;
    protected RxCache rxCache;
    protected ApiService apiManager;

    public BaseRequest(String url) {
        this.url = url;
        this.cacheKey = url;
        HttpClient client = HttpClient.getInstance();
        context = HttpClient.getContext();
        maxRetries = client.getRetryCount();
        delayMillis = client.getRetryDelay();
        increaseMillis = client.getRetryIncreaseDelay();
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> map) {
        params.putAll(map);
        return (R) this;
    }

    public R param(String key, String value) {
        return params(key, value);
    }

    protected R prepare() {
        HttpClient client = HttpClient.getInstance();
        apiManager = client.getRetrofit().create(ApiService.class);
        rxCache = client.getRxCache();
        return (R) this;
    }

    protected abstract Observable<ResponseBody> build();
}
