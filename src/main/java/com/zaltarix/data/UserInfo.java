/*
 * Serializable user profile with level, points, body data and running totals (distance, time,
 * runs). When Gson fills it, zone, account and email come from the JSON keys named in their
 * SerializedName annotations, and by default every other field comes from the key that matches its
 * own name.
 */
package com.zaltarix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    /**
     * 用户Id
     */
    public long userId;
    /**
     * 水平
     */
    public int exercise_levels;
    /**
     * 用户头像
     */
    public String avatar;
    /**
     * 背景图片
     */
    public String cover;
    /**
     * 荣耀值
     */
    public int points;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 性别
     */
    public int gender;
    /**
     * 生日
     */
    public String birthday;
    /**
     * 用户身高
     */
    public int height;
    /**
     * 用户体重
     */
    public int weight;
    /**
     * 累计里程
     */
    public double totalDis;
    /**
     * 累计时间
     */
    public long totalTime;
    /**
     * 运行趟数
     */
    public int times;
    /**
     * 骑行水平
     */
    public String ridingLevel;

    @SerializedName("user_mobile_zone")
    public String zone;

    /**
     * The field is called account but is read from the mobile number key, so mobile number and
     * zone together identify the account.
     */
    @SerializedName("user_mobile")
    public String account;

    @SerializedName("user_email")
    public String email;

    /**
     * Shows the profile fields and totals but not zone, account or email.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", exercise_levels=" + exercise_levels +
                ", avatar='" + avatar + '\'' +
                ", cover='" + cover + '\'' +
                ", points=" + points +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", totalDis=" + totalDis +
                ", totalTime=" + totalTime +
                ", times=" + times +
                ", ridingLevel=" + ridingLevel +
                '}';
    }
}
