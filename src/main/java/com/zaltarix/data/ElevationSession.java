/*
 * Holds one elevation sample for an internal session, together with the timestamp, speed and
 * distance recorded with it; Serializable lets samples be stored or passed as Java objects.
 */
package com.zaltarix.data;

import java.io.Serializable;

public class ElevationSession implements Serializable {

    public long internalSessionId;

    public long timestamp;

    public float elevation;

    public double speed;

    public double distance;

    @Override
    public String toString() {
        return "ElevationSession{" +
                "internalSessionId=" + internalSessionId +
                ", timestamp=" + timestamp +
                ", speed=" + speed +
                ", distance=" + distance +
                ", elevation=" + elevation +
                '}';
    }
}
