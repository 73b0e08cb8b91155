package com.zaltarix.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zaltarix.R;
import com.zaltarix.StandInServers;
import com.zaltarix.ui.ProfileActivity;
import com.zaltarix.ui.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dialog.MessageDialog2;
import app.dialog.UpdateAppDialog;
import app.prefs.AppSettings;
import app.prefs.PrefsHelper;
import app.util3.ClickThrottle;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.server.StandInServer;

/** HomeActivity (app version 1.0.0) against the stand-in server's releases.txt; requests run in line. */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = StandInServers.start(folder.getRoot());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        PrefsHelper.putStringPref(app, "app_net_token", "saved-token");
    }

    @After
    public void stop() {
        RxJavaPlugins.reset();
        StandInServers.stop(server);
    }

    private HomeActivity openHome(String release) throws Exception {
        Files.write(new File(folder.getRoot(), "releases.txt").toPath(), release.getBytes(StandardCharsets.UTF_8));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Fragment dialog(HomeActivity home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A newer optional version is offered; ignoring it keeps the same version from being offered again. */
    @Test
    public void ignoredOptionalVersionIsNotOfferedAgain() throws Exception {
        Fragment offer = dialog(openHome("1.2.0 0 zaltarix-1.2.0.apk Fixes//Faster sync"), "UpdateAppDialogFragment");
        assertTrue(offer instanceof UpdateAppDialog);
        offer.getView().findViewById(R.id.tv_dialog_cancel).performClick();
        assertEquals(120, AppSettings.getInstance().getIgnoreAppVersion(app));
        assertNull(dialog(openHome("1.2.0 0 zaltarix-1.2.0.apk Fixes//Faster sync"), "UpdateAppDialogFragment"));
    }

    /** Forced newer -> MessageDialog2 only, whose tap opens the download; optional newer -> UpdateAppDialog only,
     *  whose OK starts the download; equal or older -> nothing. */
    @Test
    public void dialogFollowsForcedFlagAndVersion() throws Exception {
        String[] releases = {"2.0.0 1 a.apk Must", "1.0.1 0 b.apk May", "1.0.0 0 c.apk Same", "0.9.0 1 d.apk Old"};
        boolean[][] shown = {{true, false}, {false, true}, {false, false}, {false, false}};
        for (int i = 0; i < releases.length; i++) {
            HomeActivity home = openHome(releases[i]);
            assertEquals(releases[i], shown[i][0], dialog(home, "ForceUpdateDialogFragment") instanceof MessageDialog2);
            assertEquals(releases[i], shown[i][1], dialog(home, "UpdateAppDialogFragment") instanceof UpdateAppDialog);
            if (i == 0) {
                dialog(home, "ForceUpdateDialogFragment").getView().findViewById(R.id.tv_content).performClick();
                assertEquals(server.baseUrl() + "files/a.apk", shadowOf(home).getNextStartedActivity().getDataString());
            } else if (i == 1) {
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                shadowOf(app).clearStartedServices();
                dialog(home, "UpdateAppDialogFragment").getView().findViewById(R.id.ll_dialog_ok).performClick();
                assertEquals(server.baseUrl() + "files/b.apk",
                        shadowOf(app).getNextStartedService().getStringExtra("KEY_DOWNLOAD_APP_URL"));
            }
        }
    }

    /** A newer optional version with fewer digits than the app's (2.0 against 1.0.0) is offered too. */
    @Test
    public void newerVersionWithFewerDigitsIsOffered() throws Exception {
        assertTrue(dialog(openHome("2.0 0 e.apk Newer"), "UpdateAppDialogFragment") instanceof UpdateAppDialog);
    }

    /** HomeActivity's avatar opens ProfileActivity, whose settings row opens SettingActivity. */
    @Test
    public void profileSettingsRowOpensSettings() throws Exception {
        Field lastClick = ClickThrottle.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        HomeActivity home = openHome("");
        home.findViewById(R.id.home_toolbar_profile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        profile.findViewById(R.id.rl_setting).performClick();
        next = shadowOf(profile).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(SettingActivity.class, next).setup().get()
                .getWindow().getDecorView().isShown());
    }
}
