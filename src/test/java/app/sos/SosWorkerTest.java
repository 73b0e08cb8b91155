/*
 * Runs SosWorker through WorkManager twice against the local server: first with a valid token from
 * a fresh login, then with the token "expired". Outcomes come from the "sos_send_event"
 * LiveDataBus channel, observed with observeForever so no lifecycle owner is needed, and the
 * server's recorded sosEvents show what really arrived. Both runs share one results list, so the
 * second run waits for a second entry.
 */
package app.sos;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zaltarix.business.workers.SosWorker;
import com.zaltarix.livedatabus.LiveDataBus;
import com.zaltarix.rxbus.event.SosEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.prefs.PrefsHelper;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SosWorkerTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SosTestKit.start();
    }

    @After
    public void stop() throws Exception {
        SosTestKit.stop(server);
    }

    /** The worker sends the fix with the stored token; a refused token is reported as a failure. */
    @Test
    public void sendsTheFallAndReportsTheResult() throws Exception {
        List<SosEvent> results = new ArrayList<>();
        // Registered before the first run so no outcome is missed; entries keep arrival order.
        LiveDataBus.getInstance().<SosEvent>getChannel("sos_send_event").observeForever(results::add);
        // login returns a token without making the rider the app's user; the worker picks it up
        // from app_net_token.
        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "app_net_token", SosTestKit.login("rider-w"));
        run(results, 1);
        assertEquals(true, results.get(0).sendSuccess);
        // The lat and lng input strings reach the server unchanged, as "46.5" and "7.25".
        Map<String, Object> sos = server.sosEvents().get(0);
        assertEquals("46.5", sos.get("latitude"));
        assertEquals("7.25", sos.get("longitude"));

        PrefsHelper.putStringPref(RuntimeEnvironment.getApplication(), "app_net_token", "expired");
        run(results, 2);
        assertEquals(false, results.get(1).sendSuccess);
        // Still one recorded event: the refused request added nothing on the server.
        assertEquals(1, server.sosEvents().size());
    }

    /**
     * Enqueues one request with fixed coordinates, then waits up to 10 s (200 polls of 50 ms)
     * until the list holds count results.
     */
    private static void run(List<SosEvent> results, int count) throws InterruptedException {
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(new OneTimeWorkRequest.Builder(SosWorker.class)
                .setInputData(new Data.Builder().putString("lat", "46.5").putString("lng", "7.25").build()).build());
        SosTestKit.await(10, () -> results.size() == count);
    }
}
