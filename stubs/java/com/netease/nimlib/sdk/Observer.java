package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Stand-in for NetEase IM's Observer (see NIMClient): an event listener. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
