package easyhttp.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the HTTP library's BaseDynamicInterceptor (RxEasyHttp): collects a request's params
 * (the query of a GET, the form fields of a form POST) in key order, lets {@link #dynamic} change
 * them, and sends the request with the result.
 */
public abstract class BaseDynamicInterceptor<R extends BaseDynamicInterceptor> implements Interceptor {
    private HttpUrl httpUrl;

    public HttpUrl getHttpUrl() {
        return httpUrl;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        httpUrl = request.url();
        if ("GET".equals(request.method())) {
            TreeMap<String, String> params = new TreeMap<>();
            for (String name : httpUrl.queryParameterNames()) {
                params.put(name, httpUrl.queryParameter(name));
            }
            HttpUrl.Builder builder = httpUrl.newBuilder().query(null);
            for (Map.Entry<String, String> entry : dynamic(params).entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            request = request.newBuilder().url(builder.build()).build();
        } else if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            TreeMap<String, String> params = new TreeMap<>();
            for (int i = 0; i < body.size(); i++) {
                params.put(body.name(i), body.value(i));
            }
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : dynamic(params).entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            request = request.newBuilder().method(request.method(), builder.build()).build();
        }
        return chain.proceed(request);
    }

    /**
     * RxEasyHttp's interceptor also has sign, timeStamp and accessToken switches that return R,
     * and this stub leaves them out, so only dynamic can change the params.
     */
    public abstract TreeMap<String, String> dynamic(TreeMap<String, String> params);
}
