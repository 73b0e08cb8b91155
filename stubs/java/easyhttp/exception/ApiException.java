package easyhttp.exception;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import easyhttp.model.ApiResult;
import retrofit2.HttpException;

/**
 * Stand-in for the HTTP library the app was built on (a fork of the open-source RxEasyHttp, which
 * can't be had): its ApiException, the error every request callback receives.
 */
public class ApiException extends Exception {
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int TIMEOUT_ERROR = 1005;

    private final int code;

    public ApiException(Throwable throwable, int code) {
        super(throwable.getMessage(), throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static boolean isOk(ApiResult apiResult) {
        return apiResult != null && apiResult.isOk();
    }

    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        } else if (e instanceof ServerException) {
            return new ApiException(e, ((ServerException) e).getErrCode());
        } else if (e instanceof HttpException) {
            return new ApiException(e, ((HttpException) e).code());
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            return new ApiException(e, PARSE_ERROR);
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return new ApiException(e, NETWORK_ERROR);
        } else if (e instanceof SocketTimeoutException) {
            return new ApiException(e, TIMEOUT_ERROR);
        }
        // In RxEasyHttp, SSL failures, cast errors and null pointers each get a code of their own;
        // in this stub all of them end up as UNKNOWN.
        return new ApiException(e, UNKNOWN);
    }
}
