/*
 * Holds a latitude/longitude pair with an optional location type.
 */
package com.zaltarix.data;

/**
 * 定位结果，包含定位类型和经纬度
 */

public class AppLocationBean {
    public double lat;
    public double lng;
    /**
     * Stays null unless set; neither constructor assigns it.
     */
    public LocationType locType = null; //定位类型

    /**
     * The accessors only return the public fields; a no-arg instance reports 0.0 for both.
     */
    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    @Override
    public String toString() {
        return "AppLocationBean{" +
                "locType=" + locType +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }

    public AppLocationBean() {
    }

    public AppLocationBean(double latitude, double longitude) {
        this.lat = latitude;
        this.lng = longitude;
    }
}
