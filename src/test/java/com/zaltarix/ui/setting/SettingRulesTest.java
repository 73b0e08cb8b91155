/*
 * Checks two settings rules under Robolectric. First, the optional update dialog records the
 * offered version as ignored only on cancel. Second, with no language chosen, the language list
 * checks the entry for the default locale.
 */
package com.zaltarix.ui.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.zaltarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import app.dialog.UpdateAppDialog;
import app.prefs.PrefsHelper;
import app.prefs.AppSettings;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    /** Cancelling the optional update ignores that version; OK leaves the ignored one as it was. */
    @Test
    public void cancelIgnoresTheOfferedVersion() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Round 0 offers 130 and presses OK, so the ignored version stays as it was before. Round
        // 1 offers 120 and presses cancel, so it becomes 120.
        long[] offered = {130, 120};
        int[] buttons = {R.id.ll_dialog_ok, R.id.tv_dialog_cancel};
        long before = AppSettings.getInstance().getIgnoreAppVersion(app);
        for (int i = 0; i < 2; i++) {
            UpdateAppDialog dialog = UpdateAppDialog.newInstance(null);
            dialog.setVersion(offered[i]);
            // Each dialog gets its own tag, so the second can be shown while the first may still
            // be attached.
            dialog.show(host.getSupportFragmentManager(), "UpdateAppDialogFragment" + i);
            shadowOf(Looper.getMainLooper()).idle();
            dialog.getView().findViewById(buttons[i]).performClick();
            assertEquals(i == 0 ? before : 120, AppSettings.getInstance().getIgnoreAppVersion(app));
        }
    }

    /** Without a chosen language the list marks the system's, German included. */
    @Test
    public void languageListMarksSystemLanguage() {
        Locale system = Locale.getDefault();
        // With the saved language removed, the list falls back to the default locale, which is set
        // to Germany just below.
        PrefsHelper.removeKey(RuntimeEnvironment.getApplication(), "app_language");
        Locale.setDefault(Locale.GERMANY);
        try {
            LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.rv_language);
            list.measure(0, 0);
            // Lays out the list so that its rows exist as children.
            list.layout(0, 0, 400, 2000);
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View row = list.getChildAt(i);
                CharSequence name = ((android.widget.TextView) row.findViewById(R.id.language_name)).getText();
                boolean checked = ((android.widget.ImageView) row.findViewById(R.id.language_check)).getDrawable() != null;
                // Only the row named Deutsch has a check drawable, and the list holds 9 languages.
                assertEquals(name.toString(), "Deutsch".equals(name.toString()), checked);
            }
            assertEquals(9, list.getAdapter().getItemCount());
        } finally {
            // The default locale applies to the whole JVM, so it is restored even when an assert
            // fails.
            Locale.setDefault(system);
        }
    }
}
