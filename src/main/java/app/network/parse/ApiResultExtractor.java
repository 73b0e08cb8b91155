/*
 * Unwraps an ApiResult to its data, but throws a ServerException carrying the result's code and
 * message when ApiException.isOk rejects it.
 */
package app.network.parse;

import easyhttp.exception.ApiException;
import easyhttp.exception.ServerException;
import easyhttp.model.ApiResult;

import io.reactivex.functions.Function;

public class ApiResultExtractor<T> implements Function<ApiResult<T>, T> {
    @Override
    public T apply(ApiResult<T> result) throws Exception {
        if (!ApiException.isOk(result)) throw new ServerException(result.getCode(), result.getMsg());
        return result.getInfo();
    }
}
