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
        assertTrue(AppConfig.isOversea);
        assertEquals(AppConfig.storageDir + "image/", AppConfig.imageDir);

        SkiApplication.inBackground = true; // as in a new process
        List<String> events = new ArrayList<>();
        IntentFilter filter = new IntentFilter("APP_FOREGROUND_ACTION");
        filter.addAction("APP_BACKGROUND_ACTION");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, filter);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.pause().stop();
        first.restart().start().resume();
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
        Activity splash = Robolectric.buildActivity(com.zaltarix.ui.SplashActivity.class, launch).setup().get();
        android.view.View login = splash.findViewById(R.id.login_btn);
        assertEquals(android.view.View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(com.zaltarix.ui.login.LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
