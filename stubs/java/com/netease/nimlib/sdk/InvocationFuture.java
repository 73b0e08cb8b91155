package com.netease.nimlib.sdk;

/** Stand-in for NetEase IM's InvocationFuture (see NIMClient): a pending request. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
