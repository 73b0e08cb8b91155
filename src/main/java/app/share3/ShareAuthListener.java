/*
 * Callbacks that report a platform operation's start, and its end as a result map, a cancel or an
 * error; the end callbacks carry an int action code.
 */
package app.share3;

import com.xiwi.shareauth.ShareAuthPlatformType;

import java.util.Map;

public interface ShareAuthListener {
    void onError(ShareAuthPlatformType platform, int action, Throwable error);

    void onCancel(ShareAuthPlatformType platform, int action);

    void onComplete(ShareAuthPlatformType platform, int action, Map<String, String> result);

    void onStart(ShareAuthPlatformType platform);
}
