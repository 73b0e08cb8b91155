/*
 * Computes great-circle distance with the haversine formula and converts between WGS-84 and GCJ-02
 * coordinates. The forward conversion adds offsets from transformLat and transformLon, turned from
 * metres into degrees with the ellipsoid constants, but only inside a rough bounding box. The
 * reverse conversion approximates by reusing the forward one.
 */
package app.util3;

import com.zaltarix.data.Gps;

public class GeoUtils {

    /**
     * Public and not final, so reassigning it changes every conversion that uses it; the *Pi
     * helpers and wgsToGcjFast use Math.PI instead.
     */
    public static double pi = 3.14159265358979324;

    /**
     * Semi-major axis in metres and eccentricity squared; they convert the metre offsets into
     * degrees.
     */
    public static double semiMajorAxis = 6378245.0;
    public static double eccentricitySq = 0.00669342162296594323;

    /**
     * 使用Haversine 计算两个地理位置之间的距离
     *
     * @param lat1 Latitude of start point
     * @param lon1 Longitude of of start point
     * @return Distance in kilometres
     */
    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        // Works in radians. Example: (0,0) to (1,0) gives c = π/180, and 6371 × 0.017453 ≈ 111.19
        // km.
        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);

        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);

        final int earthRadius = 6371; // Average radius of the earth in km
        double dLat = lat2 - lat1;
        double dLon = lon2 - lon1;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2)
                * Math.sin(dLon / 2);
        // The atan2 form of 2·asin(√a), which stays stable when a is near 0 or 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return (earthRadius * c);
    }

    // 近似反算：原坐标 * 2 - 偏移后的坐标
    public static Gps gcjToWgs(double latitude, double longitude) {
        // The offset is taken at the input point itself and subtracted: 2·input − forward(input) =
        // input − offset. This is close because the offset varies slowly with position. Outside
        // the box, forward returns the input, so the result equals it.
        Gps gps = transformToGcj(latitude, longitude);
        gps.setWgLon(longitude * 2 - gps.getWgLon());
        gps.setWgLat(latitude * 2 - gps.getWgLat());
        return gps;
    }

    public static Gps wgsToGcj(double latitude, double longitude) {
        Gps gcj = Gps.obtain();
        // Outside the box, coordinates pass through unchanged; e.g. (48.85, 2.35) is out because
        // its longitude is below 72.004.
        if (isOutOfChina(latitude, longitude)) {
            gcj.wgLat = latitude;
            gcj.wgLon = longitude;

        } else {
            // Offsets are evaluated relative to 105°E, 35°N.
            double x = longitude - 105.0;
            double y = latitude - 35.0;
            double lat = transformLat(x, y);
            double lon = transformLon(x, y);
            double radLat = latitude / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - eccentricitySq * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Divides by the meridian radius of curvature a(1−e²)/(1−e²sin²φ)^1.5 (magic·sqrtMagic
            // is the denominator) times π/180, giving degrees of latitude.
            lat = lat * 180.0 / ((semiMajorAxis * (1 - eccentricitySq)) / (magic * sqrtMagic) * pi);
            // Divides by the parallel's radius, a·cos φ / √(1−e²sin²φ), times π/180, giving
            // degrees of longitude.
            lon = lon * 180.0 / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
            gcj.wgLat = latitude + lat;
            gcj.wgLon = longitude + lon;
        }

        return gcj;
    }

    public static boolean isOutOfChina(double latitude, double longitude) {
        // A rectangle rather than the border, so points in neighbouring areas inside it are still
        // shifted.
        return (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271);
    }

    /**
     * Same computation as wgsToGcj, but it writes through the setters instead of the fields;
     * gcjToWgs relies on it.
     */
    public static Gps transformToGcj(double latitude, double longitude) {
        Gps gcj = Gps.obtain();
        if (isOutOfChina(latitude, longitude)) {
            gcj.setWgLat(latitude);
            gcj.setWgLon(longitude);
        } else {
            double x = longitude - 105.0;
            double y = latitude - 35.0;
            double lat = transformLat(x, y);
            double lon = transformLon(x, y);
            double radLat = latitude / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - eccentricitySq * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            lat = lat * 180.0 / ((semiMajorAxis * (1 - eccentricitySq)) / (magic * sqrtMagic) * pi);
            lon = lon * 180.0 / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
            gcj.setWgLat(latitude + lat);
            gcj.setWgLon(longitude + lon);
        }

        return gcj;
    }

    public static double transformLat(double x, double y) {
        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        lat += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        lat += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return lat;
    }


    /**
     * The same polynomial as transformLat but with Math.PI; only wgsToGcjFast calls it and
     * transformLonPi.
     */
    private static double transformLatPi(double x, double y) {
        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        lat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        lat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return lat;
    }

    private static double transformLonPi(double x, double y) {
        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lon += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        lon += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        lon += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return lon;
    }

    public static double transformLon(double x, double y) {
        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lon += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        lon += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        lon += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return lon;
    }

    /**
     * Follows wgsToGcj step for step, except it uses Math.PI and returns a new Gps from the
     * constructor rather than Gps.obtain().
     */
    public static Gps wgsToGcjFast(double latitude, double longitude) {
        if (isOutOfChina(latitude, longitude)) {
            return new Gps(latitude, longitude);
        } else {
            double x = longitude - 105.0;
            double y = latitude - 35.0;
            double lat = transformLatPi(x, y);
            double lon = transformLonPi(x, y);
            double radLat = latitude / 180.0 * Math.PI;
            double magic = Math.sin(radLat);
            magic = 1 - eccentricitySq * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            lat = lat * 180.0 / ((semiMajorAxis * (1 - eccentricitySq)) / (magic * sqrtMagic) * Math.PI);
            lon = lon * 180.0 / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * Math.PI);
            return new Gps(latitude + lat, longitude + lon);
        }
    }

}
