package easyhttp.request;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

/**
 * Stand-in for the HTTP library's BaseBodyRequest (RxEasyHttp): a request whose params go as a
 * form body in a POST.
 */
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {

    public BaseBodyRequest(String url) {
        super(url);
    }

    @Override
    protected Observable<ResponseBody> build() {
        return apiManager.post(url, params);
    }
}
