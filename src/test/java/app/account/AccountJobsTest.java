package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.zaltarix.ui.login.NationalAreaActivity;
import org.robolectric.shadows.ShadowToast;
import app.dialog.SmsCaptchaDialogFragment;
import app.util3.CountryUtils;
import java.util.Map;
import java.util.function.BiPredicate;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.CompoundButton;
import com.zaltarix.data.ExerciseStatisticsBean;
import com.zaltarix.ui.CropActivity;
import com.zaltarix.ui.UserInfoActivity;
import com.zaltarix.ui.setting.account.CancelAccountActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import org.robolectric.shadows.ShadowDialog;
import app.dialog.InputDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import static org.junit.Assert.assertFalse;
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

import altitude.config.AppConfig;
import api.ApiClient;
import api.ApiHost;
import app.dao.DataManager;
import app.util3.ClickThrottle;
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
    private static final String MAIL = "rider@example.com";
    protected StandInServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<LoginEvent> logins = new ArrayList<>();
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private PrintStream out;
    private BiPredicate<String, String> loginCheck;

    @Before
    public void start() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(serverLog, true));
        server = StandInServer.start(0, folder.getRoot());
        System.setProperty(ApiHost.PROPERTY, server.baseUrl());
        SkiApplication.instance = SkiApplication.appContext = app;
        AppConfig.imageDir = app.getCacheDir() + "/image/";
        new File(AppConfig.imageDir).mkdirs();
        HttpClient.init(app);
        reset();
        loginCheck = NIMClient.loginCheck;
        NIMClient.loginCheck = server::acceptsImLogin;
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxBus.get().doSubscribe(LoginEvent.class, logins::add, e -> { });
    }

    @After
    public void stop() throws Exception {
        reset();
        NIMClient.loginCheck = loginCheck;
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty(ApiHost.PROPERTY);
        System.setOut(out);
    }

    /** Clears the session, click throttle, cached client, facade, preferences and file paths, which outlive a test. */
    private static void reset() throws Exception {
        UserProfileManager.getInstance().clearSession();
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        resetStatics(ApiClient.class, AccountManager.class, PrefsHelper.class);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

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
        RegisterAndFindPasswordActivity screen = register(1, MAIL, "secret1");
        assertTrue(screen.isFinishing());
        assertEquals(1, logins.get(logins.size() - 1).code);
        String token = PrefsHelper.getStringPref(app, "app_net_token", "");
        assertLoggedIn(token);
        assertNotNull(DataManager.getInstance().queryUser(UserProfileManager.getInstance().getUserId()));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        register(1, MAIL, "secret1");
        AccountManager.getInstance().logout();
        RegisterAndFindPasswordActivity screen = register(2, MAIL, "secret2");
        assertEquals("secret2", shadowOf(screen).getResultIntent().getStringExtra("KEY_NEW_PASSWORD"));
        logins.clear();
        login(3, MAIL, "", "secret2");
        assertEquals(1, logins.get(0).code);
    }

    @Test
    public void profileEditReachesTheServerAndTheScreen() {
        register(1, MAIL, "secret1");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        tap(screen.findViewById(R.id.layout_nickname));
        View dialog = ((InputDialog) screen.getSupportFragmentManager().findFragmentByTag("EditNameDialogFragment")).getView();
        ((TextView) dialog.findViewById(R.id.et_content)).setText("Snowy");
        tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals("Snowy", ((TextView) screen.findViewById(R.id.user_nickname)).getText().toString());
        login(3, MAIL, "", "secret1");
        assertEquals("Snowy", UserProfileManager.getInstance().getUserInfo().nickName);
    }

    @Test
    public void avatarIsCroppedAndUploaded() throws Exception {
        register(1, MAIL, "secret1");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        File photo = new File(AppConfig.imageDir, "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.onImageCaptured(photo.getPath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        tap(crop.findViewById(R.id.button_done));
        String avatar = UserProfileManager.getInstance().getUserInfo().avatar;
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "files/up/"));
        login(3, MAIL, "", "secret1");
        assertEquals(avatar, UserProfileManager.getInstance().getUserInfo().avatar);
    }

    @Test
    public void statisticsCountAnUploadedRide() throws Exception {
        register(1, MAIL, "secret1");
        post("skiing/record/up", "token=" + UserProfileManager.getInstance().getNetToken()
                + "&start_date=1700000000&distance=1200&time_active=600&active_nums=2&max_drop=300");
        ExerciseStatisticsManager.getInstance().requestStatistics();
        idle();
        ExerciseStatisticsBean stats = ExerciseStatisticsManager.getInstance().getStatistics();
        assertEquals("1", stats.act_total_count);
        assertEquals(600, Double.parseDouble(stats.act_total_time), 0);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        register(1, MAIL, "secret1");
        String token = UserProfileManager.getInstance().getNetToken();
        AccountManager.getInstance().logout();
        idle();
        assertEquals("", PrefsHelper.getStringPref(app, "app_net_token", "x"));
        assertFalse(UserProfileManager.getInstance().hasNetToken());
        assertTrue(post("user/account", "token=" + token).contains("\"code\":103"));
    }

    @Test
    public void cancelAccountWithTheMailedCode() {
        register(1, MAIL, "secret1");
        CancelAccountActivity screen = Robolectric.buildActivity(CancelAccountActivity.class).setup().get();
        idle();
        ((CompoundButton) screen.findViewById(R.id.cb_agree)).setChecked(true);
        tap(screen.findViewById(R.id.tv_next_step));
        tap(screen.findViewById(R.id.tv_verification_code));
        type(screen, R.id.et_code, issuedCode());
        tap(screen.findViewById(R.id.tv_confirm_cancel));
        tap(screen.findViewById(R.id.tv_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        logins.clear();
        login(3, MAIL, "", "secret1");
        assertEquals(105, logins.get(0).errorCode);
    }

    @Test
    public void wrongPasswordGetsTheServersCode() {
        register(1, MAIL, "secret1");
        logins.clear();
        login(3, MAIL, "", "wrong-one");
        assertEquals(-1, logins.get(0).code);
        assertEquals(StandInServer.WRONG_PASSWORD, logins.get(0).errorCode);
    }

    @Test
    public void expiredCodeIsRefused() throws Exception {
        Intent intent = new Intent(app, RegisterAndFindPasswordActivity.class).putExtra("KEY_PHONE_ACTION", false);
        RegisterAndFindPasswordActivity screen = Robolectric.buildActivity(RegisterAndFindPasswordActivity.class, intent).setup().get();
        type(screen, R.id.input_account, MAIL);
        tap(screen.findViewById(R.id.send_verify_code_button));
        Field codes = StandInServer.class.getDeclaredField("codes");
        codes.setAccessible(true);
        for (String[] code : ((Map<String, String[]>) codes.get(server)).values()) code[1] = "0";
        type(screen, R.id.input_verify_code, issuedCode());
        type(screen, R.id.input_password, "secret1");
        tap(screen.findViewById(R.id.submit_button));
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(CountryUtils.getErrorStringRes(StandInServer.WRONG_CODE)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countryCodeGoesWithThePhoneNumber() throws Exception {
        Intent intent = new Intent(app, RegisterAndFindPasswordActivity.class).putExtra("KEY_PHONE_ACTION", true);
        RegisterAndFindPasswordActivity screen = Robolectric.buildActivity(RegisterAndFindPasswordActivity.class, intent).setup().get();
        tap(screen.findViewById(R.id.country_menu_layout));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        NationalAreaActivity area = Robolectric.buildActivity(NationalAreaActivity.class, pick).setup().get();
        RecyclerView list = area.findViewById(R.id.country_recycler);
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
        View row = list.getChildAt(1);
        String zone = ((TextView) row.findViewById(R.id.country_code)).getText().toString().substring(1);
        tap(row.findViewById(R.id.line));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        type(screen, R.id.input_account, "7700900123");
        tap(screen.findViewById(R.id.send_verify_code_button));
        ((SmsCaptchaDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SmsCaptchaDialogFragment"))
                .postMessage("{\"call_method\":\"captchaCallback\",\"params\":\"{\\\"ret\\\":0,\\\"ticket\\\":\\\"t\\\",\\\"randstr\\\":\\\"r\\\"}\"}");
        idle();
        assertTrue(serverLog.toString().contains("SMS to +" + zone + " 7700900123"));
        type(screen, R.id.input_verify_code, issuedCode());
        type(screen, R.id.input_password, "secret1");
        tap(screen.findViewById(R.id.submit_button));
        assertLoggedIn(PrefsHelper.getStringPref(app, "app_net_token", ""));
        assertEquals(zone, PrefsHelper.getStringPref(app, "KeyLoginInitCountryCode", ""));
    }

    /** A form POST to the server; the reply's JSON. */
    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
