/*
 * Entry point for sharing and authorizing per platform type. share and authorize return a boolean,
 * results come in through onActivityResult, listeners and a callback are registered with boolean
 * results, and release frees resources.
 */
package app.share;

import com.xiwi.shareauth.ShareAuthPlatformType;

import java.util.Map;

public interface ShareAuthManager {
    void onActivityResult(final int requestCode, final int resultCode, final Object data);

    boolean share(final ShareAuthPlatformType platformType, final Map<String, String> extra);

    void release();

    boolean authorize(final ShareAuthPlatformType platformType);

    boolean addListener(final ShareAuthListener listener);

    boolean setCallback(final ShareAuthCallback callback);
}
