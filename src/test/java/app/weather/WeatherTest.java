/*
 * Covers two weather paths: an alarm broadcast makes the manifest receiver ask for a network
 * location fix, and WeatherManager delivers the weather for given coordinates to its listeners.
 * Each test gets a fresh StandInServer serving stubs/server/data, started before and stopped
 * after, so the base URL points at it only while the test runs.
 */
package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.zaltarix.SkiApplication;

import com.zaltarix.StandInServers;
import com.zaltarix.data.WeatherData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServers.start(new File("stubs/server/data"));
    }

    @After
    public void stop() {
        StandInServers.stop(server);
    }

    /** The weather alarm's broadcast reaches the manifest receiver, which starts locating. */
    @Test
    public void alarmBroadcastStartsLocating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Code reaching the application through SkiApplication.instance finds the Robolectric
        // application.
        SkiApplication.instance = app;
        // Coarse location is granted so a network-provider request can be made.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // setPackage makes the broadcast explicit to this app, so the receiver declared in the
        // manifest gets it.
        app.sendBroadcast(new Intent("com.zaltarix.update_weather_action").setPackage(app.getPackageName()));
        // Polls up to 100 rounds of 20 ms (about 2 s), idling the main looper each round so posted
        // work runs, until a network-provider request shows up.
        for (int i = 0; i < 100 && shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void weatherOfTheRidersPlaceReachesListeners() throws Exception {
        // Capacity 1: add throws IllegalStateException if a second value arrives before the poll;
        // poll waits up to 10 s and returns null on time-out, which then fails at getCity.
        BlockingQueue<WeatherData> got = new ArrayBlockingQueue<>(1);
        WeatherManager.getInstance().addListener(got::add);
        WeatherManager.getInstance().requestWeather(RuntimeEnvironment.getApplication(), 40.95, 115.41);
        WeatherData data = got.poll(10, TimeUnit.SECONDS);
        // City and condition code come from the server's data for these coordinates.
        assertEquals("Chongli", data.getCity());
        assertEquals("100", data.getNow_code());
    }
}
