/*
 * Chooses the auth session for a ShareAuthPlatformType by identity comparison against each
 * constant, passing the activity and listener straight to that session's constructor.
 */
package app.share4;

import android.app.Activity;

import app.share.ShareAuthAction;
import app.share.ShareAuthListener;
import app.share.ShareAuthSession;

import com.xiwi.shareauth.ShareAuthPlatformType;

public class ShareAuthFactory {

    /**
     * 生成授权对象，type 为 null 时返回不可用的空实现，不支持的平台返回 null
     */
    public static ShareAuthAction create(ShareAuthPlatformType type, Activity activity, ShareAuthListener listener) {

        // A null type gets a session whose isAvailable is always false and whose release does
        // nothing, so callers need no null check in this case.
        if (type == null) {
            return new ShareAuthSession(activity, listener) {
                @Override
                public boolean isAvailable() {
                    return false;
                }

                @Override
                public void release() {
                }
            };
        } else if (type == ShareAuthPlatformType.QQ) {
            return new QqAuth(activity, listener);
        } else if (type == ShareAuthPlatformType.Qzone) {
            return new QzoneAuth(activity, listener);
        } else if (type == ShareAuthPlatformType.Sina) {
            return new SinaAuth(activity, listener);
        } else if (type == ShareAuthPlatformType.Wechat) {
            return new WechatAuth(activity, listener);
        } else if (type == ShareAuthPlatformType.Twitter) {
            return new TwitterAuth(activity, listener);
        } else if (type == ShareAuthPlatformType.Facebook) {
            return new FacebookAuth(activity, listener);
        }

        // Any other platform value returns null, so the result must be checked before use.
        return null;
    }

}
