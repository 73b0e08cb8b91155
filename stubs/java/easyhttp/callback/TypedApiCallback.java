package easyhttp.callback;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import easyhttp.cache.model.CacheResult;

/**
 * Stand-in for the HTTP library's CallBackProxy (RxEasyHttp): wraps a callback and gives the full
 * response type, the envelope R (an ApiResult) around the callback's data type T. Made as an
 * anonymous subclass so that R stays readable at runtime.
 */
public abstract class TypedApiCallback<R, T> {
    private final ApiCallback<T> callback;

    public TypedApiCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    public ApiCallback<T> getCallback() {
        return callback;
    }

    public Type getType() {
        Type dataType = callback.getType();
        // A callback asking for CacheResult<X> gets X parsed, then wrapped.
        if (dataType instanceof ParameterizedType
                && ((ParameterizedType) dataType).getRawType() == CacheResult.class) {
            dataType = ((ParameterizedType) dataType).getActualTypeArguments()[0];
        }
        Type envelope = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (envelope instanceof ParameterizedType) {
            envelope = ((ParameterizedType) envelope).getRawType();
        }
        return TypeToken.getParameterized(envelope, dataType).getType();
    }
}
