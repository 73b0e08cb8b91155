package app.sos;

import java.io.File;
import java.lang.reflect.Field;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import api.ApiClient;
import api.ApiConfig;
import api.ApiHost;
import app.user.api.UserApi;
import standin.server.StandInServer;

/**
 * The stand-in server for the SOS tests: the app's base URL points at it; a rider logs in. Robolectric creates no
 * providers from the manifest: the start-up one (WorkManager) is made here; and it leaves the process name unset,
 * which a device sets to the package name (WorkManager runs work only in the default process).
 */
final class SosServer {
    static StandInServer start() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.zaltarix";
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zaltarix.androidx-startup");
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        System.setProperty(ApiHost.PROPERTY, server.baseUrl());
        Field config = ApiClient.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        return server;
    }

    /** Logs a new rider in and returns the token. */
    static String login(String uuid) {
        return new UserApi(new ApiConfig(ApiHost.getBaseUrl())).login().setLoginType("4").setUuid(uuid)
                .setNick(uuid).setVersion("1.0.0").setLang("en").login().blockingFirst().getData().getToken();
    }
}
