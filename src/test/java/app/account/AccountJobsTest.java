/*
 * Drives the account features end to end through their own screens: mail registration and password
 * reset by code, login, nickname, birthday, gender and avatar edits, ride statistics, logout,
 * account cancellation, and phone registration with a country code. Every test but the last two
 * first registers through AccountTestKit.register. Each then checks the app's state (token
 * preference, UserProfileManager, local database) and what the server kept, usually by logging in
 * again and reading the returned profile. The collected LoginEvents give each login's code or
 * error code, and serverLog gives issued codes and SMS targets. Several tests change
 * StandInServer's private state by reflection.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.zaltarix.ui.login.NationalAreaActivity;
import org.robolectric.shadows.ShadowToast;
import app.dialog.SmsCaptchaDialogFragment;
import app.util3.CountryUtils;
import java.util.Map;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.CompoundButton;
import com.zaltarix.data.ExerciseStatisticsBean;
import com.zaltarix.ui.CropActivity;
import com.zaltarix.ui.UserInfoActivity;
import com.zaltarix.ui.setting.account.CancelAccountActivity;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import app.dialog.InputDialog;
import app.dialog.LoopPickerDialog2;
import com.zaltarix.view.loopview.LoopView;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import static org.junit.Assert.assertFalse;
import android.view.View;
import android.widget.TextView;
import com.zaltarix.R;
import com.zaltarix.ui.login.RegisterAndFindPasswordActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import java.lang.reflect.Field;
import altitude.config.AppConfig;
import app.dao.DataManager;
import app.prefs.PrefsHelper;
import standin.server.StandInServer;

/** The account jobs through their screens against the stand-in server in process; requests run in line. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestKit {
    /**
     * Every test that needs an account uses this one; the kit starts a new server before each test
     * and clears app state at both ends.
     */
    private static final String MAIL = "rider@example.com";

    /**
     * Action type 1 registers; after submit the screen must finish and the last LoginEvent must
     * carry code 1, the value these tests treat as a successful login.
     */
    @Test
    public void registerWithTheServersCodeThenLoggedIn() {
        RegisterAndFindPasswordActivity screen = register(1, MAIL, "secret1");
        assertTrue(screen.isFinishing());
        assertEquals(1, logins.get(logins.size() - 1).code);
        // The token stored in preferences must be the one UserProfileManager holds, with the IM
        // client logged in as well.
        String token = PrefsHelper.getStringPref(app, "app_net_token", "");
        assertLoggedIn(token);
        // Registration also writes the user's row to the local database.
        assertNotNull(DataManager.getInstance().queryUser(UserProfileManager.getInstance().getUserId()));
    }

    /**
     * Action type 2 reruns the same screen as a password reset for the existing mail; the screen
     * hands the new password back to its caller under KEY_NEW_PASSWORD.
     */
    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        register(1, MAIL, "secret1");
        AccountManager.getInstance().logout();
        RegisterAndFindPasswordActivity screen = register(2, MAIL, "secret2");
        assertEquals("secret2", shadowOf(screen).getResultIntent().getStringExtra("KEY_NEW_PASSWORD"));
        // Events from registration and reset are cleared so the fresh login is at index 0; login
        // type 3 with an empty zone is the mail login used throughout.
        logins.clear();
        login(3, MAIL, "", "secret2");
        assertEquals(1, logins.get(0).code);
    }

    @Test
    public void profileEditReachesTheServerAndTheScreen() {
        register(1, MAIL, "secret1");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        tap(screen.findViewById(R.id.layout_nickname));
        // The InputDialog is found by its fragment tag and its field filled directly.
        View dialog = ((InputDialog) screen.getSupportFragmentManager().findFragmentByTag("EditNameDialogFragment")).getView();
        ((TextView) dialog.findViewById(R.id.et_content)).setText("Snowy");
        tap(dialog.findViewById(R.id.tv_confirm));
        // The label updates at once; the later login proves the server stored the name too.
        assertEquals("Snowy", ((TextView) screen.findViewById(R.id.user_nickname)).getText().toString());
        login(3, MAIL, "", "secret1");
        assertEquals("Snowy", UserProfileManager.getInstance().getUserInfo().nickName);
    }

    /** A new account's birthday picker opens on the server's date; female picked on the gender wheel reaches the server. */
    @Test
    public void birthdayAndGenderPickersOfANewAccount() {
        register(1, MAIL, "secret1");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The birthday picker is only opened and dismissed, so nothing is sent for the birthday.
        tap(screen.findViewById(R.id.layout_birthday));
        ((LoopPickerDialog2) screen.getSupportFragmentManager().findFragmentByTag("LoopDialogFragment")).dismiss();
        tap(screen.findViewById(R.id.layout_gender));
        View dialog = ((LoopPickerDialog2) screen.getSupportFragmentManager().findFragmentByTag("LoopDialogFragment")).getView();
        LoopView wheel = dialog.findViewById(R.id.picker_one);
        // Position 0 is set on the gender wheel and settled with a synthetic ACTION_UP touch
        // before OK is tapped.
        wheel.setPosition(0);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        tap(dialog.findViewById(R.id.imgOk));
        assertEquals(app.getString(R.string.female), ((TextView) screen.findViewById(R.id.user_gender)).getText().toString());
        login(3, MAIL, "", "secret1");
        // Position 0 shows as female on screen and is stored by the server as gender 1.
        assertEquals(1, UserProfileManager.getInstance().getUserInfo().gender);
    }

    /**
     * A 400x300 PNG written into AppConfig.imageDir is handed to the screen as a captured photo;
     * the crop screen is built from the intent that capture started, and tapping done uploads the
     * crop.
     */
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
        // The avatar URL must point into the server's files/up/ area; the message shows the actual
        // value on failure.
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "files/up/"));
        login(3, MAIL, "", "secret1");
        // A later login returns the same URL, so the server kept it.
        assertEquals(avatar, UserProfileManager.getInstance().getUserInfo().avatar);
    }

    /** An account whose height and weight the server holds empty still logs in. */
    @Test
    public void emptyHeightAndWeightStillLogIn() throws Exception {
        register(1, MAIL, "secret1");
        // The server's private accounts map is reached by reflection; each stored user's height
        // and weight fields are looked up on its own class and set to the empty string.
        Field accounts = StandInServer.class.getDeclaredField("accounts");
        accounts.setAccessible(true);
        for (Object user : ((Map<?, ?>) accounts.get(server)).values()) {
            for (String name : new String[]{"height", "weight"}) {
                Field field = user.getClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(user, "");
            }
        }
        logins.clear();
        login(3, MAIL, "", "secret1");
        assertEquals(1, logins.get(0).code);
        // An empty height comes through in the profile as 0.
        assertEquals(0, UserProfileManager.getInstance().getUserInfo().height);
    }

    /** A cropped file that can't be decoded gives the failure toast instead of a crash. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undecodableCropShowsTheFailure() throws Exception {
        register(1, MAIL, "secret1");
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The file holds text bytes; with NATIVE graphics mode BitmapFactory really decodes, so
        // this decode fails.
        File cropped = new File(AppConfig.imageDir, "cropped.png");
        try (OutputStream out = new FileOutputStream(cropped)) {
            out.write("not an image".getBytes());
        }
        // onCropSuccess is called directly with a file Uri, skipping the crop screen.
        screen.onCropSuccess(android.net.Uri.fromFile(cropped));
        assertEquals(app.getString(R.string.do_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statisticsCountAnUploadedRide() throws Exception {
        register(1, MAIL, "secret1");
        // The ride is uploaded by a raw form POST, not through the app; its time_active of 600
        // must come back as the total time.
        post("skiing/record/up", "token=" + UserProfileManager.getInstance().getNetToken()
                + "&start_date=1700000000&distance=1200&time_active=600&active_nums=2&max_drop=300");
        ExerciseStatisticsManager.getInstance().requestStatistics();
        // idle() runs what the request left on the main looper before the result is read.
        idle();
        ExerciseStatisticsBean stats = ExerciseStatisticsManager.getInstance().getStatistics();
        // Counts come back as strings; the time is parsed as a double so both 600 and 600.0 pass.
        assertEquals("1", stats.act_total_count);
        assertEquals(600, Double.parseDouble(stats.act_total_time), 0);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        register(1, MAIL, "secret1");
        // The token is kept before logout so the server can be asked afterwards whether it still
        // takes it.
        String token = UserProfileManager.getInstance().getNetToken();
        AccountManager.getInstance().logout();
        idle();
        // The default x tells a stored empty token from a missing key: logout must leave the key
        // set to empty.
        assertEquals("", PrefsHelper.getStringPref(app, "app_net_token", "x"));
        assertFalse(UserProfileManager.getInstance().hasNetToken());
        // Reply code 103 for the old token shows the server ended the session too.
        assertTrue(post("user/account", "token=" + token).contains("\"code\":103"));
    }

    @Test
    public void cancelAccountWithTheMailedCode() {
        register(1, MAIL, "secret1");
        CancelAccountActivity screen = Robolectric.buildActivity(CancelAccountActivity.class).setup().get();
        // idle() lets the screen's start-up work finish before the box is checked, which next step
        // requires.
        idle();
        ((CompoundButton) screen.findViewById(R.id.cb_agree)).setChecked(true);
        tap(screen.findViewById(R.id.tv_next_step));
        TextView line = screen.findViewById(R.id.tv_account);
        assertEquals("The verification code will be sent to rider@****", line.getText().toString());
        tap(screen.findViewById(R.id.tv_verification_code));
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
        assertEquals("Verification code sent to rider@****", line.getText().toString());
        // The mailed code is read back from the server log before confirming; logout and the
        // dialog's positive button then finish the cancellation.
        type(screen, R.id.et_code, issuedCode());
        tap(screen.findViewById(R.id.tv_confirm_cancel));
        tap(screen.findViewById(R.id.tv_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        logins.clear();
        login(3, MAIL, "", "secret1");
        // A login to the cancelled account must fail with error code 105.
        assertEquals(105, logins.get(0).errorCode);
    }

    @Test
    public void wrongPasswordGetsTheServersCode() {
        register(1, MAIL, "secret1");
        logins.clear();
        login(3, MAIL, "", "wrong-one");
        // Code -1 with the server's WRONG_PASSWORD constant as the error code shows the app passes
        // the server's code through.
        assertEquals(-1, logins.get(0).code);
        assertEquals(StandInServer.WRONG_PASSWORD, logins.get(0).errorCode);
    }

    @Test
    public void expiredCodeIsRefused() throws Exception {
        // KEY_PHONE_ACTION false opens the mail path; no ACTION_TYPE extra is given.
        Intent intent = new Intent(app, RegisterAndFindPasswordActivity.class).putExtra("KEY_PHONE_ACTION", false);
        RegisterAndFindPasswordActivity screen = Robolectric.buildActivity(RegisterAndFindPasswordActivity.class, intent).setup().get();
        type(screen, R.id.input_account, MAIL);
        tap(screen.findViewById(R.id.send_verify_code_button));
        // Element 1 of every issued code entry is overwritten with "0", which per the test's name
        // expires the code, so submit must then fail.
        Field codes = StandInServer.class.getDeclaredField("codes");
        codes.setAccessible(true);
        for (String[] code : ((Map<String, String[]>) codes.get(server)).values()) code[1] = "0";
        type(screen, R.id.input_verify_code, issuedCode());
        type(screen, R.id.input_password, "secret1");
        tap(screen.findViewById(R.id.submit_button));
        // The screen stays open and shows the text CountryUtils maps WRONG_CODE to.
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(CountryUtils.getErrorStringRes(StandInServer.WRONG_CODE)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countryCodeGoesWithThePhoneNumber() throws Exception {
        // KEY_PHONE_ACTION true opens the phone path; the country is picked on
        // NationalAreaActivity, started for result, and its result intent is fed back to the
        // register screen.
        Intent intent = new Intent(app, RegisterAndFindPasswordActivity.class).putExtra("KEY_PHONE_ACTION", true);
        RegisterAndFindPasswordActivity screen = Robolectric.buildActivity(RegisterAndFindPasswordActivity.class, intent).setup().get();
        tap(screen.findViewById(R.id.country_menu_layout));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        NationalAreaActivity area = Robolectric.buildActivity(NationalAreaActivity.class, pick).setup().get();
        RecyclerView list = area.findViewById(R.id.country_recycler);
        // The country list fills asynchronously, so this polls up to 300 times 10 ms apart (about
        // 3 s), idling the looper and laying the list out at 480x800 until a row exists.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
        // Row 1 is taken; dropping the first character of its code text gives the zone, and the
        // log check re-adds the plus sign.
        View row = list.getChildAt(1);
        String zone = ((TextView) row.findViewById(R.id.country_code)).getText().toString().substring(1);
        tap(row.findViewById(R.id.line));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        type(screen, R.id.input_account, "7700900123");
        // Phone codes need a captcha: the dialog is given the callback message of a passed check,
        // ret 0 with a ticket, before the SMS goes out.
        tap(screen.findViewById(R.id.send_verify_code_button));
        ((SmsCaptchaDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SmsCaptchaDialogFragment"))
                .postMessage("{\"call_method\":\"captchaCallback\",\"params\":\"{\\\"ret\\\":0,\\\"ticket\\\":\\\"t\\\",\\\"randstr\\\":\\\"r\\\"}\"}");
        idle();
        // The server prints each SMS with zone and number, which ties the picked country to the
        // request.
        assertTrue(serverLog.toString().contains("SMS to +" + zone + " 7700900123"));
        type(screen, R.id.input_verify_code, issuedCode());
        type(screen, R.id.input_password, "secret1");
        tap(screen.findViewById(R.id.submit_button));
        assertLoggedIn(PrefsHelper.getStringPref(app, "app_net_token", ""));
        // The chosen zone is remembered under KeyLoginInitCountryCode.
        assertEquals(zone, PrefsHelper.getStringPref(app, "KeyLoginInitCountryCode", ""));
    }
}
