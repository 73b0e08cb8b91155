// Stand-in for AMap 3D SDK com.amap.api.maps.AMapUtils: the straight-line distance as the SDK computes it.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
    /** Metres along the sphere: the chord between the two points on a unit sphere, turned into an arc. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        double[] a = unit(from), b = unit(to);
        double chord = Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
        return (float) (Math.asin(chord / 2) * 12742001.579854401);
    }

    private static double[] unit(LatLng p) {
        double lat = Math.toRadians(p.latitude), lng = Math.toRadians(p.longitude);
        return new double[]{Math.cos(lat) * Math.cos(lng), Math.cos(lat) * Math.sin(lng), Math.sin(lat)};
    }
}
