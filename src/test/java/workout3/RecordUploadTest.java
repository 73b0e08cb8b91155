/*
 * Checks that a finished ride which fails to upload stays pending and is sent on a later pass. The
 * test starts a local server, logs a rider in through UserApi, stores that user with an expired
 * token, and records a ride through RecordDataCalculator. It then runs RecordUploader twice: first
 * with the expired token, where the record's upload flag must stay 0, then with the real token,
 * where the flag must become 1 and the server's city and activity id must be saved. The server is
 * stopped after each test.
 */
package workout3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.zaltarix.SkiApplication;
import com.zaltarix.StandInServers;
import com.zaltarix.data.Record;
import com.zaltarix.data.UserData;
import com.zaltarix.http.user.model.LoginResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import api.ApiConfig;
import api.ApiHost;
import app.account.UserProfileManager;
import app.dao.DataManager;
import app.prefs.PrefsHelper;
import app.user.api.UserApi;
import recording.RecordDataCalculator;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecordUploadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stop() {
        StandInServers.stop(server);
    }

    private Record saved(long sessionId) {
        return DataManager.getInstance().queryRecord(app, String.valueOf(sessionId));
    }

    /**
     * Sleeps 50 ms and then drains the main looper, up to 200 times (about 10 s), before the final
     * assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A ride refused by the server stays pending and goes up with the next pass, then is marked uploaded. */
    @Test
    public void failedRideIsRetriedAndMarkedUploaded() throws Exception {
        // Sets the application's static instance and context before any code that reads them runs.
        SkiApplication.instance = app;
        SkiApplication.appContext = app;
        server = StandInServers.start(new File("stubs/server/data"));
        // Replaces DataManager's private helper field with a new instance, so the record table
        // starts empty.
        Field helper = DataManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        Constructor<?> fresh = helper.getType().getDeclaredConstructor();
        fresh.setAccessible(true);
        helper.set(DataManager.getInstance(), fresh.newInstance());

        // The login runs synchronously through blockingFirst(); its user id and token are used
        // below.
        LoginResult rider = new UserApi(new ApiConfig(ApiHost.getBaseUrl())).login().setLoginType("4")
                .setUuid("rider-up").setNick("Rider").setVersion("1.0.0").setLang("en").login().blockingFirst().getData();
        UserData user = new UserData();
        user.setUser_id(rider.getUser_id());
        DataManager.getInstance().insertUser(user);
        PrefsHelper.putStringPref(app, "app_user_id", String.valueOf(rider.getUser_id()));
        // With "expired" as the stored token, the first upload pass is expected to fail.
        PrefsHelper.putStringPref(app, "app_net_token", "expired");
        Method clearSession = UserProfileManager.class.getDeclaredMethod("clearSession"); // an earlier login's session
        clearSession.setAccessible(true);
        clearSession.invoke(UserProfileManager.getInstance());
        UserProfileManager.getInstance().loadUserInfo();

        RecordDataCalculator calculator = new RecordDataCalculator();
        calculator.init(app);
        calculator.reset();
        long sessionId = calculator.startSession();
        // Twelve fixes 30 m apart make 11 × 30 = 330 m, more than the 200 m below which the other
        // test expects a stopped ride to be dropped. So this record is kept.
        for (int i = 0; i < 12; i++) {
            Location location = new Location("gps");
            location.setLatitude(40.95 + i * 0.00027);
            location.setLongitude(115.4);
            location.setAltitude(1500);
            location.setSpeed(5);
            location.setAccuracy(5);
            location.setTime(i * 6000L);
            calculator.processLocation(location, 8);
        }
        calculator.stopSession();

        RecordUploader.getInstance().uploadPendingRecords();
        // The first pass gets a fixed 1.5 s wait instead of a polled one, because the test is
        // checking that nothing changes.
        Thread.sleep(1500);
        assertEquals(0, saved(sessionId).getUpload());

        // Storing the real token from the login lets the second pass go through.
        PrefsHelper.putStringPref(app, "app_net_token", rider.getToken());
        UserProfileManager.getInstance().hasNetToken();
        RecordUploader.getInstance().uploadPendingRecords();
        await(() -> saved(sessionId).getUpload() == 1);
        // City and activity id are expected to be written back from the server's reply once the
        // upload succeeds.
        assertEquals("Chongli", saved(sessionId).getCity());
        assertTrue(!saved(sessionId).getActivity_id().isEmpty());
    }
}
