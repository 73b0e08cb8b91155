/*
 * Shows SwitchDialog in a FragmentActivity, picks the first mode and confirms, then checks that
 * the listener ran, that mode 1 was stored and that the alert flag ended up off.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zaltarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.prefs.AppSettings;
import app.prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SwitchDialogTest {
    @Test
    public void confirmStoresTheChosenSportModeAndContinues() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before showing so the dialog layout inflates with the app's theme.
        activity.setTheme(R.style.AppTheme);
        SwitchDialog dialog = SwitchDialog.newInstance(null);
        boolean[] confirmed = {false};
        dialog.setListener(() -> confirmed[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "SkiPromptDialog");
        // Idling lets the fragment transaction run, so the dialog's view exists before
        // findViewById.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.modeOne).performClick();
        dialog.getView().findViewById(R.id.confirm_txt).performClick();
        assertTrue(confirmed[0]);
        // Two is only the fallback; reading 1 shows the confirm stored the first mode.
        assertEquals(1, AppSettings.getInstance().getSkiingMode(activity, 2));
        // The prompt opens switched off whatever was stored, so confirming turns it off.
        assertFalse(AppSettings.getInstance().isShowAlert(activity));
        // The dialog base stores the app language; PrefsHelper's preferences outlive this test.
        PrefsHelper.removeKey(activity, "app_language");
    }
}
