/*
 * Connects the Umeng SDK's Qzone (SHARE_MEDIA.QZONE) authorization to the app's ShareAuthSession
 * API. A call to isAvailable both confirms the app is installed and, if it is, starts
 * doOauthVerify with this object as the listener. The host activity then feeds activity results
 * into handleResult for the SDK to process. The SDK's start, completion, error and cancel events
 * are forwarded to the ShareAuthListener; release tears down the SDK handle and forgets the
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

class QzoneAuth extends ShareAuthSession implements UMAuthListener {

    /**
     * Becomes null after release; handleResult and isAvailable would then throw, so call them only
     * before release.
     */
    private UMShareAPI shareApi = null;
    private ShareAuthListener callback = null;
    private Activity activity = null;

    public QzoneAuth(Activity activity, ShareAuthListener callback) {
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
        // data is cast to Intent, so any other type throws ClassCastException.
        shareApi.onActivityResult(requestCode, resultCode, (Intent) data);
    }

    /**
     * 授权请求API,未安装对应应用时返回false
     */
    @Override
    public boolean isAvailable() {
        if (!shareApi.isInstall(activity, SHARE_MEDIA.QZONE)) {
            return false;
        }

        // Verification starts as a side effect of the check, once for each call that reaches this
        // line.
        shareApi.doOauthVerify(activity, SHARE_MEDIA.QZONE, this);

        return super.isAvailable();
    }

    @Override
    public void release() {
        super.release();
        Log.d("AuthQZone", "release: ");
        if (shareApi != null) {
            shareApi.release();
            shareApi = null;
        }
        activity = null;
        // Once the listener is cleared, later SDK callbacks only write a debug log.
        callback = null;
    }


    /**
     * UMAuthListener 需实现的方法
     */

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (callback != null) callback.onStart();
        else Log.d("AuthQZone", "onStart: share_media==" + share_media.toString());
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        if (callback != null) callback.onSuccess(map);
        else Log.d("AuthQZone", "onComplete: callback is null");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        if (callback != null) {
            String message = (throwable != null ? throwable.getMessage() : null);
            callback.onFailure(ShareAuthError.OTHER.getCode(), message);
        } else Log.d("AuthQZone", "onComplete: callback is null");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        if (callback != null) {
            Log.d("AuthQZone", "onCancel: code=" + i);
            callback.onCancel();
        } else Log.d("AuthQZone", "onComplete: callback is null");
    }
}
