package com.xiwi.shareauth;

/**
 * Stand-in for the maker's share/auth SDK enum, written from its callers: the platforms, each with one code
 * (the third-party login type sent to the server, the SHARE_TYPE extra and CountryUtils' app check).
 */
public enum ShareAuthPlatformType {
    QQ(4), Wechat(5), Sina(6), Facebook(7), Twitter(8), WechatCircle(9), Qzone(10);

    private final int code;

    ShareAuthPlatformType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return code;
    }

    public int getShareType() {
        return code;
    }
}
