/*
 * Fetches a user's platform info through the Umeng share API and reports each outcome to a
 * ShareAuthListener. Callers pass and receive ShareAuthPlatformType values, which are converted to
 * and from SHARE_MEDIA for five platforms. Any other value maps to null. getInstance creates the
 * instance and also stores the share API that requestAuthInfo uses.
 */
package app.share2;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiwi.shareauth.ShareAuthPlatformType;

import app.share3.ShareAuthListener;

import java.util.Map;

public class ShareAuthManager {

    private static ShareAuthManager instance;
    private static UMShareAPI shareApi;

    private ShareAuthManager() {}

    public static ShareAuthManager getInstance(Context context) {
        // Lazy singleton without locking; the share API is taken from the context of the first
        // call only.
        if (instance == null) {
            shareApi = UMShareAPI.get(context);
            instance = new ShareAuthManager();
        }
        return instance;
    }

    private ShareAuthPlatformType toAuthPlatform(SHARE_MEDIA share_media) {
        if (share_media == SHARE_MEDIA.FACEBOOK) {
            return ShareAuthPlatformType.Facebook;
        } else if (share_media == SHARE_MEDIA.TWITTER) {
            return ShareAuthPlatformType.Twitter;
        } else if (share_media == SHARE_MEDIA.QQ) {
            return ShareAuthPlatformType.QQ;
        } else if (share_media == SHARE_MEDIA.SINA) {
            return ShareAuthPlatformType.Sina;
        } else if (share_media == SHARE_MEDIA.WEIXIN) {
            return ShareAuthPlatformType.Wechat;
        } else {
            // Platforms outside the five map to null, and that null is then handed to the
            // listener.
            return null;
        }
    }

    private SHARE_MEDIA toShareMedia(ShareAuthPlatformType platformType) {
        if (platformType == ShareAuthPlatformType.Facebook) {
            return SHARE_MEDIA.FACEBOOK;
        } else if (platformType == ShareAuthPlatformType.Twitter) {
            return SHARE_MEDIA.TWITTER;
        } else if (platformType == ShareAuthPlatformType.QQ) {
            return SHARE_MEDIA.QQ;
        } else if (platformType == ShareAuthPlatformType.Sina) {
            return SHARE_MEDIA.SINA;
        } else if (platformType == ShareAuthPlatformType.Wechat) {
            return SHARE_MEDIA.WEIXIN;
        } else {
            return null;
        }
    }

    public void requestAuthInfo(Activity activity, ShareAuthPlatformType forType, final ShareAuthListener listener) {
        // Without a share API, the listener receives a cancel with no platform and code -1.
        if (shareApi == null) {
            listener.onCancel(null, -1);
            return;
        }
        // Each SDK callback is forwarded unchanged, except that its SHARE_MEDIA is converted back
        // to a ShareAuthPlatformType.
        shareApi.getPlatformInfo(activity, toShareMedia(forType), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                listener.onStart(toAuthPlatform(share_media));
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                listener.onComplete(toAuthPlatform(share_media), i, map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                listener.onError(toAuthPlatform(share_media), i, throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                listener.onCancel(toAuthPlatform(share_media), i);
            }
        });
    }

}
