package easyhttp.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import easyhttp.exception.ApiException;
import okhttp3.ResponseBody;

/**
 * Stand-in for the HTTP library's request callback (RxEasyHttp CallBack): its type argument, read
 * from the subclass at runtime, is the type the response data is parsed into.
 */
public abstract class ApiCallback<T> {

    public abstract void onStart();

    public abstract void onComplete();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);

    /** The type argument T as the subclass gives it; ResponseBody when none is given. */
    public Type getType() {
        for (Class<?> cls = getClass(); cls != null; cls = cls.getSuperclass()) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }
        return ResponseBody.class;
    }

    /** The raw class of T. */
    public Type getRawType() {
        Type type = getType();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
    }
}
