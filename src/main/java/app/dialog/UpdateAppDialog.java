package app.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.prefs.AppSettings;

/**
 * New-version prompt. Cancelling stores its version as ignored, so HomePresenter does not offer
 * that version again.
 */
public class UpdateAppDialog extends ConfirmDialog {

    private long version;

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
        AppSettings.getInstance().setIgnoreAppVersion(getContext(), version);
        super.onCancelClick();
    }
}
