/*
 * Estimates the geoid height at a latitude and longitude by bilinear interpolation over a coarse
 * 10-degree grid held in geoidTable. getGeoidHeight first normalizes the coordinates and turns
 * them into fractional grid indices. It then reads the four surrounding table cells and hands them
 * to bilinearInterpolate, which makes two longitude passes with interpolate and one latitude pass.
 * Coordinates still outside the valid range after a small tolerance give 0. The table is the only
 * state, so one instance can serve any number of lookups.
 */
package gps.location;

public class GeoidModel {
    // 大地水准面高度表，每10度一格：行按纬度(-90~90)，列按经度(0~360)
    float geoidTable[][] = {
            {-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f,-30.0f},
            {-4.0f,-1.0f,1.0f,4.0f,4.0f,6.0f,5.0f,4.0f,2.0f,-6.0f,-15.0f,-24.0f,-33.0f,-40.0f,-48.0f,-50.0f,-53.0f,-52.0f,-53.0f,-54.0f,-55.0f,-52.0f,-48.0f,-42.0f,-38.0f,-38.0f,-29.0f,-26.0f,-26.0f,-24.0f,-23.0f,-21.0f,-19.0f,-16.0f,-12.0f,-8.0f,-4.0f},
            {16.0f,16.0f,17.0f,21.0f,20.0f,26.0f,26.0f,22.0f,16.0f,10.0f,-1.0f,-16.0f,-29.0f,-36.0f,-46.0f,-55.0f,-54.0f,-59.0f,-61.0f,-60.0f,-61.0f,-55.0f,-49.0f,-44.0f,-38.0f,-31.0f,-25.0f,-16.0f,-6.0f,1.0f,4.0f,5.0f,4.0f,2.0f,6.0f,12.0f,16.0f},
            {16.0f,19.0f,25.0f,30.0f,35.0f,33.0f,35.0f,30.0f,27.0f,10.0f,-2.0f,-14.0f,-23.0f,-30.0f,-33.0f,-29.0f,-35.0f,-43.0f,-45.0f,-43.0f,-37.0f,-32.0f,-30.0f,-25.0f,-23.0f,-22.0f,-16.0f,-10.0f,-2.0f,10.0f,20.0f,20.0f,21.0f,24.0f,22.0f,17.0f,16.0f},
            {25.0f,26.0f,34.0f,39.0f,45.0f,45.0f,38.0f,39.0f,28.0f,13.0f,-1.0f,-15.0f,-22.0f,-22.0f,-18.0f,-15.0f,-14.0f,-10.0f,-15.0f,-18.0f,-18.0f,-16.0f,-17.0f,-15.0f,-10.0f,-10.0f,-8.0f,-2.0f,6.0f,14.0f,13.0f,3.0f,3.0f,10.0f,20.0f,27.0f,25.0f},
            {18.0f,26.0f,31.0f,33.0f,39.0f,41.0f,30.0f,24.0f,13.0f,-2.0f,-20.0f,-32.0f,-33.0f,-27.0f,-14.0f,-2.0f,5.0f,20.0f,21.0f,6.0f,1.0f,-7.0f,-12.0f,-12.0f,-12.0f,-10.0f,-7.0f,-1.0f,8.0f,23.0f,15.0f,-2.0f,-6.0f,6.0f,21.0f,24.0f,18.0f},
            {22.0f,27.0f,34.0f,29.0f,14.0f,15.0f,15.0f,7.0f,-9.0f,-25.0f,-37.0f,-39.0f,-23.0f,-14.0f,15.0f,33.0f,34.0f,45.0f,46.0f,22.0f,5.0f,-2.0f,-8.0f,-13.0f,-10.0f,-7.0f,-4.0f,1.0f,9.0f,32.0f,16.0f,4.0f,-8.0f,4.0f,12.0f,15.0f,22.0f},
            {17.0f,23.0f,21.0f,8.0f,-9.0f,-10.0f,-11.0f,-20.0f,-40.0f,-47.0f,-45.0f,-25.0f,5.0f,23.0f,45.0f,58.0f,57.0f,63.0f,51.0f,27.0f,10.0f,0.0f,-9.0f,-11.0f,-5.0f,-2.0f,-3.0f,-1.0f,9.0f,35.0f,20.0f,-5.0f,-6.0f,-5.0f,0.0f,13.0f,17.0f},
            {12.0f,13.0f,-2.0f,-14.0f,-25.0f,-32.0f,-38.0f,-60.0f,-75.0f,-63.0f,-26.0f,0.0f,35.0f,52.0f,68.0f,76.0f,64.0f,52.0f,36.0f,22.0f,11.0f,6.0f,-1.0f,-8.0f,-10.0f,-8.0f,-11.0f,-9.0f,1.0f,32.0f,4.0f,-18.0f,-13.0f,-9.0f,4.0f,14.0f,12.0f},
            {18.0f,12.0f,-13.0f,-9.0f,-28.0f,-49.0f,-62.0f,-89.0f,-102.0f,-63.0f,-9.0f,33.0f,58.0f,73.0f,74.0f,63.0f,50.0f,32.0f,22.0f,16.0f,17.0f,13.0f,1.0f,-12.0f,-23.0f,-20.0f,-14.0f,-3.0f,14.0f,10.0f,-15.0f,-27.0f,-18.0f,3.0f,12.0f,20.0f,18.0f},
            {22.0f,23.0f,2.0f,-3.0f,-7.0f,-36.0f,-59.0f,-90.0f,-95.0f,-63.0f,-24.0f,12.0f,53.0f,60.0f,58.0f,46.0f,36.0f,26.0f,13.0f,12.0f,11.0f,2.0f,-11.0f,-28.0f,-38.0f,-29.0f,-10.0f,3.0f,1.0f,-11.0f,-41.0f,-42.0f,-16.0f,3.0f,17.0f,33.0f,22.0f},
            {31.0f,26.0f,15.0f,6.0f,1.0f,-29.0f,-44.0f,-61.0f,-67.0f,-59.0f,-36.0f,-11.0f,21.0f,39.0f,49.0f,39.0f,22.0f,10.0f,5.0f,10.0f,7.0f,-7.0f,-23.0f,-39.0f,-47.0f,-34.0f,-9.0f,-10.0f,-20.0f,-45.0f,-48.0f,-32.0f,-9.0f,17.0f,25.0f,31.0f,31.0f},
            {36.0f,28.0f,29.0f,17.0f,12.0f,-20.0f,-15.0f,-40.0f,-33.0f,-34.0f,-34.0f,-28.0f,7.0f,29.0f,43.0f,20.0f,4.0f,-6.0f,-7.0f,-5.0f,-8.0f,-15.0f,-28.0f,-40.0f,-42.0f,-29.0f,-22.0f,-26.0f,-32.0f,-51.0f,-40.0f,-17.0f,17.0f,31.0f,34.0f,44.0f,36.0f},
            {52.0f,48.0f,35.0f,40.0f,33.0f,-9.0f,-28.0f,-39.0f,-48.0f,-59.0f,-50.0f,-28.0f,3.0f,23.0f,37.0f,18.0f,-1.0f,-11.0f,-12.0f,-10.0f,-13.0f,-20.0f,-31.0f,-34.0f,-21.0f,-16.0f,-26.0f,-34.0f,-33.0f,-35.0f,-26.0f,2.0f,33.0f,59.0f,52.0f,51.0f,52.0f},
            {47.0f,48.0f,42.0f,28.0f,12.0f,-10.0f,-19.0f,-33.0f,-43.0f,-42.0f,-43.0f,-29.0f,-2.0f,17.0f,23.0f,22.0f,6.0f,2.0f,-8.0f,8.0f,8.0f,1.0f,-11.0f,-19.0f,-16.0f,-18.0f,-22.0f,-35.0f,-40.0f,-26.0f,-12.0f,24.0f,45.0f,63.0f,62.0f,59.0f,47.0f},
            {47.0f,41.0f,21.0f,18.0f,14.0f,7.0f,-3.0f,-22.0f,-29.0f,-32.0f,-32.0f,-26.0f,-15.0f,-2.0f,13.0f,17.0f,19.0f,6.0f,2.0f,9.0f,17.0f,10.0f,13.0f,1.0f,-14.0f,-30.0f,-39.0f,-46.0f,-42.0f,-21.0f,6.0f,29.0f,49.0f,65.0f,60.0f,57.0f,47.0f},
            {51.0f,43.0f,29.0f,20.0f,12.0f,5.0f,-2.0f,-10.0f,-14.0f,-12.0f,-10.0f,-14.0f,-12.0f,-6.0f,-2.0f,3.0f,6.0f,4.0f,2.0f,2.0f,1.0f,-1.0f,-3.0f,-7.0f,-14.0f,-24.0f,-27.0f,-25.0f,-19.0f,3.0f,24.0f,37.0f,47.0f,60.0f,61.0f,58.0f,51.0f},
            {33.0f,34.0f,28.0f,23.0f,17.0f,13.0f,9.0f,4.0f,4.0f,1.0f,-2.0f,-2.0f,0.0f,2.0f,3.0f,2.0f,1.0f,1.0f,3.0f,1.0f,-2.0f,-3.0f,-3.0f,-3.0f,-1.0f,3.0f,1.0f,5.0f,9.0f,11.0f,19.0f,27.0f,31.0f,34.0f,33.0f,34.0f,33.0f},
            {13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f},
            {13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f,13.0f}
    };

    /**
     * Linear interpolation between v0 at x0 and v1 at x1. Example: v0=10, v1=20, x0=3, x1=4,
     * x=3.25 gives 10 + 0.25/1*10 = 12.5. An x outside [x0,x1] extrapolates along the same line
     * rather than clamping.
     */
    private float interpolate(float v0, float v1, float x0, float x1, float x) {
        // Near-equal endpoints would mean dividing by almost zero, so the first value is returned
        // instead.
        if (Math.abs(x1 - x0) < 0.000001)
            return v0;

        // Only the endpoints are reordered here; v0 and v1 keep their positions.
        // bilinearInterpolate always passes the smaller grid index first, so calls from this class
        // never enter this branch.
        if (x0 > x1) {
            float xt = x1;
            x1 = x0;
            x0 = xt;
        }

        return v0 + (x - x0) / (x1 - x0) * (v1 - v0);
    }

    /**
     * First interpolates along longitude lon on the minLat row and on the maxLat row, then along
     * latitude lat between those two results.
     */
    private float bilinearInterpolate(float lon00, float lat00, float v00, float lon10, float lat10, float v10, float lon01, float lat01, float v01, float lon11, float lat11, float v11, float lon, float lat) {
    	// Bottom row (minLat): blends the two cells along longitude. The parameters v00 and v10
    	// are reused to hold the two row results.
    	v00 = interpolate(v00, v10, lon00, lon10, lon);//	low
    	// Top row (maxLat), using the same longitude fraction.
    	v10 = interpolate(v01, v11, lon01, lon11, lon);//	high

    	// Final pass along latitude between the bottom and top results, where lat00 and lat01 are
    	// minLat and maxLat in grid units.
    	return interpolate(v00, v10, lat00, lat01, lat);
    }

    /**
     * Returns the interpolated table value at the given point, in the table's own units. Example:
     * lat=35, lng=-118 normalizes to lng=242, giving latWhole=12.5 and lonWhole=24.2. Rows 12-13
     * and columns 24-25 are then blended, 20% of the way from column 24 to 25 and halfway from row
     * 12 to 13.
     */
    public float getGeoidHeight(double lat, double lng) {
        // Longitudes written in 0..360 form are mapped to -180..180 before the range check; for
        // example, 190 becomes -170.
        if (lng > 180) {
            lng -= 360;
        }

        // Values within about 0.001 degree past a bound are snapped onto it, so rounding noise at
        // the poles or the antimeridian is not rejected as out of range.
        if (lat > 90f && lat < 90.0010000000475)			lat = 90;
        if (lat < -90f && lat > -90.0010000000475)		lat = -90;
        if (lng > 180 && lng < 180.0010000000475)		lng = 180;
        if (lng < -180 && lng > -180.0010000000475)	lng = -180;

        // Anything still outside the ranges falls to the else branch and yields 0, which means no
        // correction for the caller.
        if (lng >= -180.0 && lng <= 180.0 && lat >= -90.0 && lat <= 90.0) {
            // Table columns run east from 0, so west longitudes are shifted into 180..360. After
            // this step lng lies in [0,360).
            if (lng < 0) {
                lng += 360;
            }

            // Fractional grid coordinates: row = (lat+90)/10 and column = lng/10. The integer
            // parts below select the lower-left cell, and the fractions become the interpolation
            // weights.
            double latWhole = (lat + 90.0) / 10.0;
            double lonWhole = lng / 10.0;
            int minLat = (int)Math.floor((lat + 90.0) / 10.0);
            // The upper neighbours exist in every case. Because lng < 360, maxLon is at most 36 of
            // 37 columns, and lat = 90 gives maxLat 19, which is still a table row.
            int maxLat = minLat + 1;
            int minLon = (int)Math.floor(lng / 10.0);
            int maxLon = minLon + 1;
            float valueBL = geoidTable[minLat][minLon];
            float valueTR = geoidTable[maxLat][maxLon];
            // Corners are passed as bottom-left, bottom-right, top-left, top-right, each with its
            // grid coordinates.
            float val = bilinearInterpolate(
                    (float)minLon, (float)minLat, valueBL,
                    (float)maxLon, (float)minLat, geoidTable[minLat][maxLon],
                    (float)minLon, (float)maxLat, geoidTable[maxLat][minLon],
                    (float)maxLon, (float)maxLat, valueTR,
                    (float)lonWhole, (float)latWhole
            );
            return val;
        } else {
            return 0;
        }
    }
}
