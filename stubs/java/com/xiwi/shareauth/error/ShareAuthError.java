package com.xiwi.shareauth.error;

/** Stand-in for the maker's share/auth SDK error enum, written from its callers: the error code a failure reports. */
public enum ShareAuthError {
    OTHER(-1), NOT_INSTALL_CLIENT(-2), AUTH_ERROR(-3);

    private final int code;

    ShareAuthError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
