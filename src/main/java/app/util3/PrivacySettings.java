package app.util3;

import com.zaltarix.SkiApplication;

import app.prefs.PrefsHelper;

public class PrivacySettings {

    private boolean privacyAgreementEnabled;

    private boolean flagA;
    private boolean flagB;

    /**
     * Created when the class loads, so SkiApplication.appContext must be set before first use.
     */
    private static final PrivacySettings instance = new PrivacySettings();

    private PrivacySettings() {
        loadSettings();
    }

    public static PrivacySettings getInstance() {
        return instance;
    }

    private void loadSettings() {
        // Read once, defaulting to true when absent, and never reloaded by this instance.
        privacyAgreementEnabled = PrefsHelper.getBooleanPref(SkiApplication.appContext,
                "privacy_agreement_enabled", Boolean.TRUE);

        // Always start true. The setters change memory only.
        flagA = true;
        flagB = true;
    }

    public boolean isPrivacyAgreementEnabled() {
        return privacyAgreementEnabled;
    }

    public boolean getFlagB() {
        return flagB;
    }

    public boolean getFlagA() {
        return flagA;
    }

    public void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    public void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }
}
