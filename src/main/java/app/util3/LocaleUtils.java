package app.util3;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

import app.prefs.PrefsHelper;

/**
 * The app's language flags: "cn", "tw", "en", "it", "ge", "ru", "ko", "es", "fr" (LanguageActivity's list).
 * The chosen flag is stored by setLanguage; until one is chosen the system locale decides.
 */
public class LocaleUtils {
    private static final String KEY_LANGUAGE = "app_language";

    /** The stored language flag, or the system locale's flag when none is stored. */
    public static String getLanguage(Context context) {
        String lang = PrefsHelper.getStringPref(context, KEY_LANGUAGE, "");
        return TextUtils.isEmpty(lang) ? toFlag(Locale.getDefault()) : lang;
    }

    /** The flag of the locale the context's resources use now (the server's "lang" parameter). */
    public static String getCurrentLanguage(Context context) {
        LocaleListCompat locales = ConfigurationCompat.getLocales(context.getResources().getConfiguration());
        return toFlag(locales.isEmpty() ? Locale.getDefault() : locales.get(0));
    }

    /** Stores the flag and applies its locale to the resources. */
    public static void setLanguage(String lang, Resources resources, Context context) {
        PrefsHelper.putStringPref(context, KEY_LANGUAGE, lang);
        applyLocale(lang, resources);
    }

    /** Applies the stored flag, or the system locale's while none is chosen, without storing it. */
    public static void applyDefaultLanguage(Context context) {
        applyLocale(getLanguage(context), context.getResources());
    }

    private static void applyLocale(String lang, Resources resources) {
        Locale locale = toLocale(lang);
        Locale.setDefault(locale);
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The system region as a flag of the same list, e.g. Germany gives "ge"; never null. */
    public static String getCountry(Context context) {
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
        switch (country) {
            case "de":
                return "ge";
            case "kr":
                return "ko";
            case "hk":
            case "mo":
                return "tw";
            default:
                return country;
        }
    }

    public static boolean isChinese(Context context) {
        String lang = getCurrentLanguage(context);
        return "cn".equals(lang) || "tw".equals(lang);
    }

    static String toFlag(Locale locale) {
        String language = locale.getLanguage();
        switch (language) {
            case "zh":
                String country = locale.getCountry();
                boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country)
                        || "HK".equals(country) || "MO".equals(country);
                return traditional ? "tw" : "cn";
            case "de":
                return "ge";
            case "it":
            case "ru":
            case "ko":
            case "es":
            case "fr":
                return language;
            default:
                return "en";
        }
    }

    static Locale toLocale(String flag) {
        switch (flag == null ? "" : flag) {
            case "cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "tw":
                return Locale.TRADITIONAL_CHINESE;
            case "ge":
                return Locale.GERMAN;
            case "it":
            case "ru":
            case "ko":
            case "es":
            case "fr":
                return new Locale(flag);
            default:
                return Locale.ENGLISH;
        }
    }
}
