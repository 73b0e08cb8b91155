/*
 * Inspects each response passing through and always returns it as received. It records the
 * server's Date header into ServerClock, and for a plain-text JSON body it reads the API code and
 * posts a login status event for codes 103 and 104. intercept runs the request first, then skips
 * responses with no body or with a non-identity Content-Encoding. It reads the body from a copy so
 * the caller still gets the full body, and parse failures are only logged.
 */
package net.alveto;

import android.text.TextUtils;

import app.util3.JsonUtils;
import app.util3.TagLogger;

import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.LoginStatusEvent;
import com.zaltarix.rxbus.event.RxEvent;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import response.ApiResponse;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 网络请求响应拦截器，响应码为103或104时发送登录状态事件
 */
public class ResponseLogInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private TagLogger logger = new TagLogger("HttpResponseInterceptor");


    /**
     * Also updates ServerClock, and only for responses that have a body; a missing or unparsable
     * Date header is caught and the offset is left as it was.
     */
    private boolean isEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        String serverTime = headers.get("Date");
        try {
            long time = Date.parse(serverTime);
            ServerClock.getInstance().setServerTime(time);
        } catch (Exception e) {
            e.printStackTrace();
            logger.errorIfDebug("result ==>" + e.getMessage());
        }
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }


    /**
     * 检查缓冲区开头的内容是否为可读文本
     */
    private static boolean isPrintable(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Looks at no more than the first 64 bytes and 16 code points, and a 10-byte body is
            // copied whole. A non-whitespace control character marks the body as binary. A code
            // point cut off at the end of the copy makes readUtf8CodePoint throw EOFException,
            // which also counts as binary.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }


    // 通知登录状态变化
    private void postLoginStatus() {
        // Both 103 and 104 post the same LoginStatusEvent with code 2.
        RxEvent event = new LoginStatusEvent();
        event.code = 2;
        RxBus.get().postObj(event);
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Try the request.
        Response response = chain.proceed(request);

        // contentLength() is -1 when the length is unknown, so only an explicit zero length skips
        // the parsing below.
        long contentLength = 0;
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            contentLength = responseBody.contentLength();
        }

        if (!HttpHeaders.hasBody(response)) {
            logger.errorIfDebug("result ==no body");
        } else if (isEncoded(response.headers())) {
            logger.errorIfDebug("result ==encoded body omitted");
        } else {
            if (responseBody != null) {
                BufferedSource source = responseBody.source();
                // Pulls the whole body into the source's buffer; reading from a clone leaves those
                // bytes for the caller.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    // Falls back to UTF-8 when the content type names no charset.
                    charset = contentType.charset(UTF8);
                }

                logger.errorIfDebug("result ==" + isPrintable(buffer));
                if (!isPrintable(buffer)) {
                    return response;
                }

                if (contentLength != 0) {
                    String result = null;
                    if (charset != null) {
                        Buffer cloneBuffer = buffer.clone();
                        result = cloneBuffer.readString(charset);
                    }
                    // Only text that starts with { and ends with } is parsed as an ApiResponse.
                    if (!TextUtils.isEmpty(result) && result.startsWith("{") && result.endsWith("}")) {
                        try {
                            ApiResponse baseResponse = JsonUtils.fromJson2(result, ApiResponse.class);
                            int code = baseResponse.getCode();
                            logger.errorIfDebug("result =code=" + code);
                            if (104 == code) {
                                postLoginStatus();
                            } else if (code == 103) {
                                postLoginStatus();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return response;
    }
}
