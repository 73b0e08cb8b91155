package com.zaltarix.rxbus.event;

/**
 * file description :登录状态切换
 */
public class LoginStatusEvent extends RxEvent {
    /**
     * 登录
     */
    public static final int LOGIN_TYPE = 1;
    /**
     * 登出
     */
    public static final int LOGOUT_TYPE = -1;
    /**
     * token过期
     */
    public static final int TOKEN_EXPIRE_TYPE = 2;
}
