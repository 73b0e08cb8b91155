/*
 * Account event whose type field pairs with the three request constants below.
 */
package com.zaltarix.rxbus.event;

/**
 * file description :账号相关事件
 */
public class AccountEvent extends RxEvent {
    public int type;
    //请求验证码
    public static final int REQ_VERIFY_CODE_EVENT = 1;
    //请求修改密码时的验证码
    public static final int REQ_FIND_PASSWORD_EVENT = 2;
    //匿名用户注册登录
    public static final int REQ_ANONYMITY_LOGIN_EVENT = 3;
}
