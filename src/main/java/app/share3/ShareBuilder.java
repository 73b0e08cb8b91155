/*
 * Static entry point: of captures an Activity, and each build call returns a new
 * ShareOperationImpl for it, typed as a ShareAuthManager.
 */
package app.share3;

import android.app.Activity;

import app.share.ShareAuthManager;

public class ShareBuilder {
    private Activity activity;

    private ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public static ShareBuilder of(Activity activity) {
        return new ShareBuilder(activity);
    }

    public ShareAuthManager build() {
        return new ShareOperationImpl(activity);
    }
}
