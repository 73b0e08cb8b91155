package callback;

import easyhttp.callback.ApiCallback;

/**
 * A request callback that needs only the result or the error (RxEasyHttp's SimpleCallBack).
 */
public abstract class ApiCallback2<T> extends ApiCallback<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {
    }
}
