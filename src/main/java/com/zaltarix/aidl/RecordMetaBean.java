/*
 * Value object carried across the ISkiingBinder boundary. The Parcel constructor and writeToParcel
 * must list the ten fields in the same order and with the same types, or every later field is read
 * at the wrong offset.
 */
package com.zaltarix.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Live figures of the running workout: distance in km, second = active seconds, ver_drop in m,
 * speed and speed_ava in km/h, altitude in m, degree = slope, lat/lon and the fix accuracy in m.
 */
public class RecordMetaBean implements Parcelable {
    public double distance;
    public int second;
    public double ver_drop;
    public double speed;
    public double speed_ava;
    public double altitude;
    public double degree;
    public double lat;
    public double lon;
    public float accuracy;

    public RecordMetaBean() {
    }

    /**
     * Reads in writeToParcel's order; second is the only int and accuracy the only float among the
     * doubles, and a type mismatch shifts every later field.
     */
    protected RecordMetaBean(Parcel in) {
        distance = in.readDouble();
        second = in.readInt();
        ver_drop = in.readDouble();
        speed = in.readDouble();
        speed_ava = in.readDouble();
        altitude = in.readDouble();
        degree = in.readDouble();
        lat = in.readDouble();
        lon = in.readDouble();
        accuracy = in.readFloat();
    }

    /**
     * Proxy.getCurrMetaData rebuilds the object from the reply through CREATOR, and Android also
     * looks it up by this exact name.
     */
    public static final Creator<RecordMetaBean> CREATOR = new Creator<RecordMetaBean>() {
        @Override
        public RecordMetaBean createFromParcel(Parcel in) {
            return new RecordMetaBean(in);
        }

        @Override
        public RecordMetaBean[] newArray(int size) {
            return new RecordMetaBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * flags are ignored, and every field is a primitive, so nothing here can be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(distance);
        dest.writeInt(second);
        dest.writeDouble(ver_drop);
        dest.writeDouble(speed);
        dest.writeDouble(speed_ava);
        dest.writeDouble(altitude);
        dest.writeDouble(degree);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeFloat(accuracy);
    }

    @Override
    public String toString() {
        // Parceling does not depend on this text.
        return "RecordMetaBean{distance=" + distance + ", second=" + second + ", ver_drop=" + ver_drop
                + ", speed=" + speed + ", speed_ava=" + speed_ava + ", altitude=" + altitude
                + ", degree=" + degree + ", lat=" + lat + ", lon=" + lon + ", accuracy=" + accuracy + '}';
    }
}
