/*
 * Holds the values one row of the activity record list shows: start time in milliseconds,
 * distance, maximum speed, drop, run count, mode, thumbnail path, upload flag and GPS-point flag.
 * Its identity is the sessionId string, not the separate serviceId.
 */
package com.zaltarix.data;

/**
 * 运动记录列表Item Bean
 */
public class RecordItemBean {

    /**
     * 开始时间（毫秒）
     */
    public long startTime;
    /**
     * 距离回显 0.20KM
     */
    public double dis;
    /**
     * 最大速度，回显 24.22km/h
     */
    public double maxSpeed;
    /**
     * 落差
     */
    public double verticalDrop;
    /**
     * 趟数
     */
    public int runs;
    /**
     * 滑雪模式
     */
    public int skiMode;
    /**
     * 唯一id
     */
    public String sessionId;
    /**
     * 服务id
     */
    public String serviceId;
    /**
     * GPS点是否有效 0-无GPS点或无效；1-有效
     */
    public int gpsPointValid = 0;
    /**
     * 图片缩略图路径
     */
    public String thumbUrl;
    /**
     * 是否上传成功0-上传失败；1-上传成功
     */
    public int uploaded;

    /**
     * Equal when the sessionId strings match or both are null, so two beans for one session count
     * as the same item even if their other values differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecordItemBean that = (RecordItemBean) o;
        return sessionId != null ? sessionId.equals(that.sessionId) : that.sessionId == null;
    }

    /**
     * Hashes the same sessionId string and returns 0 for null, which keeps it consistent with
     * equals for sets and list lookups.
     */
    @Override
    public int hashCode() {
        return sessionId != null ? sessionId.hashCode() : 0;
    }

    /**
     * Prints most numbers inside quotes, e.g. dis='0.2', while startTime and skiMode are printed
     * bare.
     */
    @Override
    public String toString() {
        return "RecordItemBean{" +
                "startTime=" + startTime +
                ", dis='" + dis + '\'' +
                ", maxSpeed='" + maxSpeed + '\'' +
                ", verticalDrop='" + verticalDrop + '\'' +
                ", runs='" + runs + '\'' +
                ", skiMode=" + skiMode +
                ", sessionId='" + sessionId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", gpsPointValid='" + gpsPointValid + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", uploaded='" + uploaded + '\'' +
                '}';
    }
}
