/*
 * Holds one shared client configured through chained setters and turns URLs into request objects.
 * Settings that touch the OkHttp builder or the base URL drop the cached Retrofit, and getRetrofit
 * rebuilds it on next use, so changes made after the first request still reach later ones. Retry
 * and cache values are only stored and read back. init has to run before getContext returns
 * anything, and it resets the shared client to defaults.
 */
package http;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.download.CacheBodyRequest;
import app.download.DownloadRequest;
import easyhttp.cache.RxCache;
import io.reactivex.Observable;
import net.alveto.ParamSigner;
import net.alveto.ResponseLogInterceptor;
import net.talvora.Serializer;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The app-wide HTTP client (in the manner of RxEasyHttp's EasyHttp): configured once at startup,
 * then hands out GET, POST and download requests that run on OkHttp through Retrofit.
 */
public final class HttpClient {
    private static Application context;
    /**
     * volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile HttpClient instance;

    private final OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
    private final RxCache rxCache = new RxCache();
    private String baseUrl;
    private int retryCount = 3;
    private int retryDelay = 500;
    private int retryIncreaseDelay = 0;
    private int memoryCacheSize;
    private Serializer cacheSerializer;
    private long cacheMaxSize;
    private int cacheVersion;
    private String logTag;
    private boolean debug;
    private Retrofit retrofit;

    private HttpClient() {
    }

    /** Starts a fresh client for the application (a test's new application gets one too). */
    public static void init(Application app) {
        context = app;
        // Clearing the instance makes the next getInstance build one with default settings,
        // dropping anything configured before.
        instance = null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Created lazily; the class lock is taken only while the instance is still null.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public static CacheBodyRequest get(String url) {
        // Overrides build so this request goes through apiManager.get with its params; post keeps
        // the request's own build.
        return new CacheBodyRequest(url) {
            @Override
            protected Observable<ResponseBody> build() {
                return apiManager.get(url, params);
            }
        };
    }

    public static CacheBodyRequest post(String url) {
        return new CacheBodyRequest(url);
    }

    /**
     * Another name for post, giving the same kind of request object.
     */
    public static CacheBodyRequest request(String url) {
        return post(url);
    }

    public static DownloadRequest download(String url) {
        return new DownloadRequest(url);
    }

    public HttpClient debug(String tag, boolean isPrintException) {
        this.logTag = tag;
        this.debug = isPrintException;
        return this;
    }

    public HttpClient setRequestTimeout(long millis) {
        okHttpBuilder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        // Each OkHttp setting drops the built Retrofit, whose client was made from the old builder
        // state.
        retrofit = null;
        return this;
    }

    public HttpClient setReadTimeout(long millis) {
        okHttpBuilder.readTimeout(millis, TimeUnit.MILLISECONDS);
        retrofit = null;
        return this;
    }

    public HttpClient setWriteTimeout(long millis) {
        okHttpBuilder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        retrofit = null;
        return this;
    }

    public HttpClient setRetryCount(int retryCount) {
        // Only stored; unlike the timeouts it leaves the built Retrofit in place.
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpClient setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
        return this;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public int getRetryIncreaseDelay() {
        return retryIncreaseDelay;
    }

    public HttpClient setMemoryCacheSize(int memoryCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
        return this;
    }

    public HttpClient setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        retrofit = null;
        return this;
    }

    public HttpClient setCacheSerializer(Serializer serializer) {
        this.cacheSerializer = serializer;
        return this;
    }

    public HttpClient setCacheMaxSize(long maxSize) {
        this.cacheMaxSize = maxSize;
        return this;
    }

    public HttpClient setCacheVersion(int cacheVersion) {
        this.cacheVersion = cacheVersion;
        return this;
    }

    public HttpClient addInterceptor(Interceptor interceptor) {
        okHttpBuilder.addInterceptor(interceptor);
        retrofit = null;
        return this;
    }

    /** The signer rewrites each request's params, so it goes in as an interceptor. */
    public HttpClient addParamSigner(ParamSigner signer) {
        return addInterceptor(signer);
    }

    /**
     * The domestic and overseas servers differ only in their host, which the base-URL setting
     * (ApiHost) already gives, so there is nothing more to apply here.
     */
    public void applyDomesticSettings() {
    }

    public RxCache getRxCache() {
        return rxCache;
    }

    /** Built on first use from the settings so far, with the expired-token watcher last. */
    public synchronized Retrofit getRetrofit() {
        // The method lock makes callers racing on a null field share one build.
        if (retrofit == null) {
            // Building a copy keeps the log interceptor out of the shared builder, so each rebuild
            // adds it once instead of stacking copies; it runs after every interceptor added so
            // far.
            OkHttpClient.Builder builder = okHttpBuilder.build().newBuilder();
            builder.addInterceptor(new ResponseLogInterceptor());
            // With no base URL set, ApiHost's is read at build time; setting one later drops this
            // instance.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl != null ? baseUrl : api.ApiHost.getBaseUrl())
                    .client(builder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
