package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

import api.ApiClient;
import api.ApiHost;
import app.dao.DataManager;
import app.prefs.PrefsHelper;
import http.HttpClient;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.server.StandInServer;

/** The account jobs through their screens against the stand-in server in process; requests run in line. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected StandInServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<LoginEvent> logins = new ArrayList<>();
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void start() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(serverLog, true));
        server = StandInServer.start(0, folder.getRoot());
        System.setProperty(ApiHost.PROPERTY, server.baseUrl());
        SkiApplication.instance = SkiApplication.appContext = app;
        HttpClient.init(app);
        resetStatics(ApiClient.class, AccountManager.class, PrefsHelper.class);
        UserProfileManager.getInstance().clearSession();
        NIMClient.loginCheck = server::acceptsImLogin;
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxBus.get().doSubscribe(LoginEvent.class, logins::add, e -> { });
    }

    @After
    public void stop() {
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty(ApiHost.PROPERTY);
        System.setOut(out);
    }

    /** Clears the cached client, facade and preferences, which would outlive this test's application. */
    private static void resetStatics(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The last verification code the server sent by SMS or mail. */
    protected String issuedCode() {
        Matcher m = Pattern.compile("your verification code is (\\d+)").matcher(serverLog.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("no code issued", code);
        return code;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
    }

    /** Registers through the screen (e-mail: no captcha) with the code the server sent. */
    protected RegisterAndFindPasswordActivity register(int actionType, String mail, String password) {
        Intent intent = new Intent(app, RegisterAndFindPasswordActivity.class)
                .putExtra("ACTION_TYPE", actionType).putExtra("KEY_PHONE_ACTION", false);
        RegisterAndFindPasswordActivity screen = Robolectric.buildActivity(RegisterAndFindPasswordActivity.class, intent).setup().get();
        type(screen, R.id.input_account, mail);
        tap(screen.findViewById(R.id.send_verify_code_button));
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
        param.version = "1.0.0";
        param.language = "en";
        AccountManager.getInstance().login(param);
        idle();
    }

    protected static void assertLoggedIn(String serverToken) {
        assertEquals(serverToken, UserProfileManager.getInstance().getNetToken());
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }

    @Test
    public void registerWithTheServersCodeThenLoggedIn() {
        RegisterAndFindPasswordActivity screen = register(1, "rider@example.com", "secret1");
        assertTrue(screen.isFinishing());
        assertEquals(1, logins.get(logins.size() - 1).code);
        String token = PrefsHelper.getStringPref(app, "app_net_token", "");
        assertLoggedIn(token);
        assertNotNull(DataManager.getInstance().queryUser(UserProfileManager.getInstance().getUserId()));
    }
}
