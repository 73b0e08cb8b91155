/*
 * Links Umeng's WeChat authorization (SHARE_MEDIA.WEIXIN) to the app's ShareAuthSession contract.
 * isAvailable answers false if the app is not installed; otherwise it starts doOauthVerify with
 * this object as the UMAuthListener before returning the superclass result. The host activity
 * hands activity results to handleResult so the SDK can report back. Each report is relayed to the
 * ShareAuthListener until release clears the SDK handle, activity and listener.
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

class WechatAuth extends ShareAuthSession implements UMAuthListener {

    /**
     * Dereferenced without a null check in handleResult and isAvailable, yet nulled by release, so
     * those two must run before release.
     */
    private UMShareAPI shareApi = null;
    private ShareAuthListener callback = null;
    private Activity activity = null;

    public WechatAuth(Activity activity, ShareAuthListener callback) {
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
        // data must be an Intent or null for this cast.
        shareApi.onActivityResult(requestCode, resultCode, (Intent) data);
    }

    /**
     * 授权请求API,判断是否安装app
     */
    @Override
    public boolean isAvailable() {

        if (shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN) == false) return false;
        // Each call that gets here starts a new verification flow.
        shareApi.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, this);

        return super.isAvailable();
    }

    @Override
    public void release() {
        super.release();
        Log.d("AuthWechat", "release: ");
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
            Log.d("AuthWechat", "onStart: share_media==" + share_media.toString());
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        if (callback != null) {
            // The SDK's result map is passed through unchanged.
            callback.onSuccess(map);
        } else {
            Log.d("AuthWechat", "onComplete: callback is null");
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        if (callback != null) {
            String message = (throwable != null ? throwable.getMessage() : null);
            // All failures become ShareAuthError.OTHER, with a null message when throwable is
            // null.
            callback.onFailure(ShareAuthError.OTHER.getCode(), message);
        } else {
            Log.d("AuthWechat", "onComplete: callback is null");
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        if (callback != null) {
            Log.d("AuthWechat", "onCancel: code=" + i);
            callback.onCancel();
        } else {
            Log.d("AuthWechat", "onComplete: callback is null");
        }
    }
}
