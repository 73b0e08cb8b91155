package com.netease.nimlib.sdk;

/** Stand-in for NetEase IM's StatusCode (see NIMClient): the login state. */
public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, KICKOUT;

    /** True when the client was put out and will not log in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT;
    }
}
