/*
 * Routes Umeng's Twitter authorization (SHARE_MEDIA.TWITTER) through the ShareAuthSession
 * interface. The working order is construct, isAvailable, handleResult for each returned activity
 * result, and finally release. isAvailable checks installation and, when the app is present,
 * starts doOauthVerify with this as the listener. handleResult passes results to the SDK so it can
 * fire the callbacks that are relayed to the ShareAuthListener. release drops the SDK handle,
 * activity and listener.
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

class TwitterAuth extends ShareAuthSession implements UMAuthListener {

    /**
     * Null after release, when handleResult and isAvailable would throw on it.
     */
    private UMShareAPI shareApi = null;
    private ShareAuthListener callback = null;
    private Activity activity = null;

    public TwitterAuth(Activity activity, ShareAuthListener callback) {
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
        // Passing the result on lets the SDK finish verification; data that is not an Intent
        // throws at the cast.
        shareApi.onActivityResult(requestCode, resultCode, (Intent) data);
    }

    /**
     * 授权请求API,未安装对应应用时返回false
     */
    @Override
    public boolean isAvailable() {

        if (!shareApi.isInstall(activity, SHARE_MEDIA.TWITTER)) {
            return false;
        }
        // Reached only when the app is installed; each such call starts another verification.
        shareApi.doOauthVerify(activity, SHARE_MEDIA.TWITTER, this);

        return super.isAvailable();
    }

    @Override
    public void release() {
        super.release();
        Log.d("AuthTwitter", "release: ");
        if (shareApi != null) {
            shareApi.release();
            shareApi = null;
        }
        activity = null;
        // Clearing the listener makes later callbacks log instead of notify.
        callback = null;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (callback != null) {
            callback.onStart();
        } else {
            Log.d("AuthTwitter", "onStart: share_media==" + share_media.toString());
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        if (callback != null) {
            callback.onSuccess(map);
        } else {
            Log.d("AuthTwitter", "onComplete: callback is null");
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        if (callback != null) {
            String message = (throwable != null ? throwable.getMessage() : null);
            // Error codes from the SDK collapse into ShareAuthError.OTHER; only the throwable's
            // message, possibly null, is kept.
            callback.onFailure(ShareAuthError.OTHER.getCode(), message);
        } else {
            Log.d("AuthTwitter", "onComplete: callback is null");
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        if (callback != null) {
            Log.d("AuthTwitter", "onCancel: code=" + i);
            callback.onCancel();
        } else {
            Log.d("AuthTwitter", "onComplete: callback is null");
        }
    }

}
