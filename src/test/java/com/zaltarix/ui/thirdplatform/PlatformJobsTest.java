/*
 * Runs third-party login end to end: the login screen's platform button records an intent for
 * ThirdPlatformActivity, the test builds that screen from it, the screen answers from the
 * UMShareAPI account table the test fills, and login then moves to Home. qqLogin prepares an
 * installed QQ package and an account, and tapPlatform drives both screens. The invite test reuses
 * that login to get a room through DalveZaViewModel and share its code. start and stop reset what
 * outlives a test: the account singleton, the last click time, the accounts table, debug mode, the
 * IM and voice checks and the Rx handler.
 */
package com.zaltarix.ui.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zaltarix.R;
import com.zaltarix.StandInServers;
import com.zaltarix.ui.home.HomeActivity;
import com.zaltarix.ui.login.LoginActivity;
import com.zaltarix.ui.team.ChatRoomNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import altitude.config.AppConfig;
import app.account.AccountManager;
import app.account.UserProfileManager;
import app.call.CallManager;
import app.prefs.PrefsHelper;
import app.util3.ClickThrottle;
import dalveza.DalveZaViewModel;
import io.agora.rtc.RtcEngine;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.server.StandInServer;

/** Third-party login from the login screen's platform buttons through the sharing screen, and the team invite share, on the platform stand-ins and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServers.start(folder.getRoot());
        // With the singleton cleared, the next use builds a new AccountManager that talks to this
        // test's server.
        forget(AccountManager.class, "instance", null);
        forget(ClickThrottle.class, "lastClick", 0L);
        // Rx io work runs on the calling thread, so requests finish before the next line.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        NIMClient.loginCheck = server::acceptsImLogin;
        RtcEngine.tokenCheck = server::acceptsRoomToken;
    }

    /** Resets a static that outlives a test (the clients hold the last test's server). */
    private static void forget(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared by c itself; the null target sets a static
        // value.
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stop() throws Exception {
        Method clear = UserProfileManager.class.getDeclaredMethod("clearSession");
        clear.setAccessible(true);
        clear.invoke(UserProfileManager.getInstance());
        CallManager.acquire().leaveRoom();
        NIMClient.getService(AuthService.class).logout();
        // Accounts put in by qqLogin would otherwise answer the next test's platform login.
        UMShareAPI.ACCOUNTS.clear();
        // Debug mode switches the login screen to the overseas buttons, so it is turned back off.
        AppConfig.debugMode = false;
        NIMClient.loginCheck = (a, t) -> a != null && t != null;
        RtcEngine.tokenCheck = (c, t) -> true;
        RxJavaPlugins.reset();
        StandInServers.stop(server);
    }

    /** Ticks the agreement, taps a platform button and runs the sharing screen it opens. */
    private LoginActivity tapPlatform(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CompoundButton) login.findViewById(R.id.agreement_checkbox)).setChecked(true);
        login.findViewById(button).performClick();
        // Building ThirdPlatformActivity from the recorded intent runs the platform job; a second
        // of looper time lets its reply reach the login screen and its next step.
        Robolectric.buildActivity(ThirdPlatformActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return login;
    }

    private LoginActivity qqLogin() {
        // A package named as QQ's is installed in the shadow package manager, so the app finds QQ
        // present.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        Map<String, String> account = new HashMap<>();
        account.put("openid", "qq-7");
        account.put("access_token", "tok");
        account.put("screen_name", "Rider");
        // The account map is what the QQ platform hands back: openid, access token and screen
        // name.
        UMShareAPI.ACCOUNTS.put(SHARE_MEDIA.QQ, account);
        return tapPlatform(R.id.qq_button);
    }

    @Test
    public void qqLoginWithItsAccountReachesHome() {
        LoginActivity login = qqLogin();
        // After the reply, login starts Home and keeps the openid under KEY_THIRD_PLATFORM_UID.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("qq-7", PrefsHelper.getStringPref(app, "KEY_THIRD_PLATFORM_UID", ""));
    }

    /** With the overseas buttons the QQ slot logs in through Twitter, whose app is missing by default. */
    @Test
    public void twitterWithoutItsAppShowsTheLoginError() {
        // No Twitter package or account is set up, so the login fails and the screen shows its
        // retry toast.
        AppConfig.debugMode = true;
        tapPlatform(R.id.qq_button);
        assertEquals(app.getString(R.string.login_error_please_try_again_later), ShadowToast.getTextOfLatestToast());
    }

    /** The team screen's invite: its share dialog's WeChat item copies the invite and answers that WeChat is missing. */
    @Test
    public void teamInviteToWechatShowsItIsNotInstalled() throws Exception {
        qqLogin();
        // The application, cast to ViewModelStoreOwner, owns the view model outside any activity.
        DalveZaViewModel model = new ViewModelProvider((ViewModelStoreOwner) app).get(DalveZaViewModel.class);
        // Requests a room token with the QQ rider's session and joins the room when it arrives;
        // observeForever needs no lifecycle owner.
        model.requestRoomToken(null).observeForever(result -> model.joinRoom(result.data));
        // 20 rounds of 50 ms looper time and 20 ms real sleep: one second for the token request
        // and the join.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Built without an intent, the chat screen relies on the call joined above.
        ChatRoomNewActivity room = Robolectric.buildActivity(ChatRoomNewActivity.class).setup().get();
        RecyclerView members = room.findViewById(R.id.chatroom_member_grid);
        members.measure(0, 0);
        members.layout(0, 0, 1080, 1920);
        // The grid is laid out so its holders exist; its second-to-last cell opens the
        // ShareDialog.
        members.findViewHolderForAdapterPosition(members.getAdapter().getItemCount() - 2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("ShareDialog")).getView().findViewById(R.id.share_items);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1920);
        // Item 0 is the WeChat entry; its click copies the invite and shows an AlertDialog whose
        // positive button is pressed next.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is built the same way: invite_content filled with the rider's nickname
        // and the call's channel code.
        String invite = app.getString(R.string.invite_content, UserProfileManager.getInstance().getNickName(), CallManager.acquire().getCallData().channelName);
        assertEquals(invite, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.account_uninstall_wechat), ShadowToast.getTextOfLatestToast());
    }
}
