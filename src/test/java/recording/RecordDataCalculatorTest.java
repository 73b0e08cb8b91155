package recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.zaltarix.aidl.RecordMetaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import app.dao.DataManager;
import http.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class RecordDataCalculatorTest {
    private long time;

    /** A fix dLat degrees north of the last one (0.00027 is about 30 m). */
    private Location fix(double lat, float speed, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(115.4);
        location.setAltitude(1500);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(time += 6000);
        return location;
    }

    /** A calculator on an empty database, as the recording service starts it. */
    private static RecordDataCalculator freshCalculator(Application app) throws Exception {
        HttpClient.init(app);
        Field helper = DataManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        Constructor<?> fresh = helper.getType().getDeclaredConstructor();
        fresh.setAccessible(true);
        helper.set(DataManager.getInstance(), fresh.newInstance());
        RecordDataCalculator calculator = new RecordDataCalculator();
        calculator.init(app);
        calculator.reset();
        return calculator;
    }

    @Test
    public void onlyPlausibleMovesCountAndShortRidesAreDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordDataCalculator calculator = freshCalculator(app);
        long sessionId = calculator.startSession();

        calculator.processLocation(fix(40.95, 5, 5), 0);            // anchor
        RecordMetaBean meta = calculator.processLocation(fix(40.95027, 5, 5), 0);
        assertEquals(0.03, meta.distance, 0.001);
        assertTrue(Double.isNaN(calculator.processLocation(fix(40.9602, 5, 5), 0).lat)); // a jump of 1 km re-anchors
        meta = calculator.processLocation(fix(40.96047, 5, 5), 0);
        assertEquals(0.06, meta.distance, 0.001);
        assertEquals(54.0, meta.speed_ava, 0.1);                   // 60 m over 4 counted seconds
        meta = calculator.processLocation(fix(40.96074, 5, 10), 0);  // 10 m accuracy without satellites
        assertEquals(0.06, meta.distance, 0.001);
        meta = calculator.processLocation(fix(40.96101, 0.2f, 5), 0); // standing still
        assertEquals(0, meta.speed, 0);
        assertEquals(0.06, meta.distance, 0.001);
        meta = calculator.processLocation(fix(40.96128, 5, 10), 5);  // 10 m accuracy with 5 satellites
        assertEquals(0.15, meta.distance, 0.001);                    // measured from the kept anchor, 90 m back

        calculator.stopSession();                                    // under 200 m
        assertNull(DataManager.getInstance().queryRecord(app, String.valueOf(sessionId)));
    }

    /** Two separate descents of 100 m: the stored max drop is the larger single one, not their sum. */
    @Test
    public void maxDropIsTheLargestSingleDescent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordDataCalculator calculator = freshCalculator(app);
        long sessionId = calculator.startSession();

        double lat = 40.95;
        int[] altitudes = {1500, 1400, 1500, 1400};                  // down, up, down again
        for (int altitude : altitudes) {
            for (int i = 0; i < 4; i++) {
                Location location = fix(lat += 0.00027, 5, 5);
                location.setAltitude(altitude);
                calculator.processLocation(location, 8);
            }
        }
        calculator.stopSession();
        // The altitude filter's lag turns the first descent into 98 m and the second into 76 m (174 m in all).
        assertEquals(98, DataManager.getInstance().queryRecord(app, String.valueOf(sessionId)).getMax_drop(), 0.01);
    }
}
