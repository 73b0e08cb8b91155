/*
 * Re-signs form-encoded requests. It copies every form field except an existing sign and adds the
 * server-aligned timestamp. It then appends a sign digest over a fixed prefix plus all fields
 * joined in key order, and sends the rebuilt body as a POST. Requests whose body is not a FormBody
 * pass through unchanged.
 */
package net.alveto;

import android.text.TextUtils;

import java.io.IOException;
import java.util.TreeMap;

import api.SignUtils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 签名拦截器
 */
public class SignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() instanceof FormBody) {
            FormBody.Builder paramsBuilder = new FormBody.Builder();

            FormBody formBody = (FormBody) request.body();
            TreeMap<String, String> paramsMap = new TreeMap<>();
            int pSize = formBody.size();
            for (int i = 0; i < pSize; i++) {
                String paramKey = formBody.name(i);
                if (!paramKey.equals("sign")) {
                    String paramValue = formBody.value(i);
                    paramsBuilder.add(paramKey, paramValue);
                    // An empty value is signed as "" while the form keeps the value as read.
                    if (TextUtils.isEmpty(paramValue)) {
                        paramValue = "";
                    }
                    paramsMap.put(paramKey, paramValue);
                }
            }

            long currentTime = ServerClock.getInstance().getServerTimeSeconds();
            paramsMap.put("timestamp", String.valueOf(currentTime));
            String signString = "SIGN_SECRET_PLACEHOLDER" + SignUtils.joinParams(paramsMap.entrySet());
            paramsBuilder.add("sign", SignUtils.digest(signString));
            // timestamp is added to the form after sign and carries the same value that was
            // signed.
            paramsBuilder.add("timestamp", String.valueOf(currentTime));

            request = request.newBuilder().post(paramsBuilder.build()).build();
        }

        return chain.proceed(request);
    }
}
