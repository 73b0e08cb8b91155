/*
 * Position of one member on a map: the account, latitude, longitude and icon URL, with toString
 * printing all four for logging.
 */
package com.zaltarix.data;

/**
 * 成员位置信息
 */
public class MemberLocation {
    /**
     * 用户账号
     */
    public String account;
    public double lat;
    public double lon;
    public String iconUrl;

    @Override
    public String toString() {
        return "MemberLocation{" +
                "account='" + account + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
