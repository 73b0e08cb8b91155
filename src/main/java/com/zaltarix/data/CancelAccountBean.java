/*
 * Holds the authorize value of an account-cancel reply.
 */
package com.zaltarix.data;

/**
 * 注销账号授权data
 */

public class CancelAccountBean {
    public String authorize;
}
