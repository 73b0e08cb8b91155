package com.netease.nimlib.sdk.auth;

/** Stand-in for NetEase IM's LoginInfo (see NIMClient): the account and token issued by the app's server. */
public class LoginInfo {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
