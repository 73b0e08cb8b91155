/*
 * Serializable profile of a user. It holds an int id, the last login, registration and update
 * times as longs, the birth date, height and weight as strings, a nickname, an int gender and an
 * avatar address. Accessors read and write single fields without checks or conversion, so the
 * string formats are whatever the caller stored.
 */
package com.zaltarix.data;

import java.io.Serializable;

/**
 * 用户信息bean
 */
public class UserData implements Serializable {
    /**
     * 用户ID
     */
    private int user_id;
    /**
     * 上次登录时间
     */
    private long last_logintime;
    /**
     * 注册时间
     */
    private long reg_time;
    /**
     * 出生日期
     */
    private String birth;
    /**
     * 身高
     */
    private String height;
    /**
     * 体重
     */
    private String weight;
    /**
     * 昵称
     */
    private String nick;
    /**
     * 性别
     */
    private int gender;
    /**
     * 头像地址
     */
    private String avatar;
    /**
     * 更新数据的时间
     */
    private long datetime;

    /**
     * All fields start at Java defaults: 0 for the id, gender and the three times, and null for
     * the strings.
     */
    public UserData() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirth() {
        return birth;
    }

    /**
     * Update time of the data as a long, the same type as the login and registration times.
     */
    public long getDatetime() {
        return datetime;
    }

    /**
     * Gender is a bare int; this class defines no constants for its values.
     */
    public int getGender() {
        return gender;
    }

    /**
     * Height stays a string here, while UserInfo keeps height as an int, so moving a value between
     * the two needs parsing.
     */
    public String getHeight() {
        return height;
    }

    public long getLast_logintime() {
        return last_logintime;
    }

    public String getNick() {
        return nick;
    }

    public long getReg_time() {
        return reg_time;
    }

    /**
     * An int id, while UserInfo.userId is a long.
     */
    public int getUser_id() {
        return user_id;
    }

    /**
     * Weight is a string as well, so it needs parsing before any arithmetic, like height.
     */
    public String getWeight() {
        return weight;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Stores the string unchanged; no unit or number format is enforced.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public void setLast_logintime(long last_logintime) {
        this.last_logintime = last_logintime;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setReg_time(long reg_time) {
        this.reg_time = reg_time;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Lists all ten fields, with strings quoted and numbers bare, so a missing nick prints as
     * nick='null'.
     */
    @Override
    public String toString() {
        return "UserData{" +
                "user_id=" + user_id +
                ", last_logintime=" + last_logintime +
                ", reg_time=" + reg_time +
                ", birth='" + birth + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", nick='" + nick + '\'' +
                ", gender=" + gender +
                ", avatar='" + avatar + '\'' +
                ", datetime=" + datetime +
                '}';
    }
}
