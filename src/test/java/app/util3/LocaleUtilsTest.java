package app.util3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    /**
     * Without a stored choice the system locale decides, mapped to LanguageActivity's flags; a chosen
     * flag is stored, wins over the system locale and is applied to the resources.
     */
    @Test
    public void languageChoice() {
        Context context = RuntimeEnvironment.getApplication();
        Locale system = Locale.getDefault();
        // PrefsHelper keeps one preferences object for the whole run: forget a choice an earlier screen stored
        PrefsHelper.removeKey(context, "app_language");
        try {
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("tw", LocaleUtils.getLanguage(context));
            Locale.setDefault(Locale.GERMANY);
            assertEquals("ge", LocaleUtils.getLanguage(context));
            assertEquals("ge", LocaleUtils.getCountry(context));
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals("en", LocaleUtils.getLanguage(context));

            LocaleUtils.setLanguage("cn", context.getResources(), context);
            Locale.setDefault(Locale.ITALY);
            assertEquals("cn", LocaleUtils.getLanguage(context));
            assertEquals("cn", LocaleUtils.getCurrentLanguage(context));
            assertTrue(LocaleUtils.isChinese(context));
        } finally {
            Locale.setDefault(system);
            PrefsHelper.removeKey(context, "app_language");
        }
    }
}
