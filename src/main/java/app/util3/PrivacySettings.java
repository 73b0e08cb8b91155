/*
 * Eager singleton holding privacy and tip flags. The agreement flag is read once from preferences
 * when the class initialises. The tip and disclaimer flags start as true in every process and live
 * only in memory, because no setter writes anything back.
 */
package app.util3;

import com.zaltarix.SkiApplication;

import app.prefs.PrefsHelper;

public class PrivacySettings {

    private boolean privacyAgreementEnabled;

    private boolean showStartTip;
    private boolean showEmergencyTip;
    private boolean disclaimerPending;
    private boolean exitFlag;

    /**
     * Built on class load, so the application context must already be set when getInstance is
     * first reached.
     */
    private static final PrivacySettings instance = new PrivacySettings();

    private PrivacySettings() {
        loadSettings();
    }

    public static PrivacySettings getInstance() {
        return instance;
    }

    private void loadSettings() {
        // Defaults to true when the preference was never written; later changes to the stored
        // value are not seen.
        privacyAgreementEnabled = PrefsHelper.getBooleanPref(SkiApplication.appContext,
                "privacy_agreement_enabled", Boolean.TRUE);

        showStartTip = true;
        showEmergencyTip = true;
        disclaimerPending = true;
    }

    public boolean isPrivacyAgreementEnabled() {
        return privacyAgreementEnabled;
    }

    public boolean shouldShowEmergencyTip() {
        return showEmergencyTip;
    }

    public boolean isShowStartTip() {
        return showStartTip;
    }

    public void setShouldShowEmergencyTip(boolean showEmergencyTip) {
        this.showEmergencyTip = showEmergencyTip;
    }

    public void setShowStartTip(boolean showStartTip) {
        this.showStartTip = showStartTip;
    }

    public boolean isDisclaimerPending() {
        return disclaimerPending;
    }

    public void setDisclaimerPending(boolean disclaimerPending) {
        this.disclaimerPending = disclaimerPending;
    }

    public void setExitFlag(boolean exitFlag) {
        this.exitFlag = exitFlag;
    }
}
