/*
 * Result of an update check: whether the update is forced, the version, the download address, the
 * release notes and a response code. isforce is kept as a string, so callers compare text rather
 * than test a boolean.
 */
package com.zaltarix.data;

/**
 * app更新版本数据
 */
public class VersionData {
    /**
     * 是否强制更新
     */
    private String isforce;
    /**
     * 版本号
     */
    private String version;
    /**
     * 版本更新地址
     */
    private String url;
    /**
     * 特性描述
     */
    private String renew;

    private int code = -1;//默认-1请求没有响应

    public int getCode() {
        return code;
    }

    public String getIsforce() {
        return isforce;
    }

    public String getRenew() {
        return renew;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stores any int, so setting -1 explicitly cannot be told apart from never setting a code.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Stores the forced-update flag as given text, with no mapping to a boolean.
     */
    public void setIsforce(String isforce) {
        this.isforce = isforce;
    }

    public void setRenew(String renew) {
        this.renew = renew;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Prints code inside quotes like the strings, e.g. code='-1' for a result that was never
     * filled in.
     */
    @Override
    public String toString() {
        return "VersionData{" +
                "isforce='" + isforce + '\'' +
                ", version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", renew='" + renew + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
