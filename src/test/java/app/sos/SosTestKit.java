package app.sos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.zaltarix.SkiApplication;
import com.zaltarix.StandInServers;
import com.zaltarix.data.ContactData;
import com.zaltarix.database.contentprovide.SkiContentProvide;
import com.zaltarix.http.user.model.LoginResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.ApiConfig;
import api.ApiHost;
import app.account.UserProfileManager;
import app.dao.DataManager;
import app.prefs.PrefsHelper;
import app.sos2.EmergencyContactsRequest;
import app.user.api.UserApi;
import http.HttpClient;
import standin.server.StandInServer;

/**
 * The SOS tests' set-up: the application context where the app keeps it, the app's base URL pointing at a stand-in
 * server, a new local store; a rider signs in (token and user id stored where the login stores them). Robolectric
 * creates no providers from the manifest: the start-up one (WorkManager) and the local data's are made here; and it
 * leaves the process name unset, which a device sets to the package name (WorkManager runs work only in the default
 * process).
 */
final class SosTestKit {
    static StandInServer start() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.zaltarix";
        SkiApplication.instance = SkiApplication.appContext = RuntimeEnvironment.getApplication();
        HttpClient.init(RuntimeEnvironment.getApplication());
        Field store = DataManager.class.getDeclaredField("helper");
        store.setAccessible(true);
        Constructor<?> fresh = store.getType().getDeclaredConstructor();
        fresh.setAccessible(true);
        store.set(DataManager.getInstance(), fresh.newInstance());
        Robolectric.setupContentProvider(SkiContentProvide.class, "com.zaltarix.contentProvider.SQLite");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zaltarix.androidx-startup");
        return StandInServers.start(new File("stubs/server/data"));
    }

    /** Stops the server and leaves no client or base URL behind pointing at it. */
    static void stop(StandInServer server) throws Exception {
        StandInServers.stop(server);
        forgetClient();
    }

    private static void forgetClient() throws Exception {
        Field config = ApiClient.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    /** Logs a new rider in and returns the token. */
    static String login(String uuid) {
        return new UserApi(new ApiConfig(ApiHost.getBaseUrl())).login().setLoginType("4").setUuid(uuid)
                .setNick(uuid).setVersion("1.0.0").setLang("en").login().blockingFirst().getData().getToken();
    }

    /** Logs a new rider in as the app's user (any earlier session cleared); returns the user id. */
    static String signIn(String uuid) throws Exception {
        LoginResult r = new UserApi(new ApiConfig(ApiHost.getBaseUrl())).login().setLoginType("4").setUuid(uuid)
                .setNick(uuid).setVersion("1.0.0").setLang("en").login().blockingFirst().getData();
        Method clear = UserProfileManager.class.getDeclaredMethod("clearSession");
        clear.setAccessible(true);
        clear.invoke(UserProfileManager.getInstance());
        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "app_net_token", r.getToken());
        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "app_user_id", String.valueOf(r.getUser_id()));
        UserProfileManager.getInstance().loadUserInfo();
        return String.valueOf(r.getUser_id());
    }

    static List<ContactData> serverContacts() {
        EmergencyContactsRequest request = new EmergencyContactsManager(ApiClient.getInstance()).getEmergencyContacts();
        request.setToken(UserProfileManager.getInstance().getNetToken());
        return request.getContacts().blockingFirst().getData();
    }

    /** Runs the main looper until done, up to the given seconds. */
    static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
