/*
 * Drives the settings screens under Robolectric. It opens each settings entry, offers an update or
 * not depending on the release the server publishes, downloads that release through
 * DownloadApkService and hands it to the installer, and marks the login type on the account page.
 * The server reads the releases.txt file and apk files that publish writes into the test's
 * temporary folder. IO work runs on the calling thread, and the main looper is idled so that
 * answers reach the views.
 */
package com.zaltarix.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltarix.R;
import com.zaltarix.StandInServers;
import com.zaltarix.service.DownloadApkService;
import com.zaltarix.ui.setting.account.CancelAccountActivity;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.prefs.PrefsHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import standin.server.StandInServer;

/** The settings screens against the stand-in server; requests run in line, answers come on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = StandInServers.start(folder.getRoot());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void stop() {
        RxJavaPlugins.reset();
        StandInServers.stop(server);
    }

    /**
     * Writes the release line, then saves the apk under the name in its third space-separated
     * field. For "1.2.0 0 zaltarix-1.2.0.apk Faster sync" that is zaltarix-1.2.0.apk.
     */
    private void publish(String release, byte[] apk) throws Exception {
        Files.write(new File(folder.getRoot(), "releases.txt").toPath(), release.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder.getRoot(), release.split(" ")[2]).toPath(), apk);
    }

    private AboutActivity openAbout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Idling delivers the answer to the version check, which decides whether the update row is
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        return about;
    }

    @Test
    public void settingsOpenEachEntry() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // rows and screens are parallel arrays: the click on rows[i] must start screens[i], and
        // that screen must be shown once built.
        int[] rows = {R.id.tv_setting_account, R.id.tv_setting_language, R.id.tv_setting_feedback, R.id.tv_setting_about,
                R.id.tv_setting_cancel_account};
        Class<?>[] screens = {AccountActivity.class, LanguageActivity.class, FeedbackActivity.class, AboutActivity.class,
                CancelAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next)
                    .setup().get().getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToInstaller() throws Exception {
        // The last byte is set to a non-zero value, so a short or zero-filled copy fails the byte
        // comparison.
        byte[] apk = new byte[5000];
        apk[4999] = 7;
        publish("1.2.0 0 zaltarix-1.2.0.apk Faster sync", apk);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutActivity about = openAbout();
        View update = about.findViewById(R.id.tv_check_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();

        // The click starts the download service with the file's URL under the server's files path.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(server.baseUrl() + "files/zaltarix-1.2.0.apk", download.getStringExtra("KEY_DOWNLOAD_APP_URL"));
        List<Integer> progress = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // Collects every progress broadcast, so the last one can be checked for 100 and a complete
        // file at the path it reports.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("progress_value", -1));
                paths.add(intent.getStringExtra("file_path"));
            }
        }, new IntentFilter("update_download_progress_action"));
        // FileProvider keeps the folders it resolved first for the whole run; this test's folders are new
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // handleIntent runs the download on the test thread.
        Robolectric.buildIntentService(DownloadApkService.class, download).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(new File(paths.get(paths.size() - 1)).toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider for the downloaded apk,
        // with the Android package archive type.
        assertEquals("content://com.zaltarix.fileprovider/apk/zaltarix-1.2.0.apk", install.getData().toString());
    }

    @Test
    public void olderVersionIsNotOffered() throws Exception {
        // Version 0.9.0 is published, and the update row stays gone.
        publish("0.9.0 1 zaltarix-0.9.0.apk Old", new byte[10]);
        AboutActivity about = openAbout();
        assertEquals(View.GONE, about.findViewById(R.id.tv_check_update).getVisibility());
    }

    @Test
    public void accountPageShowsLoginType() {
        PrefsHelper.putIntPref(app, "LOGIN_TYPE", 7);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The icons are iv_type2 through iv_type8, so index i stands for login type i + 2. Only
        // index 5, iv_type7, matches the stored 7 and is visible.
        int[] icons = {R.id.iv_type2, R.id.iv_type3, R.id.iv_type4, R.id.iv_type5, R.id.iv_type6, R.id.iv_type7, R.id.iv_type8};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(i + 2 == 7 ? View.VISIBLE : View.GONE, account.findViewById(icons[i]).getVisibility());
        }
    }
}
