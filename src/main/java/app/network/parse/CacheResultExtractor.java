/*
 * Unwraps a CacheResult by returning its data field, so downstream steps see only the value.
 */
package app.network.parse;

import easyhttp.cache.model.CacheResult;

import io.reactivex.functions.Function;

public class CacheResultExtractor<T> implements Function<CacheResult<T>, T> {
    @Override
    public T apply(CacheResult<T> response) throws Exception {
        return response.data;
    }
}
