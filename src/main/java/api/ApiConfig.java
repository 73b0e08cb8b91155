package api;

import java.io.IOException;

import net.alveto.ResponseLogInterceptor;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit set-up the REST interfaces are made from: the server's base URL, Gson bodies, RxJava
 * calls, and the expired-token watcher on every response.
 */
public class ApiConfig {
    private final Retrofit retrofit;

    public ApiConfig(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ResponseLogInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Sends each request to the given base URL's scheme, host and port.
     */
    public static class BaseUrlInterceptor implements Interceptor {
        private final HttpUrl baseUrl;

        public BaseUrlInterceptor(String baseUrl) {
            this.baseUrl = HttpUrl.get(baseUrl);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
