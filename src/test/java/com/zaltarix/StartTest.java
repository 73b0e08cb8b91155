/*
 * Three checks on start-up: the manifest's application runs its start chain and sets its
 * configuration, the app announces foreground and background through LocalBroadcastManager, and
 * the splash routes by saved token. The token path goes on into HomeActivity and then FunService,
 * each built from the intent the previous step started, so the test follows the same order a real
 * launch takes.
 */
package com.zaltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import altitude.config.AppConfig;
import app.channel.DeviceManager;
import app.prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The manifest's SkiApplication runs its start chain; only the first resume after the app went
     * to the background announces the foreground, and the last stopped screen announces the background.
     */
    @Test
    public void applicationStartsAndAnnouncesForegroundAndBackground() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SkiApplication);
        // The start chain has set the overseas flag and derived imageDir from storageDir plus
        // "image/".
        assertTrue(AppConfig.isOversea);
        assertEquals(AppConfig.storageDir + "image/", AppConfig.imageDir);

        // Forced so the first resume below counts as coming back from the background.
        SkiApplication.inBackground = true; // as in a new process
        List<String> events = new ArrayList<>();
        IntentFilter filter = new IntentFilter("APP_FOREGROUND_ACTION");
        filter.addAction("APP_BACKGROUND_ACTION");
        // The receiver appends each action in arrival order; the final check compares the whole
        // sequence.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, filter);
        // Trace: first's resume announces the foreground; second's resume does not, the app being
        // in front already.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Only second's stop, the last screen to stop, announces the background; first's return
        // then announces the foreground again.
        first.pause().stop();
        second.pause().stop();
        first.restart().start().resume();
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must be
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("APP_FOREGROUND_ACTION", "APP_BACKGROUND_ACTION",
                "APP_FOREGROUND_ACTION"), events);
    }

    /** The manifest's launcher is the splash; without a saved token its login button opens LoginActivity. */
    @Test
    public void splashWithoutTokenOpensLogin() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(com.zaltarix.ui.SplashActivity.class.getName(), launch.getComponent().getClassName());
        // Built with the launch intent, as the launcher would start it.
        Activity splash = Robolectric.buildActivity(com.zaltarix.ui.SplashActivity.class, launch).setup().get();
        android.view.View login = splash.findViewById(R.id.login_btn);
        assertEquals(android.view.View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(com.zaltarix.ui.login.LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** With a saved token the splash opens HomeActivity, whose first resume starts FunService. */
    @Test
    public void splashWithTokenOpensHomeWhichStartsFunService() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the splash is created, so it takes the signed-in path.
        PrefsHelper.putStringPref(app, "app_net_token", "saved-token");
        Activity splash = Robolectric.buildActivity(com.zaltarix.ui.SplashActivity.class).setup().get();
        // The splash's navigation runs from posted work, released here.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(com.zaltarix.ui.home.HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is built from the splash's own intent; idling afterwards lets its first resume
        // start the service.
        Activity homeActivity = Robolectric.buildActivity(com.zaltarix.ui.home.HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(homeActivity).getNextStartedService();
        assertEquals(com.zaltarix.service.FunService.class.getName(), service.getComponent().getClassName());
        org.robolectric.util.ReflectionHelpers.setField(DeviceManager.getInstance(), "eventReceiver", null);
        // Created, then started with flags 0 and start id 1, as the system would.
        org.robolectric.android.controller.ServiceController<com.zaltarix.service.FunService> controller =
                Robolectric.buildService(com.zaltarix.service.FunService.class, service).create().startCommand(0, 1);
        android.app.Service fun = controller.get();
        // After starting, the service runs in the foreground and an alarm is scheduled.
        assertTrue(shadowOf(fun).getLastForegroundNotification() != null);
        assertTrue(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm() != null);
        // Destroying the service runs its onDestroy so it is not left running.
        controller.destroy();
    }
}
