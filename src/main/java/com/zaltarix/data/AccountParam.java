/*
 * Holds the parameters of account requests such as login, registration and verification codes.
 * Most strings start as empty strings, while ticket and randomStr start as null.
 */
package com.zaltarix.data;

/**
 * 用户信息授权参数
 */

public class AccountParam {

    /**
     * Code for the type field; the constants are not checked against it here.
     */
    public static final int VERIFY_CODE_REGISTER_TYPE = 1;

    public static final int VERIFY_CODE_FIND_PWD_TYPE = 2;

    public String account = "";
    public String zone = "";
    public String password = "";
    public int loginType;
    public String version = "";
    public String language = "";
    public String region = "";
    public String mobileKey = "";
    public String verifyCode = "";//验证码字段
    public String uuid = "";
    public String nick = ""; //昵称

    /**
     * Unlike the fields above, these default to null and are set by no constructor.
     */
    public String ticket;
    public String randomStr;

    public int type;//验证码的类型，注册=1，找回密码=2

    /**
     * Sets nine fields; mobileKey and verifyCode stay "", type stays 0, and ticket and randomStr
     * stay null.
     */
    public AccountParam(String account, String zone, String password,
                        String uuid, String nick, int loginType,
                        String version, String language, String region) {
        this.account = account;
        this.zone = zone;
        this.password = password;
        this.uuid = uuid;
        this.nick = nick;
        this.loginType = loginType;
        this.version = version;
        this.language = language;
        this.region = region;
    }

    public AccountParam() {

    }

    @Override
    public String toString() {
        // The output leaves out randomStr and wraps the int type in quotes.
        return "AccountParam{" +
                "account='" + account + '\'' +
                ", zone='" + zone + '\'' +
                ", password='" + password + '\'' +
                ", loginType=" + loginType +
                ", version='" + version + '\'' +
                ", language='" + language + '\'' +
                ", region='" + region + '\'' +
                ", mobileKey='" + mobileKey + '\'' +
                ", verifyCode='" + verifyCode + '\'' +
                ", uuid='" + uuid + '\'' +
                ", nick='" + nick + '\'' +
                ", type='" + type + '\'' +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}
