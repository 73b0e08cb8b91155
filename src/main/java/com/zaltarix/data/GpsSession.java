/*
 * Serializable holder for one received GPS fix: coordinates, altitude, an int receive timestamp, a
 * speed value and the internal session id it belongs to.
 */
package com.zaltarix.data;

import java.io.Serializable;

/**
 * GPS包装类
 */
public class GpsSession implements Serializable {

    //经度
    public double longitude;
    //纬度
    public double latitude;
    //海拔高度
    public double altitude;
    //GPS接收时间
    public int locationTimeStamp;
    //定位精度
    public double speed;
    //内部session
    public long internalSessionId;

    public GpsSession() {

    }

    /**
     * Sets only latitude and longitude, with latitude as the first argument; altitude, timestamp,
     * speed and session id stay at zero.
     */
    public GpsSession(double lat, double lon) {
        this.latitude = lat;
        this.longitude = lon;
    }

    @Override
    public String toString() {
        return "GpsSession{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", locationTimeStamp=" + locationTimeStamp +
                ", accuracy=" + speed +
                ", internalSessionId=" + internalSessionId +
                '}';
    }
}
