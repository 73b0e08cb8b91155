/*
 * Serializable holder for a captcha verification result: app id, ticket, random string and an int
 * return code ret, with all public fields printed by toString.
 */
package com.zaltarix.data;

import java.io.Serializable;

/**
 * 验证码返回实体类
 */
public class SmsCaptchaResult implements Serializable {

    public String appid;
    public String ticket;
    public String randstr;
    public int ret;

    @Override
    public String toString() {
        return "SmsCaptchaResult{" +
                "appid='" + appid + '\'' +
                ", ticket='" + ticket + '\'' +
                ", randstr='" + randstr + '\'' +
                ", ret=" + ret +
                '}';
    }
}
