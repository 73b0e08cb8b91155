/*
 * Holds uuid, nick, zone and an int type code for one login method.
 */
package com.zaltarix.data;

/**
 * 登录方式信息
 */
public class LoginTypeBean {

    public String uuid;
    public String nick;
    public String zone;
    public int type;

}
