package app.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaltarix.ui.emergency.EmergencyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account.EmergencyManager;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SosStatementTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SosTestKit.start();
        EmergencyManager.getInstance().setSosStatement(null);
    }

    @After
    public void stop() throws Exception {
        SosTestKit.stop(server);
        EmergencyManager.getInstance().setSosStatement(null);
    }

    /** The SOS statement comes from the server and is shown once, at the first SOS tap. */
    @Test
    public void theStatementIsShownOnce() throws Exception {
        EmergencyManager.getInstance().requestSosStatement();
        SosTestKit.await(5, () -> EmergencyManager.getInstance().getSosStatement() != null);
        Activity screen = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        assertTrue(EmergencyManager.getInstance().showSosStatement(screen));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Emergency contact statement", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("When the helmet detects a fall"));
        assertFalse(EmergencyManager.getInstance().showSosStatement(screen));
    }
}
