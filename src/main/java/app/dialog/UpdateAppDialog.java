/*
 * Carries the version number the prompt is about and keeps it across recreation through the saved
 * state. When the user cancels, it records that version as ignored before the normal cancel
 * handling runs.
 */
package app.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.AppSettings;

/**
 * New-version prompt. Cancelling stores its version as ignored, so HomePresenter does not offer
 * that version again.
 */
public class UpdateAppDialog extends ConfirmDialog {

    private static final String STATE_VERSION = "state_version";

    private long version;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field's current value is the fallback, so it stays 0 unless setVersion ran or a
        // saved value exists.
        if (savedInstanceState != null) version = savedInstanceState.getLong(STATE_VERSION, version);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_VERSION, version);
    }

    public static UpdateAppDialog newInstance(@Nullable Bundle params) {
        UpdateAppDialog dialog = new UpdateAppDialog();
        if (params != null) dialog.setArguments(params);
        return dialog;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public void onCancelClick() {
        // If setVersion was never called, 0 is stored as the ignored version.
        AppSettings.getInstance().setIgnoreAppVersion(getContext(), version);
        super.onCancelClick();
    }
}
