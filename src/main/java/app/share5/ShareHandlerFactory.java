/*
 * Maps a platform type to the share task class that handles it and returns that task for the
 * caller to run, feed results to and release. Every branch passes on the same activity, callback
 * and params unchanged.
 */
package app.share5;

import android.app.Activity;

import com.xiwi.shareauth.ShareAuthPlatformType;

import app.share.ShareAuthCallback;
import app.share.ShareAuthTask;
import app.share.ShareAuthTaskImpl;

import java.util.Map;

public class ShareHandlerFactory {

    /**
     * Returns null when a non-null type matches none of the seven branches, so callers must check
     * for null. For example, Facebook gives a FacebookShare, and a null type gives the inline
     * fallback task.
     */
    public static ShareAuthTask createHandler(
            ShareAuthPlatformType shareAuthPlatformType,
            final Activity activity,
            ShareAuthCallback shareAuthCallback, Map<String,
            String> params) {

        ShareAuthTask shareAuthTask = null;

        if (shareAuthPlatformType != null) {
            if (shareAuthPlatformType == ShareAuthPlatformType.QQ) {
                shareAuthTask = new QqShare(activity, shareAuthCallback, params);
            } else if (shareAuthPlatformType == ShareAuthPlatformType.Qzone) {
                shareAuthTask = new QzoneShare(activity, shareAuthCallback, params);
            } else if (shareAuthPlatformType == ShareAuthPlatformType.Sina) {
                shareAuthTask = new SinaShare(activity, shareAuthCallback, params);
            } else if (shareAuthPlatformType == ShareAuthPlatformType.Wechat) {
                shareAuthTask = new ShareWechat(activity, shareAuthCallback, params);
            } else if (shareAuthPlatformType == ShareAuthPlatformType.WechatCircle) {
                shareAuthTask = new ShareWechatCircle(activity, shareAuthCallback, params);
            } else if (shareAuthPlatformType == ShareAuthPlatformType.Twitter) {
                shareAuthTask = new ShareTwitter(activity, shareAuthCallback, params);
            } else if (shareAuthPlatformType == ShareAuthPlatformType.Facebook) {
                shareAuthTask = new FacebookShare(activity, shareAuthCallback, params);
            }
        } else {
            // No platform given: a task that never shares
            shareAuthTask = new ShareAuthTaskImpl(activity, shareAuthCallback, params) {
                // Reports false without calling the callback, so a caller with a null platform
                // receives no error event.
                @Override
                public boolean isAvailable() {
                    return false;
                }

                // Left empty, so it does not call super.release().
                @Override
                public void release() {

                }
            };
        }

        return shareAuthTask;
    }
}
