/*
 * One speed sample for an internal session, with an int timestamp and a distance value;
 * Serializable lets samples be stored or passed as Java objects.
 */
package com.zaltarix.data;

import java.io.Serializable;

/**
 * Speed数据类
 */

public class SpeedSession implements Serializable {

    public long internalSessionId;

    public int timestamp;

    public double speed;
    //集合距离
    public double distance;

    @Override
    public String toString() {
        return "SpeedSession{" +
                "internalSessionId=" + internalSessionId +
                ", timestamp=" + timestamp +
                ", speed=" + speed +
                ", distance=" + distance +
                '}';
    }
}
