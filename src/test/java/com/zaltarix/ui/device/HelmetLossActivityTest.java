package com.zaltarix.ui.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.zaltarix.SkiApplication;

import java.time.Duration;

import app.channel.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelmetLossActivityTest {

    /** The device receiver on this test's Application and a one-second alarm sound, as at start. */
    private static AudioManager alarmReady(Application app) {
        SkiApplication.instance = app; // set by the Application at start
        // DeviceManager outlives the test's Application: its receiver goes on this one
        ReflectionHelpers.setField(DeviceManager.getInstance(), "eventReceiver", null);
        DeviceManager.getInstance().registerDeviceReceiver();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return app.getSystemService(AudioManager.class);
    }

    /** The loss page sounds its alarm on the loudspeaker until the helmet is back, then closes. */
    @Test
    public void alarmSoundsUntilTheHelmetIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = alarmReady(app);
        ActivityController<HelmetLossActivity> page = Robolectric.buildActivity(HelmetLossActivity.class).setup();
        assertTrue(audio.isSpeakerphoneOn());
        for (int i = 0; i < 100 && shadowOf(audio).getLastAudioFocusRequest() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());

        app.sendBroadcast(new Intent("com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_CONNECTED"));
        for (int i = 0; i < 100 && !page.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertFalse(audio.isSpeakerphoneOn());
    }

    /** An alarm that starts during a call sounds once the call is over. */
    @Test
    public void alarmSoundsOnceACallEnds() throws Exception {
        AudioManager audio = alarmReady(RuntimeEnvironment.getApplication());
        audio.setMode(AudioManager.MODE_IN_CALL);
        ActivityController<HelmetLossActivity> page = Robolectric.buildActivity(HelmetLossActivity.class).setup();
        // the first play, 500 ms after the start, falls in the call and is skipped
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        audio.setMode(AudioManager.MODE_NORMAL);
        for (int i = 0; i < 100 && shadowOf(audio).getLastAudioFocusRequest() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest());
        page.pause().stop().destroy();
    }
}
