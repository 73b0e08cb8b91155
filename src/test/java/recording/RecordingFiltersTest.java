/*
 * Unit tests for three location filters, each fed plain Location fixes that carry only altitude,
 * speed and time. They check the values each filter writes back into the fix, or the totals it
 * keeps, against exact expected numbers.
 */
package recording;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordingFiltersTest {

    private static Location fix(double altitude, float speed, long time) {
        Location location = new Location("gps");
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setTime(time);
        return location;
    }

    @Test
    public void altitudeWithoutBarometerIsAveragedOverEarlierReadings() {
        PressureAltitudeFilter filter = new PressureAltitudeFilter(RuntimeEnvironment.getApplication());
        // The expected 102 for the third reading equals the mean of the two earlier readings, 100
        // and 104, which is what the test name describes. Every expectation uses a delta of 0, so
        // any change in rounding breaks the test.
        double[] in = {100, 104, 110, 200, 7000};
        double[] out = {100, 104, 102, 105, 0};
        for (int i = 0; i < in.length; i++) {
            Location location = fix(in[i], 5, i * 1000L);
            filter.applyAltitude(location);
            assertEquals("reading " + i, out[i], location.getAltitude(), 0);
        }
    }

    @Test
    public void speedIsCappedAtFirstAndSpikesAreDamped() {
        SpeedFilter filter = new SpeedFilter();
        Location first = fix(0, 10, 0);
        filter.filterSpeed(first);
        // The first fix of 10 m/s is expected to come back as 4, so the very first reading is
        // capped rather than passed through.
        assertEquals(4, first.getSpeed(), 1e-6);
        Location spike = fix(0, 12, 1000);
        filter.filterSpeed(spike);
        // 4.4 is 4 × 1.1, so a jump to 12 is expected to be limited relative to the last kept
        // speed of 4.
        assertEquals(4.4, spike.getSpeed(), 1e-5);
        Location steady = fix(0, 7, 2000);
        filter.filterSpeed(steady);
        // A rise from 4.4 to 7 is expected to pass unchanged, so it is not treated as a spike.
        assertEquals(7, steady.getSpeed(), 1e-6);
    }

    /** A jump after a minute of steady riding is measured against the last fix, not the first one. */
    @Test
    public void spikeAfterSteadyRidingIsDamped() {
        SpeedFilter filter = new SpeedFilter();
        for (int i = 0; i <= 60; i++) {
            filter.filterSpeed(fix(0, 4, i * 1000L));
        }
        Location spike = fix(0, 14, 61000);
        filter.filterSpeed(spike);
        assertEquals(4.4, spike.getSpeed(), 1e-5);
    }

    @Test
    public void elevationCountsOnlyChangesOf15MetresOrMore() {
        ElevationTracker tracker = new ElevationTracker();
        double[] altitudes = {100, 110, 116, 100, 90};
        for (int i = 0; i < altitudes.length; i++) {
            tracker.update(fix(altitudes[i], 5, i * 1000L));
        }
        // Trace: 100→110 is only 10 m and not counted; 116 is 16 m above 100 and counts as ascent;
        // 100 is 16 m below 116 and counts as descent; 90 is only 10 m lower and is dropped. That
        // gives 16 up and 16 down.
        assertEquals(16, tracker.getAscent(), 0);
        assertEquals(16, tracker.getDescent(), 0);
    }
}
