/*
 * Drives SosKit's SOS flow from its triggers: a helmet fall or cancel posted as a DeviceEvent on
 * RxBus, a slide on the countdown screen, and direct startSos calls. Every SosEvent posted on the
 * sos_trigger_event LiveData channel is collected in pages, so a test can check whether the SOS
 * screen was asked to open or to close. Sending needs a contact saved on the stub server and
 * locally, plus a GPS fix given once the kit listens for one; the server's recorded SOS events
 * then show what was sent. Each test cancels any running SOS before the server stops.
 */
package app.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltarix.R;
import com.zaltarix.data.ContactData;
import com.zaltarix.livedatabus.LiveDataBus;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.DeviceEvent;
import com.zaltarix.rxbus.event.SosEvent;
import com.zaltarix.ui.device.SosNewActivity;
import com.zaltarix.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import app.account.UserProfileManager;
import app.channel.SosKit;
import app.dao.DataManager;
import app.prefs.PrefsHelper;
import app.sos2.EmergencyContactsRequest;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SosFallTest {
    private StandInServer server;
    private String userId;
    /**
     * Filled on the main thread by the observer registered in start; observeForever keeps it
     * receiving without a lifecycle owner.
     */
    private final List<SosEvent> pages = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = SosTestKit.start();
        userId = SosTestKit.signIn("rider-s");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LiveDataBus.getInstance().<SosEvent>getChannel("sos_trigger_event").observeForever(pages::add);
    }

    @After
    public void stop() throws Exception {
        // cancelSos runs before the server stops, so any countdown or resend from the test ends
        // first.
        SosKit.getInstance().cancelSos();
        SosTestKit.stop(server);
    }

    /** A fall opens the countdown; without a cancel the SOS goes out with the fix and the contacts. */
    @Test
    public void aFallCountsDownThenSendsTheSos() throws Exception {
        String ecId = addContact("Anna", "600111222");
        SosNewActivity screen = fall();
        TextView time = screen.findViewById(R.id.tv_time);
        SosTestKit.await(5, () -> time.getText().toString().equals("58 s"));
        fix();
        // Up to 75 s for the countdown to run out and the SOS to reach the server; coordinates
        // arrive as strings and contacts as the list of ec ids.
        SosTestKit.await(75, () -> !server.sosEvents().isEmpty());
        Map<String, Object> sos = server.sosEvents().get(0);
        assertEquals("46.5", sos.get("latitude"));
        assertEquals("7.25", sos.get("longitude"));
        assertEquals(Collections.singletonList(ecId), sos.get("contacts"));
        SosTestKit.await(5, () -> screen.findViewById(R.id.tv_label_sms).getVisibility() == View.VISIBLE);
    }

    /** Sliding the cancel control stops the countdown: the screen closes and nothing more ticks. */
    @Test
    public void aCancelStopsIt() throws Exception {
        addContact("Anna", "600111222");
        SosNewActivity screen = fall();
        TextView time = screen.findViewById(R.id.tv_time);
        SosTestKit.await(5, () -> time.getText().length() > 0);
        View slide = screen.findViewById(R.id.sl);
        // A drag across the slider at half its height: down at x = 5, a move every 20 px and 10 ms
        // up to its width, then up at the far edge; a 300 px wide slider gets 15 moves.
        long t = SystemClock.uptimeMillis();
        float y = slide.getHeight() / 2f;
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 20; x <= slide.getWidth(); x += 20) {
            slide.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, slide.getWidth(), y, 0));
        assertTrue(screen.isFinishing());
        // 6 is the state the kit holds after this cancel; the helmet's cancel below leaves the
        // same.
        assertEquals(6, SosKit.getInstance().getState());
        // Text read after the cancel must still match 2.5 s later, so no tick ran once the screen
        // closed.
        CharSequence shown = time.getText().toString();
        Thread.sleep(2500);
        SosTestKit.await(1, () -> true);
        assertEquals(shown, time.getText().toString());
    }

    /** Without contacts nothing counts down, yet the SOS screen is still asked for. */
    @Test
    public void withoutContactsNothingCountsDown() throws Exception {
        // startSos(false) with no contact saved still posts an open-page event, yet after 1.5 s
        // the state is still 0.
        SosKit.getInstance().startSos(false);
        SosTestKit.await(5, () -> !pages.isEmpty());
        assertTrue(pages.get(0).isOpenPage);
        Thread.sleep(1500);
        SosTestKit.await(1, () -> true);
        assertEquals(0, SosKit.getInstance().getState());
    }

    /** The helmet's cancel (DeviceEvent 400) during the countdown closes the screen and stops the SOS. */
    @Test
    public void theHelmetsCancelClosesTheScreen() throws Exception {
        addContact("Anna", "600111222");
        SosNewActivity screen = fall();
        // Code 400 goes through RxBus, the same path the fall takes with code 300.
        DeviceEvent cancel = new DeviceEvent();
        cancel.code = 400;
        RxBus.get().postObj(cancel);
        SosTestKit.await(5, screen::isFinishing);
        // The latest page event has isOpenPage false, the request to close the screen.
        assertFalse(pages.get(pages.size() - 1).isOpenPage);
        assertEquals(6, SosKit.getInstance().getState());
    }

    /** A manual SOS skips the countdown; a refused one is sent again up to 16 times, then reported failed. */
    @Test
    public void aRefusedSosIsResentThenFails() throws Exception {
        addContact("Anna", "600111222");
        // The expired token makes the server refuse each send, so the kit resends until it reports
        // failure.
        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "app_net_token", "expired");
        CountingListener listener = new CountingListener();
        SosKit.getInstance().setListener(listener);
        // startSos(true) skips the countdown, so no tick is counted and the kit reaches state 1
        // before the fix is given.
        SosKit.getInstance().startSos(true);
        SosTestKit.await(5, () -> SosKit.getInstance().getState() == 1);
        fix();
        SosTestKit.await(30, () -> listener.failed);
        assertEquals(0, listener.ticks);
        // 2 is the state left once the failure is reported.
        assertEquals(2, SosKit.getInstance().getState());
    }

    /** The phone's GPS gives a fix once the SOS listens for one. */
    private static void fix() throws Exception {
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Waits until the kit has registered a location listener, since a simulated location
        // reaches only listeners already present.
        SosTestKit.await(5, () -> !gps.getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.5);
        fix.setLongitude(7.25);
        gps.simulateLocation(fix);
    }

    private String addContact(String name, String mobile) {
        // Saves the contact on the stub server with the signed-in token and blocks for the reply;
        // its ec_id ties the local row to the server's contact and is what the sent SOS lists.
        EmergencyContactsRequest request = new EmergencyContactsManager(ApiClient.getInstance()).getEmergencyContacts();
        request.setMobile(mobile).setRemarks(name).setZone("34").setToken(UserProfileManager.getInstance().getNetToken());
        String ecId = request.saveContacts().blockingFirst().getData().getEc_id();
        DataManager.getInstance().insertContact(new ContactData(name, mobile, "34", ecId, userId, ""));
        return ecId;
    }

    /** FunService posts the helmet's fall as DeviceEvent 300; the home screen opens the SOS screen for it. */
    private SosNewActivity fall() throws Exception {
        // HomeActivity is set up before the fall is posted, so it is there to react to it.
        Robolectric.buildActivity(HomeActivity.class).setup();
        DeviceEvent fall = new DeviceEvent();
        fall.code = 300;
        RxBus.get().postObj(fall);
        SosTestKit.await(5, () -> !pages.isEmpty());
        assertTrue(pages.get(0).isOpenPage);
        // The SOS screen is started through the application; the test then builds it from that
        // intent so it runs with the same extras.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SosNewActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(SosNewActivity.class, opened).setup().visible().get();
    }

    /**
     * Counts countdown ticks and records a failure; the other callbacks do nothing.
     */
    private static class CountingListener implements SosKit.SosListener {
        int ticks;
        boolean failed;

        public void onRequesting() {
        }

        public void onCountdownFinished() {
        }

        public void onCountdownTick(float progress, int countdown) {
            ticks++;
        }

        public void onSosSent() {
        }

        public void onSosFailed() {
            failed = true;
        }

        public void onDeviceCancel() {
        }
    }
}
