/*
 * Holds the user profile and session values that a login reply carries: ids, mobile and email,
 * birth, height and weight, the token strings, and five act_ values. It is a plain mutable bean:
 * each getter and setter returns or stores the value unchanged, and the class is Serializable.
 * Strings stay null and numbers stay zero until they are set. Three long timestamps are set
 * through int setters, which limits the range those setters can store.
 */
package com.zaltarix.http.user.model;

import java.io.Serializable;

public class LoginResult implements Serializable {
    private int user_id;
    private String user_name;
    private String user_mobile;
    private String user_email;
    /**
     * last_logintime, reg_time and datetime are longs, but their setters take int, so a value set
     * through a setter lies in -2147483648..2147483647. For example, setReg_time(2147483647)
     * stores 2147483647L, and passing a long needs a cast, which truncates it.
     */
    private long last_logintime;
    private long reg_time;
    private String user_mobile_zone;
    /**
     * birth, height and weight are kept as Strings, so any numeric use needs the caller to parse
     * them first.
     */
    private String birth;
    private String height;
    private String weight;
    private String nick;
    /**
     * gender is a plain int with no range check; it reads 0 until set.
     */
    private int gender;
    private String avatar;
    private long datetime;
    /**
     * token and imtoken are separate strings, each with its own getter and setter.
     */
    private String token;
    private String imtoken;
    private String accid;

    /**
     * The five act_ values are stored as Strings, so summing or comparing them needs parsing
     * first.
     */
    private String act_max_drop;
    private String act_total_count;
    private String act_total_distance;
    private String act_total_nums;
    private String act_total_time;

    public String getAccid() {
        return accid;
    }

    public String getAct_max_drop() {
        return act_max_drop;
    }

    public String getAct_total_count() {
        return act_total_count;
    }

    public String getAct_total_distance() {
        return act_total_distance;
    }

    public String getAct_total_nums() {
        return act_total_nums;
    }

    public String getAct_total_time() {
        return act_total_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirth() {
        return birth;
    }

    public long getDatetime() {
        return datetime;
    }

    public int getGender() {
        return gender;
    }

    public String getHeight() {
        return height;
    }

    public String getImtoken() {
        return imtoken;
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

    public String getToken() {
        return token;
    }

    public String getUser_email() {
        return user_email;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public String getUser_mobile_zone() {
        return user_mobile_zone;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getWeight() {
        return weight;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setAct_max_drop(String act_max_drop) {
        this.act_max_drop = act_max_drop;
    }

    public void setAct_total_count(String act_total_count) {
        this.act_total_count = act_total_count;
    }

    public void setAct_total_distance(String act_total_distance) {
        this.act_total_distance = act_total_distance;
    }

    public void setAct_total_nums(String act_total_nums) {
        this.act_total_nums = act_total_nums;
    }

    public void setAct_total_time(String act_total_time) {
        this.act_total_time = act_total_time;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * The int argument widens to long, so setDatetime(1500) stores 1500L and getDatetime returns
     * it as a long.
     */
    public void setDatetime(int datetime) {
        this.datetime = datetime;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setImtoken(String imtoken) {
        this.imtoken = imtoken;
    }

    /**
     * Same int-to-long widening as setDatetime, with the same int range.
     */
    public void setLast_logintime(int last_logintime) {
        this.last_logintime = last_logintime;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Same int-to-long widening as setDatetime.
     */
    public void setReg_time(int reg_time) {
        this.reg_time = reg_time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public void setUser_mobile_zone(String user_mobile_zone) {
        this.user_mobile_zone = user_mobile_zone;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Lists all 22 fields in declaration order. String fields are single-quoted, so a null
        // shows as 'null', which looks the same as the text null; int and long fields print bare.
        return "LoginResult{" +
                "user_id=" + user_id +
                ", user_name='" + user_name + '\'' +
                ", user_mobile='" + user_mobile + '\'' +
                ", user_email='" + user_email + '\'' +
                ", last_logintime=" + last_logintime +
                ", reg_time=" + reg_time +
                ", user_mobile_zone='" + user_mobile_zone + '\'' +
                ", birth='" + birth + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", nick='" + nick + '\'' +
                ", gender=" + gender +
                ", avatar='" + avatar + '\'' +
                ", datetime=" + datetime +
                ", token='" + token + '\'' +
                ", imtoken='" + imtoken + '\'' +
                ", accid='" + accid + '\'' +
                ", act_max_drop='" + act_max_drop + '\'' +
                ", act_total_count='" + act_total_count + '\'' +
                ", act_total_distance='" + act_total_distance + '\'' +
                ", act_total_nums='" + act_total_nums + '\'' +
                ", act_total_time='" + act_total_time + '\'' +
                '}';
    }
}
