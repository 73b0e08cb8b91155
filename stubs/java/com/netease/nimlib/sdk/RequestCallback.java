package com.netease.nimlib.sdk;

/** Stand-in for NetEase IM's RequestCallback (see NIMClient): the answer to one request, on the main thread. */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
