package app.network.parse;

import com.livallriding.net.http.exception.ApiException;
import com.livallriding.net.http.exception.ServerException;
import com.livallriding.net.http.model.ApiResult;

import io.reactivex.functions.Function;

public class ApiResultExtractor<T> implements Function<ApiResult<T>, T> {
    @Override
    public T apply(ApiResult<T> result) throws Exception {
        // A result that is not OK becomes a ServerException carrying the server's code and
        // message, so the stream errors instead of emitting.
        if (!ApiException.isOk(result)) throw new ServerException(result.getCode(), result.getMsg());
        return result.getInfo();
    }
}
