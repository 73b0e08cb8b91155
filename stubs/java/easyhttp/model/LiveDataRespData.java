package easyhttp.model;

import easyhttp.exception.ApiException;

/**
 * Stand-in for the HTTP library's LiveDataRespData: a request's outcome as posted to a LiveData.
 */
public class LiveDataRespData<T> {
    public boolean success;
    public T mData;
    public ApiException mException;
}
