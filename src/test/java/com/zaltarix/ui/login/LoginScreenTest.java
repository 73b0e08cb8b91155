package com.zaltarix.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zaltarix.R;
import com.zaltarix.business.user.UserStatusListener;
import com.zaltarix.ui.SplashActivity;
import com.zaltarix.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import app.account.AccountTestKit;
import app.account.ExerciseStatisticsManager;
import app.account.UserProfileManager;
import app.dao.DataManager;
import app.dialog.ConfirmDialog;
import app.prefs.PrefsHelper;
import app.util3.AgreementSpan;
import app.util3.CountryUtils;
import standin.server.StandInServer;

/** The login screen's phone page against the stand-in server, and the forced return to login. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AccountTestKit {
    private static final String PHONE = "7700900123";
    private LoginActivity screen;

    /** A phone account under country code 44, made at the server; 44 picked on the login screen before. */
    @Before
    public void phoneAccount() throws Exception {
        post("other/validate/sms", "mobile=" + PHONE + "&zone=44&type=1");
        post("user/register/index", "type=2&name=" + PHONE + "&zone=44&password=secret1&code=" + issuedCode());
        PrefsHelper.putStringPref(app, "KeyLoginInitCountry", "United Kingdom");
        PrefsHelper.putStringPref(app, "KeyLoginInitCountryCode", "44");
    }

    private View phonePage() {
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        View page = screen.getSupportFragmentManager().findFragmentByTag("phoneLoginFragment").getView();
        ((CompoundButton) page.findViewById(R.id.agreement_checkbox)).setChecked(true);
        return page;
    }

    private void logIn(View page, String phone, String password) {
        ((TextView) page.findViewById(R.id.username_edit_text)).setText(phone);
        ((TextView) page.findViewById(R.id.password_edit_text)).setText(password);
        tap(page.findViewById(R.id.login_button));
    }

    /** The server keys phone accounts by country code and number: the login passes only with 44 sent. */
    @Test
    public void phoneLoginSavesTheTokenWritesTheUserAndOpensHome() throws Exception {
        logIn(phonePage(), PHONE, "secret1");
        String token = PrefsHelper.getStringPref(app, "app_net_token", "");
        assertLoggedIn(token);
        assertNotNull(DataManager.getInstance().queryUser(UserProfileManager.getInstance().getUserId()));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequestAndAWrongPasswordShowsTheServersMessage() throws Exception {
        View page = phonePage();
        logIn(page, "", "secret1");
        assertEquals(app.getString(R.string.input_account_hint), ShadowToast.getTextOfLatestToast());
        logIn(page, PHONE, "");
        assertEquals(app.getString(R.string.input_password_empty_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(serverLog.toString().contains("user/login"));
        logIn(page, PHONE, "wrong-one");
        assertEquals(app.getString(CountryUtils.getErrorStringRes(StandInServer.WRONG_PASSWORD)), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /** The e-mail page keeps the way back to phone login and the forgotten password. */
    @Test
    public void emailPageKeepsTheSwitchAndForgotPassword() {
        tap(phonePage().findViewById(R.id.switch_login_type_button));
        View page = screen.getSupportFragmentManager().findFragmentByTag("emailLoginFragment").getView();
        assertTrue(page.findViewById(R.id.switch_login_type_button).isShown());
        assertTrue(page.findViewById(R.id.register_button).isShown());
    }

    /** A screen recreated by a rotation keeps one phone page: the one the fragment manager restored. */
    @Test
    public void recreatedScreenKeepsOnePhonePage() {
        LoginActivity recreated = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
        idle();
        int pages = 0;
        for (androidx.fragment.app.Fragment fragment : recreated.getSupportFragmentManager().getFragments()) {
            if ("phoneLoginFragment".equals(fragment.getTag())) pages++;
        }
        assertEquals(1, pages);
    }

    /** The agreement's two names are links, each to its own page. */
    @Test
    public void agreementNamesOpenTheirPages() {
        TextView agreement = phonePage().findViewById(R.id.agreement_text);
        AgreementSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), AgreementSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(agreement);
        links[1].onClick(agreement);
        assertNotEquals(shadowOf(app).getNextStartedActivity().getStringExtra("url"), shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * FunService watches the login state: the IM stand-in putting the user out opens home with the kick-out action,
     * a request answered "token expired" opens login; both end the session.
     */
    @Test
    public void kickOutAndExpiredTokenEndTheSession() throws Exception {
        try {
            logIn(phonePage(), PHONE, "secret1");
            UserStatusListener.getInstance().observeLoginStatus(); // FunService starts once home opens
            shadowOf(app).clearNextStartedActivities();
            Object im = NIMClient.getService(AuthService.class);
            Method setStatus = im.getClass().getDeclaredMethod("setStatus", StatusCode.class);
            setStatus.setAccessible(true);
            setStatus.invoke(im, StatusCode.KICKOUT);
            idle();
            android.content.Intent kicked = shadowOf(app).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), kicked.getComponent().getClassName());
            assertEquals("", PrefsHelper.getStringPref(app, "app_net_token", "x"));
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().newIntent(kicked).get();
            idle();
            ((ConfirmDialog) home.getSupportFragmentManager().findFragmentByTag("KicoutDialog")).onOkClick();
            assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            logIn(phonePage(), PHONE, "secret1");
            shadowOf(app).clearNextStartedActivities();
            Field sessions = StandInServer.class.getDeclaredField("sessions");
            sessions.setAccessible(true);
            for (Object session : ((Map<?, ?>) sessions.get(server)).values()) {
                Field until = session.getClass().getDeclaredField("until");
                until.setAccessible(true);
                until.set(session, 0L);
            }
            ExerciseStatisticsManager.getInstance().requestStatistics();
            idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", PrefsHelper.getStringPref(app, "app_net_token", "x"));
        } finally {
            UserStatusListener.getInstance().disposeLoginSubscription();
            UserStatusListener.getInstance().unobserveOnlineStatus();
        }
    }
}
