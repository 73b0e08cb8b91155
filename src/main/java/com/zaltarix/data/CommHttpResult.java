/*
 * Generic reply wrapper with an error code, message, success flag and payload.
 */
package com.zaltarix.data;

/**
 * 通用请求服务器返回
 */

public class CommHttpResult<T> {
    public int errorCode;
    public String errorMsg;
    public boolean success;
    public T data;

}
