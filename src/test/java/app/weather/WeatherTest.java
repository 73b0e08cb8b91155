package app.weather;

import static org.junit.Assert.assertEquals;

import com.zaltarix.data.WeatherData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import api.ApiClient;
import api.ApiHost;
import http.HttpClient;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0, new File("stubs/server/data"));
        System.setProperty(ApiHost.PROPERTY, server.baseUrl());
        HttpClient.init(RuntimeEnvironment.getApplication());
        Field config = ApiClient.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiHost.PROPERTY);
    }

    @Test
    public void weatherOfTheRidersPlaceReachesListeners() throws Exception {
        BlockingQueue<WeatherData> got = new ArrayBlockingQueue<>(1);
        WeatherManager.getInstance().addListener(got::add);
        WeatherManager.getInstance().requestWeather(RuntimeEnvironment.getApplication(), 40.95, 115.41);
        WeatherData data = got.poll(10, TimeUnit.SECONDS);
        assertEquals("Chongli", data.getCity());
        assertEquals("100", data.getNow_code());
    }
}
