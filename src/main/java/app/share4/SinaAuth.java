/*
 * Adapts Umeng's Sina Weibo authorization (SHARE_MEDIA.SINA) to ShareAuthSession. isAvailable
 * returns false when the app is absent; otherwise it starts doOauthVerify with this as the
 * UMAuthListener and returns the superclass result. Activity results must be passed to
 * handleResult so the SDK can complete, after which its callbacks reach the ShareAuthListener.
 * release discards the SDK handle, activity and listener.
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

class SinaAuth extends ShareAuthSession implements UMAuthListener {

    /**
     * Cleared by release and used without a check by handleResult and isAvailable, which therefore
     * must not follow release.
     */
    private UMShareAPI shareApi = null;
    private ShareAuthListener callback = null;
    private Activity activity = null;

    public SinaAuth(Activity activity, ShareAuthListener callback) {
        super(activity, callback);
        shareApi = UMShareAPI.get(activity);
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Object data) {
        super.handleResult(requestCode, resultCode, data);
        // The SDK receives data cast to Intent, so data must be an Intent or null.
        shareApi.onActivityResult(requestCode, resultCode, (Intent) data);

    }

    /**
     * 授权请求API,未安装对应应用时返回false
     */
    @Override
    public boolean isAvailable() {
        if (!shareApi.isInstall(activity, SHARE_MEDIA.SINA)) {
            return false;
        }

        // Repeated calls each launch a fresh verification.
        shareApi.doOauthVerify(activity, SHARE_MEDIA.SINA, this);

        return super.isAvailable();
    }

    @Override
    public void release() {
        super.release();
        Log.d("AuthSina", "release: ");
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
        } else
            Log.d("AuthSina", "onStart: share_media==" + share_media.toString());
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        if (callback != null) {
            callback.onSuccess(map);
        } else Log.d("AuthSina", "onComplete: callback is null");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        if (callback != null) {
            String message = (throwable != null ? throwable.getMessage() : null);
            // The listener always gets ShareAuthError.OTHER; the message comes from throwable and
            // is null if throwable is null.
            callback.onFailure(ShareAuthError.OTHER.getCode(), message);
        } else Log.d("AuthSina", "onComplete: callback is null");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        if (callback != null) {
            // The cancel code is logged, not forwarded.
            Log.d("AuthSina", "onCancel: code=" + i);
            callback.onCancel();
        } else Log.d("AuthSina", "onComplete: callback is null");
    }
}
