/*
 * Holds one current-weather result for a city: air quality (pm25, aqi), city and country, day and
 * night condition text with codes, high and low temperatures, humidity, and the current
 * temperature, text and code. Every value is a string, including numbers such as temperatures and
 * humidity, so parsing and units are left to the callers. Each getter and setter reads or writes
 * one field with no conversion.
 */
package com.zaltarix.data;

/**
 * 实时天气数据
 */
public class WeatherData {

    /**
     * 空气质量-污染值
     */
    private String pm25;
    /**
     * 空气质量
     */
    private String aqi;
    /**
     * 所搜索的城市名
     */
    private String city;
    /**
     * 该城市的国家
     */
    private String cnty;
    /**
     * 白天天气文字
     */
    private String txt_d;
    /**
     * 白天天气代码
     */
    private String code_d;
    /**
     * 晚间天气文字
     */
    private String txt_n;
    /**
     * 晚间天气代码
     */
    private String code_n;
    /**
     * 最高温度
     */
    private String max;
    /**
     * 最低温度
     */
    private String min;
    /**
     * 当前湿度
     */
    private String hum;
    /**
     * 当前湿度/湿度 百分比
     */
    private String now_hum;
    /**
     * 当前温度
     */
    private String now_tmp;
    /**
     * 当前天气文字
     */
    private String now_txt;
    /**
     * 当前天气代码
     */
    private String now_code;

    /**
     * All fields start as null, so for a result that is only partly filled the getters return null
     * for everything not set.
     */
    public WeatherData() {
    }

    /**
     * Air quality comes back as stored text; a caller that needs a number must parse it and handle
     * null first.
     */
    public String getAqi() {
        return aqi;
    }

    public String getCity() {
        return city;
    }

    public String getCnty() {
        return cnty;
    }

    /**
     * Returns the day condition code as stored text; it pairs with txt_d, the day text for the
     * same period.
     */
    public String getCode_d() {
        return code_d;
    }

    /**
     * Returns the night condition code, paired with txt_n in the same way the day code pairs with
     * txt_d.
     */
    public String getCode_n() {
        return code_n;
    }

    /**
     * hum and now_hum are two separate fields, each set on its own, so either may be null while
     * the other is filled.
     */
    public String getHum() {
        return hum;
    }

    /**
     * Returned exactly as stored, so compare temperatures only after parsing: as strings "9" sorts
     * after "10".
     */
    public String getMax() {
        return max;
    }

    /**
     * Same as getMax: a string that needs parsing before any numeric comparison or arithmetic.
     */
    public String getMin() {
        return min;
    }

    public String getNow_code() {
        return now_code;
    }

    /**
     * Reads now_hum, not hum; the two are independent and are not synchronised by this class.
     */
    public String getNow_hum() {
        return now_hum;
    }

    /**
     * Current temperature as text; no unit is attached or checked here.
     */
    public String getNow_tmp() {
        return now_tmp;
    }

    /**
     * Current condition text, paired with the code returned by getNow_code for the same moment.
     */
    public String getNow_txt() {
        return now_txt;
    }

    /**
     * Pollution value as stored text, kept next to aqi but set on its own.
     */
    public String getPm25() {
        return pm25;
    }

    public String getTxt_d() {
        return txt_d;
    }

    public String getTxt_n() {
        return txt_n;
    }

    /**
     * Stores the text unchanged, including null or an empty string.
     */
    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCnty(String cnty) {
        this.cnty = cnty;
    }

    public void setCode_d(String code_d) {
        this.code_d = code_d;
    }

    public void setCode_n(String code_n) {
        this.code_n = code_n;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    /**
     * No check keeps max at or above min; each setter writes only its own field.
     */
    public void setMax(String max) {
        this.max = max;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setNow_code(String now_code) {
        this.now_code = now_code;
    }

    /**
     * Writes only now_hum and leaves hum untouched.
     */
    public void setNow_hum(String now_hum) {
        this.now_hum = now_hum;
    }

    public void setNow_tmp(String now_tmp) {
        this.now_tmp = now_tmp;
    }

    public void setNow_txt(String now_txt) {
        this.now_txt = now_txt;
    }

    /**
     * Writes only pm25; aqi is set on its own by setAqi.
     */
    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setTxt_d(String txt_d) {
        this.txt_d = txt_d;
    }

    public void setTxt_n(String txt_n) {
        this.txt_n = txt_n;
    }

    /**
     * Prints all fifteen fields in declaration order, each one quoted, so an unset field shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "WeatherData{" +
                "pm25='" + pm25 + '\'' +
                ", aqi='" + aqi + '\'' +
                ", city='" + city + '\'' +
                ", cnty='" + cnty + '\'' +
                ", txt_d='" + txt_d + '\'' +
                ", code_d='" + code_d + '\'' +
                ", txt_n='" + txt_n + '\'' +
                ", code_n='" + code_n + '\'' +
                ", max='" + max + '\'' +
                ", min='" + min + '\'' +
                ", hum='" + hum + '\'' +
                ", now_hum='" + now_hum + '\'' +
                ", now_tmp='" + now_tmp + '\'' +
                ", now_txt='" + now_txt + '\'' +
                ", now_code='" + now_code + '\'' +
                '}';
    }
}
