/*
 * Runs a ride end to end through WorkoutService on Robolectric. Fixes are pushed through the
 * shadow LocationManager, and the test waits for the service to answer each one through a
 * registered meta callback. It then reads the stored record and its GPS rows back from
 * DataManager. Each test starts on an empty database with fine location granted and GPS enabled.
 * The work state, read through workout3.WorkoutManager, is expected to be 1 while recording and 3
 * while paused, and the session id is expected to be -1 once the ride has stopped.
 */
package workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import http.HttpClient;
import com.zaltarix.aidl.IRecordMetaCallback;
import com.zaltarix.aidl.ISkiingBinder;
import com.zaltarix.aidl.RecordMetaBean;
import com.zaltarix.data.Record;
import com.zaltarix.service.WorkoutService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import app.dao.DataManager;
import recording.RecordDataCalculator;

@RunWith(RobolectricTestRunner.class)
public class RideRecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    private final workout3.WorkoutManager workState = workout3.WorkoutManager.getInstance();
    /**
     * Replaced by each meta callback; ride() compares references to tell that a new update has
     * arrived.
     */
    private RecordMetaBean lastMeta;
    private static long time = 1_700_000_000_000L; // GpsLocator keeps its last fix across tests: later fixes only
    private double lat = 40.95;

    /**
     * Polls up to 500 times, each time draining the main looper and then sleeping 10 ms, so about
     * 5 s at most. The final assert fails the test if the condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** Rides about 30 m north at 5 m/s with 5 m accuracy, once GPS is listening. */
    private void ride(int fixes) throws Exception {
        // Fixes simulated before the service has asked for GPS updates would reach no listener, so
        // sending waits for a registered request.
        waitFor(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        for (int i = 0; i < fixes; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat += 0.00027);
            location.setLongitude(115.4);
            location.setAltitude(1500);
            location.setSpeed(5);
            location.setAccuracy(5);
            location.setTime(time += 6000);
            location.setElapsedRealtimeNanos(time * 1_000_000);
            // Waiting for a different bean object means each fix has been handled before the next
            // is sent. A fix that yields no callback makes waitFor fail.
            final RecordMetaBean before = lastMeta;
            shadowOf(locationManager).simulateLocation(location);
            waitFor(() -> lastMeta != before);
        }
    }

    @Before
    public void freshStoreAndGps() throws Exception {
        HttpClient.init(app);
        // Puts a newly built instance into DataManager's private helper field, so each test starts
        // with an empty store; this needs a no-argument constructor on the helper's type.
        Field helper = DataManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        java.lang.reflect.Constructor<?> fresh = helper.getType().getDeclaredConstructor();
        fresh.setAccessible(true);
        helper.set(DataManager.getInstance(), fresh.newInstance());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A service restarted while a ride was recording (work state 1) goes on recording that ride. */
    @Test
    public void restartedServiceContinuesTheUnfinishedRide() throws Exception {
        // Seeds an unfinished ride: a session is opened and then stored with work state 1, as if
        // recording had been cut off.
        RecordDataCalculator calculator = new RecordDataCalculator();
        calculator.init(app);
        calculator.reset();
        long sessionId = calculator.startSession();
        DataManager.getInstance().insertWorkout(app, String.valueOf(sessionId), 1);

        // startCommand(0, 1) delivers flags 0 and start id 1, the call a service receives when it
        // is started again.
        WorkoutService service = Robolectric.buildService(WorkoutService.class).create().startCommand(0, 1).get();
        ISkiingBinder binder = ISkiingBinder.Stub.asInterface(service.onBind(new Intent()));
        binder.registMetaCallback(new IRecordMetaCallback.Stub() {
            @Override
            public void onRecordMetaUpdate(RecordMetaBean meta) {
                lastMeta = meta;
            }
        });
        ride(3);
        // Three fixes are expected to leave two GPS rows. The other test expects 9 rows for 10
        // fixes, one fewer than the fixes in both cases.
        assertEquals(2, DataManager.getInstance().queryGpsSessions(app, String.valueOf(sessionId)).size());
        binder.stopWorkout();
        // Stopping must also remove the GPS request; waiting for that keeps the request from
        // spilling into the next test.
        waitFor(() -> shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void rideIsRecordedPausedResumedAndSaved() throws Exception {
        WorkoutService service = Robolectric.buildService(WorkoutService.class).create().get();
        // Registers the service's binder so that a bindService call for WorkoutService is handed
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WorkoutService.class), service.onBind(new Intent()));

        WorkoutManager manager = WorkoutManager.getInstance();
        manager.attach(app);
        // -2 means the callback has not run yet; the test expects it to be called with 0.
        final long[] started = {-2};
        manager.startWorkout(id -> started[0] = id);
        waitFor(() -> started[0] == 0);
        manager.registerMetaCallback(new IRecordMetaCallback.Stub() {
            @Override
            public void onRecordMetaUpdate(RecordMetaBean meta) {
                lastMeta = meta;
            }
        });
        waitFor(() -> { workState.refreshData(); return workState.getWorkState() == 1; });
        long sessionId = workState.getSessionId();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
        ride(5);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Five fixes 30 m apart give four gaps: 4 × 30 m = 0.12 km.
        assertEquals(4 * 30 / 1000.0, lastMeta.distance, 0.01);
        // 18 is 5 m/s in km/h (5 × 3.6).
        assertEquals(18, lastMeta.speed, 0);

        manager.pauseWorkout();
        waitFor(() -> { workState.refreshData(); return workState.getWorkState() == 3; });
        RecordMetaBean paused = lastMeta;
        // An empty fix sent while paused must not produce a callback. After 100 ms the last bean
        // must still be the very same object.
        shadowOf(locationManager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        Thread.sleep(100);
        assertTrue(paused == lastMeta);

        PowerManager.WakeLock pausedLock = ShadowPowerManager.getLatestWakeLock();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        manager.continueWorkout(); // without GPS the ride stays paused and lets go of the lock again
        // A continue without GPS must take a new wake lock and then release it, and the state must
        // stay 3.
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != pausedLock && !ShadowPowerManager.getLatestWakeLock().isHeld());
        workState.refreshData();
        assertEquals(3, workState.getWorkState());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        manager.continueWorkout();
        waitFor(() -> { workState.refreshData(); return workState.getWorkState() == 1; });
        ride(5);
        manager.stopWorkout();
        waitFor(() -> { workState.refreshData(); return workState.getSessionId() == -1; });

        Record record = DataManager.getInstance().queryRecord(app, String.valueOf(sessionId));
        assertNotNull(record);
        // 0.27 km is nine 30 m gaps. Latitude keeps rising across the pause, so the step from the
        // last fix before the pause to the first fix after it is counted along with the 4 + 4
        // steps within the two legs.
        assertEquals(0.27, record.getDistance(), 0.01);
        assertEquals(10, record.getTime_active());
        assertEquals(18, record.getMax_speed(), 0);
        assertEquals(9, DataManager.getInstance().queryGpsSessions(app, String.valueOf(sessionId)).size());
        assertTrue(record.getEnd_date() > 0);
        // After stopping, the manager is expected to hold no meta data.
        assertNull(manager.getMetaData());
    }
}
