/*
 * Drives a whole ride through the map fragment's own buttons under Robolectric. The workout
 * service is bound in by hand, the fragment is hosted in a bare FragmentActivity, and GNSS status
 * and location fixes are pushed through the shadow LocationManager. Each fix waits until the time
 * field changes, so the screen has handled it before the next one arrives, and every button press
 * first moves the main looper's clock on by a second. Singletons that hold the application, server
 * or last fix are reset before and after the run, and the data store's helper is rebuilt so rows
 * from one run are not seen by the next. The test ends by checking the saved record, the stored
 * skiing mode and the record screen's launch intent.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltarix.R;
import com.zaltarix.StandInServers;
import com.zaltarix.data.Record;
import com.zaltarix.service.WorkoutService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.dao.DataManager;
import app.location.LocationService;
import app.prefs.AppSettings;
import app.prefs.PrefsHelper;
import app.weather.WeatherManager;
import gps.location.GpsLocator;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapControlsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    /**
     * Its values are only current after refreshData, so every state check below calls refreshData
     * first.
     */
    private final workout3.WorkoutManager workState = workout3.WorkoutManager.getInstance();
    /**
     * Fix clock in epoch milliseconds, moved on 6000 ms per fix; being static, it keeps rising
     * across every ride call in the JVM.
     */
    private static long time = 1_800_000_000_000L;
    /**
     * Latitude of the last fix; each fix adds 0.00027 degrees, about 30 m north.
     */
    private double lat = 40.95;
    private StandInServer server;
    private WorkoutMapFragment map;

    /**
     * Polls up to 500 rounds, each draining the paused main looper and sleeping 10 ms, about five
     * seconds in all; the closing assert fails the test if the condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Advances the main looper's clock a full second before the click, then runs whatever the
     * click posted, so the assertions that follow see its effects.
     */
    private void click(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past ClickThrottle
        map.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) map.getView().findViewById(id)).getText().toString();
    }

    /** Rides 30 m north every 6 s at 5 m/s under 10 satellites, each fix shown on the map before the next. */
    private void ride(int fixes) throws Exception {
        // Fixes are only simulated once the fragment has asked the GPS provider for updates, since
        // a simulated location reaches only listeners already registered.
        waitFor(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        GnssStatus.Builder sky = new GnssStatus.Builder();
        // Ten GPS satellites with a 40 dB-Hz signal, each marked as used in the fix; the GPS level
        // icon checked later is drawn from this status.
        for (int i = 1; i <= 10; i++) {
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, 90, true, true, true, false, 0, false, 0);
        }
        shadowOf(locationManager).simulateGnssStatus(sky.build());
        for (int i = 0; i < fixes; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // 0.00027 degrees of latitude is about 30 m, and over 6 s that is 5 m/s, which the
            // sheet shows as 5 × 3.6 = 18.0.
            location.setLatitude(lat += 0.00027);
            location.setLongitude(115.4);
            location.setAltitude(1500);
            location.setSpeed(5);
            location.setAccuracy(5);
            location.setTime(time += 6000);
            // The same milliseconds scaled to nanoseconds, so both clocks on a fix advance
            // together.
            location.setElapsedRealtimeNanos(time * 1_000_000);
            shadowOf(locationManager).simulateLocation(location);
            // Snapshot taken before the fix is handled; the time text changing marks the fix as
            // drawn.
            final String before = text(R.id.time_text);
            waitFor(() -> !text(R.id.time_text).equals(before));
        }
    }

    /**
     * Runs both before and after the test. Clearing binder and connection on the connector makes
     * the next bind connect afresh, here to this test's service.
     */
    @Before
    @After
    public void freshSingletonsAndStore() throws Exception {
        Object connector = field(workout.WorkoutManager.class, "connector").get(workout.WorkoutManager.getInstance());
        field(connector.getClass(), "binder").set(connector, null);
        field(connector.getClass(), "connection").set(connector, null);
        // Nulling each static instance makes the next getInstance build a new one.
        for (Class<?> single : new Class<?>[]{GpsLocator.class, LocationService.class, WeatherManager.class}) {
            field(single, "instance").set(null, null); // each holds this test's app, server and last fix
        }
        // Swaps in a new object of the helper's own declared type, built with its no-arg
        // constructor even if private, so no rows or handles from another run remain.
        Field helper = field(DataManager.class, "helper");
        Constructor<?> fresh = helper.getType().getDeclaredConstructor();
        fresh.setAccessible(true);
        helper.set(DataManager.getInstance(), fresh.newInstance());
        // Still null on the before-run, so only the after-run stops the server.
        if (server != null) {
            StandInServers.stop(server);
        }
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The home map's own controls record a ride: start (agreement tip, sport mode prompt), live values and
     * GPS level on the sheet, pause, resume, pause and save; the saved ride opens in the record screen.
     */
    @Test
    public void rideRecordedWithTheMapControls() throws Exception {
        // Stub server answering from the data files under this directory.
        server = StandInServers.start(new File("stubs/server/data"));
        // Granted before the fragment exists, so its permission checks find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is created directly and its binder handed to the shadow application, so a
        // bindService for WorkoutService connects to this instance.
        WorkoutService service = Robolectric.buildService(WorkoutService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WorkoutService.class), service.onBind(new Intent()));

        // The app theme is set before setup so the fragment's views inflate with the app's styles.
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class);
        home.get().setTheme(R.style.AppTheme);
        home.setup();
        // as HomeActivity picks it
        map = AppSettings.getInstance().getMapType(app) == 2 ? GoogleMapFragment.newInstance(null) : GaodeMapFragment.newInstance(null);
        // commitNow attaches the fragment at once; the idle then runs what its creation posted to
        // the main looper.
        home.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, map, "map").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        WeatherManager.getInstance().requestWeather(app, 40.95, 115.41);
        // Waits for the icon to be set before checking its drawable resource and the temperature
        // the stub's weather produced.
        waitFor(() -> ((ImageView) map.getView().findViewById(R.id.weather_status_icon)).getDrawable() != null);
        assertEquals(R.drawable.weather_100, shadowOf(((ImageView) map.getView().findViewById(R.id.weather_status_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("-12°C", text(R.id.weather_status_temperature));

        // Start shows the tip dialog first; accepting it brings up the sport-mode prompt as a
        // child fragment, where modeOne is picked and confirmed, the pick the skiing-mode check
        // reads back as 1.
        click(R.id.start_button);
        AlertDialog tip = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) map.getChildFragmentManager().findFragmentByTag("SkiPromptDialog");
        prompt.getView().findViewById(R.id.modeOne).performClick();
        prompt.getView().findViewById(R.id.confirm_txt).performClick();
        waitFor(() -> text(R.id.status_text).equals(app.getString(R.string.workout_status_ready)));
        // Session id read once the ready status shows; it later finds the saved record and matches
        // the record screen's extra.
        workState.refreshData();
        long sessionId = workState.getSessionId();

        ride(5);
        ImageView gps = map.getView().findViewById(R.id.connect_status_icon);
        // Ten satellites used in the fix show as the excellent level.
        assertEquals(R.drawable.star_excellent, shadowOf(gps.getDrawable()).getCreatedFromResId());
        assertEquals("18.0", text(R.id.secondary_value_text));
        assertEquals("1511", text(R.id.altitude_text)); // 1500 m over the ellipsoid is 1511 m over the geoid here

        click(R.id.start_button); // pauses
        // 3 is the state this test waits for after a pause; refreshData inside the loop makes each
        // poll read the current state.
        waitFor(() -> { workState.refreshData(); return workState.getWorkState() == 3; });
        // With GPS off, the stop button sends the user to the location settings instead of ending
        // the ride, so the control panel stays visible.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.stop_button); // with GPS off it opens the location settings and stays paused
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home.get()).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.control_panel).getVisibility());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Stop while paused resumes, which shows here as work state 1.
        click(R.id.stop_button); // resumes
        waitFor(() -> { workState.refreshData(); return workState.getWorkState() == 1; });
        ride(5);
        // Ten fixes in all, 30 m apart, make nine legs, 9 × 30 = 270 m, shown to one decimal as
        // 0.3.
        assertEquals("0.3", text(R.id.distance_text));
        click(R.id.start_button);
        waitFor(() -> { workState.refreshData(); return workState.getWorkState() == 3; });
        // Save opens a confirmation dialog; confirming ends the session, which the manager reports
        // as session id -1.
        click(R.id.save_button);
        DialogFragment confirm = (DialogFragment) map.getChildFragmentManager().findFragmentByTag("CommAlertDialog");
        confirm.getView().findViewById(R.id.ll_dialog_ok).performClick();
        waitFor(() -> { workState.refreshData(); return workState.getSessionId() == -1; });

        Record record = DataManager.getInstance().queryRecord(app, String.valueOf(sessionId));
        // 0.27 is the 270 m of the nine legs; max speed 18 matches the 5 m/s of every fix.
        assertEquals(0.27, record.getDistance(), 0.01);
        assertEquals(10, record.getTime_active());
        assertEquals(18, record.getMax_speed(), 0);
        assertEquals(1, AppSettings.getInstance().getSkiingMode(app, 2));
        // The record screen was started with the saved session's id as its extra.
        assertEquals(sessionId, shadowOf(home.get()).getNextStartedActivity().getLongExtra("KEY_HISTORY_TRACK_RECORD_ID", -1));
        // The sheet's distance is reset once the ride is saved.
        assertEquals("0.0", text(R.id.distance_text));
        home.pause().stop().destroy(); // the presenter lets go of the weather, device and room listeners
        PrefsHelper.removeKey(app, "app_language"); // stored by the dialogs' base; PrefsHelper's preferences outlive the test
    }
}
