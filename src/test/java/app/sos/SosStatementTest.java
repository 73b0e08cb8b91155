/*
 * Checks that Home fetches the SOS statement from the local StandInServer and, on the first tap of
 * the toolbar menu button, shows it in a dialog instead of opening the emergency screen; the
 * second tap then starts EmergencyActivity. Set-up and tear-down go through SosTestKit, and both
 * clear the statement kept by the EmergencyManager singleton, so a statement left by another test
 * can neither skip the wait nor change what the tap does.
 */
package app.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zaltarix.R;
import com.zaltarix.ui.emergency.EmergencyActivity;
import com.zaltarix.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account.EmergencyManager;
import app.util3.PrivacySettings;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SosStatementTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = SosTestKit.start();
        // The singleton lives for the whole run, so without this reset the wait in the test could
        // pass at once on an old statement instead of this run's fetch.
        EmergencyManager.getInstance().setSosStatement(null);
    }

    @After
    public void stop() throws Exception {
        SosTestKit.stop(server);
        // Cleared again afterwards so later tests start with no statement.
        EmergencyManager.getInstance().setSosStatement(null);
    }

    /** Home asks the server for the SOS statement and shows it once, at the first SOS tap; the next tap goes on. */
    @Test
    public void theStatementIsShownOnce() throws Exception {
        // Signs in before Home is built, so Home starts with a stored token and user id.
        SosTestKit.signIn("rider-t");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's request completes asynchronously; the wait polls every 50 ms while idling the
        // main looper, up to 100 rounds (5 s), and fails if no statement arrived.
        SosTestKit.await(5, () -> EmergencyManager.getInstance().getSosStatement() != null);
        // The disclaimer flag and background-location permission are settled before the tap; the
        // test then expects the latest dialog to be the statement's.
        PrivacySettings.getInstance().setDisclaimerPending(false);
        shadowOf(home).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        home.findViewById(R.id.home_toolbar_img_menu).performClick();
        // getLatestDialog returns the most recently shown dialog, which the first tap must have
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Emergency contact statement", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("When the helmet detects a fall"));
        // The first tap starts no activity: the statement takes the place of navigation.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Statement already shown, so this tap goes straight on.
        home.findViewById(R.id.home_toolbar_img_menu).performClick();
        assertEquals(EmergencyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
