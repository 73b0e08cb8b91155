/*
 * Sets up and tears down the app around an in-process StandInServer for each account test. start()
 * sends System.out into serverLog so the server's printed lines (issued codes, SMS targets) can be
 * searched, starts the server in a temporary folder, points ApiHost at it, installs the app
 * context and image folder, swaps the IM login check for the server's, runs RxJava io work on the
 * calling thread and records every LoginEvent. stop() undoes these, and reset() runs at both ends
 * because the singletons and statics it clears outlive a test in one JVM. The helpers drive
 * screens as a user would, with tap waiting past the click throttle.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import java.util.Map;
import java.util.function.BiPredicate;
import androidx.core.content.FileProvider;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.AccountParam;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.LoginEvent;
import com.zaltarix.ui.login.RegisterAndFindPasswordActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import altitude.config.AppConfig;
import api.ApiClient;
import api.ApiHost;
import app.util3.ClickThrottle;
import app.prefs.PrefsHelper;
import http.HttpClient;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.server.StandInServer;

/** The account tests' set-up: the stand-in server in process, the app pointed at it, requests run in line; helpers to tap and type. */
public abstract class AccountTestKit {
    /**
     * Holds the server's files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected StandInServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the subscription in start(); tests clear it so the next login is at index 0.
     */
    protected final List<LoginEvent> logins = new ArrayList<>();
    /**
     * Receives everything printed to System.out during a test, for issuedCode and the log checks.
     */
    protected final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private PrintStream out;
    private BiPredicate<String, String> loginCheck;

    @Before
    public void start() throws Exception {
        out = System.out;
        // The real stream is kept in out and put back in stop().
        System.setOut(new PrintStream(serverLog, true));
        server = StandInServer.start(0, folder.getRoot());
        System.setProperty(ApiHost.PROPERTY, server.baseUrl());
        SkiApplication.instance = SkiApplication.appContext = app;
        AppConfig.imageDir = app.getCacheDir() + "/image/";
        new File(AppConfig.imageDir).mkdirs();
        HttpClient.init(app);
        reset();
        // The hook is static, so the original is saved here and restored in stop().
        loginCheck = NIMClient.loginCheck;
        NIMClient.loginCheck = server::acceptsImLogin;
        // Trampoline runs io work on the calling thread, so a request finishes inside the call
        // that made it and only main-looper work needs idle().
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxBus.get().doSubscribe(LoginEvent.class, logins::add, e -> { });
    }

    @After
    public void stop() throws Exception {
        // Runs again at the end so what a test leaves in the statics doesn't reach the next one.
        reset();
        NIMClient.loginCheck = loginCheck;
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty(ApiHost.PROPERTY);
        System.setOut(out);
    }

    /** Clears the session, click throttle, cached clients, facade, preferences and file paths, which outlive a test. */
    private static void reset() throws Exception {
        UserProfileManager.getInstance().clearSession();
        // Set to 0 so a click time left by an earlier test can't block the first tap.
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        resetStatics(ApiClient.class, AccountManager.class, PrefsHelper.class);
        // FileProvider keeps its path configurations in a static cache; clearing it makes the next
        // lookup read them afresh.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Nulling the cached API means a client made in an earlier test is not reused.
        Field statistics = ExerciseStatisticsManager.class.getDeclaredField("statisticsApi");
        statistics.setAccessible(true);
        statistics.set(ExerciseStatisticsManager.getInstance(), null);
    }

    private static void resetStatics(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // A static is nulled only when non-final, not primitive, and typed as its own
                // class (a singleton), an api. type or SharedPreferences; e.g. a static
                // AccountManager field in AccountManager is nulled, a static int is left.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
                        && (f.getType() == c || f.getType().getName().startsWith("api.") || f.getType().getName().startsWith("android.content.SharedPreferences"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view, a second after the last tap so the click throttle lets it through. */
    protected static void tap(View view) {
        // The main looper's clock moves one second ahead first; performClick must return true,
        // meaning a click listener ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        // Then runs what the click posted.
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The last verification code the server sent by SMS or mail. */
    protected String issuedCode() {
        // The server prints each code as "your verification code is N"; the loop keeps the last
        // match, so after several sends the newest wins, and no match fails the test.
        Matcher m = Pattern.compile("your verification code is (\\d+)").matcher(serverLog.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("no code issued", code);
        return code;
    }

    protected static SharedPreferences prefs() {
        // The app's default preference file, named after the package plus _preferences, opened in
        // private mode (0).
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
    }

    /** Registers through the screen (e-mail: no captcha) with the code the server sent. */
    protected RegisterAndFindPasswordActivity register(int actionType, String mail, String password) {
        // The tests pass ACTION_TYPE 1 to register and 2 to reset a password; KEY_PHONE_ACTION
        // false selects mail.
        Intent intent = new Intent(app, RegisterAndFindPasswordActivity.class)
                .putExtra("ACTION_TYPE", actionType).putExtra("KEY_PHONE_ACTION", false);
        RegisterAndFindPasswordActivity screen = Robolectric.buildActivity(RegisterAndFindPasswordActivity.class, intent).setup().get();
        type(screen, R.id.input_account, mail);
        tap(screen.findViewById(R.id.send_verify_code_button));
        // The code is read only after send was tapped, so it is the one just issued.
        type(screen, R.id.input_verify_code, issuedCode());
        type(screen, R.id.input_password, password);
        tap(screen.findViewById(R.id.submit_button));
        return screen;
    }

    protected void login(int type, String account, String zone, String password) {
        AccountParam param = new AccountParam();
        param.loginType = type;
        param.account = account;
        param.zone = zone;
        param.password = password;
        // Every login sends this fixed version and language.
        param.version = "1.0.0";
        param.language = "en";
        AccountManager.getInstance().login(param);
        // Runs what the login left on the main looper before the caller checks logins.
        idle();
    }

    protected static void assertLoggedIn(String serverToken) {
        assertEquals(serverToken, UserProfileManager.getInstance().getNetToken());
        // The IM client's status must be LOGINED as well.
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }

    /** A form POST to the server; the reply's JSON. */
    protected String post(String path, String form) throws Exception {
        // A plain HttpURLConnection, apart from the app's own HttpClient.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The \A delimiter makes next() return the whole body as one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
