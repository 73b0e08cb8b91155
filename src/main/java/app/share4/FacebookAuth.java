/*
 * Bridges the Umeng SDK's Facebook OAuth to the app's ShareAuthSession contract. isAvailable
 * checks that the Facebook app is installed and, if it is, starts doOauthVerify with this object
 * as the listener. The host activity must route its activity results through handleResult so the
 * SDK can finish. The SDK's four callbacks are relayed to the ShareAuthListener until release
 * clears it.
 */
package app.share4;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.share.ShareAuthListener;
import app.share.ShareAuthSession;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xiwi.shareauth.error.ShareAuthError;

import java.util.Map;

class FacebookAuth extends ShareAuthSession implements UMAuthListener {

    /**
     * Set in the constructor and nulled by release; handleResult and isAvailable use it without a
     * check, so they must be called before release.
     */
    private UMShareAPI shareApi = null;
    private ShareAuthListener callback = null;
    private Activity activity = null;

    public FacebookAuth(Activity activity, ShareAuthListener callback) {
        super(activity, callback);
        shareApi = UMShareAPI.get(activity);
        this.callback = callback;
        this.activity = activity;
    }


    /**
     * 分享授权回调
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Object data) {
        super.handleResult(requestCode, resultCode, data);
        // data must be an Intent or null, or the cast throws.
        shareApi.onActivityResult(requestCode, resultCode, (Intent) data);
    }

    /**
     * 授权请求API,未安装对应应用时返回false
     */
    @Override
    public boolean isAvailable() {
        if (!shareApi.isInstall(activity, SHARE_MEDIA.FACEBOOK)) {
            return false;
        }
        // Each call that passes the install test begins a new verification flow.
        shareApi.doOauthVerify(activity, SHARE_MEDIA.FACEBOOK, this);
        return super.isAvailable();
    }

    @Override
    public void release() {
        super.release();
        Log.d("AuthFacebook", "release: ");
        if (shareApi != null) {
            shareApi.release();
            shareApi = null;
        }
        activity = null;
        callback = null;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (callback != null) {
            callback.onStart();
        } else {
            Log.d("AuthFacebook", "onStart: share_media==" + share_media.toString());
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        if (callback != null) {
            callback.onSuccess(map);
        } else {
            Log.d("AuthFacebook", "onComplete: callback is null");
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        if (callback != null) {
            String message = (throwable != null ? throwable.getMessage() : null);
            // The SDK's int code is dropped: every failure reaches the listener as
            // ShareAuthError.OTHER, with a null message when no throwable is given.
            callback.onFailure(ShareAuthError.OTHER.getCode(), message);
        } else {
            Log.d("AuthFacebook", "onComplete: callback is null");
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        if (callback != null) {
            // The cancel code i is only logged.
            Log.d("AuthFacebook", "onCancel: code=" + i);
            callback.onCancel();
        } else {
            Log.d("AuthFacebook", "onComplete: callback is null");
        }
    }

}
