/*
 * Checks that GpsTracker.levelFromSatelliteCount maps the satellites used in a fix to a level,
 * testing both ends of each band.
 */
package gps.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GpsLevelTest {
    @Test
    public void levelFollowsSatellitesUsedInFix() {
        // Read in pairs: -1 and 1 give 0, 2 to 4 give 1, 5 to 8 give 2, 9 to 12 give 3, and 13
        // gives 4.
        int[] satellites = {-1, 1, 2, 4, 5, 8, 9, 12, 13};
        int[] levels = {0, 0, 1, 1, 2, 2, 3, 3, 4};
        for (int i = 0; i < satellites.length; i++) {
            assertEquals("satellites " + satellites[i], levels[i], GpsTracker.levelFromSatelliteCount(satellites[i]));
        }
    }
}
