/*
 * Wraps the Umeng SDK's QQ authorization in a ShareAuthSession. The flow is: construct; call
 * isAvailable, which returns false if the QQ app is missing and otherwise launches doOauthVerify
 * with this as the UMAuthListener; then call handleResult for each activity result so the SDK can
 * deliver its outcome. Outcomes go to the ShareAuthListener as onStart, onSuccess, onFailure or
 * onCancel. release frees the SDK handle and drops both references.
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

class QqAuth extends ShareAuthSession implements UMAuthListener {

    /**
     * Nulled by release, yet dereferenced without a check in handleResult and isAvailable, so
     * those calls must come before release.
     */
    private UMShareAPI shareApi = null;
    private ShareAuthListener callback = null;
    private Activity activity = null;

    public QqAuth(Activity activity, ShareAuthListener callback) {
        super(activity, callback);
        shareApi = UMShareAPI.get(activity);
        this.callback = callback;
        this.activity = activity;
    }


    /**
     * 分享授权回调
     */
    public void handleResult(int requestCode, int resultCode , Object data){
        super.handleResult(requestCode, resultCode, data);
        // The cast requires data to be an Intent or null.
        shareApi.onActivityResult(requestCode, resultCode, (Intent) data);
    }

    /**
     * 授权请求API,未安装对应应用时返回false
     */
    public boolean isAvailable() {

        // A missing app returns false before any verification starts.
        if(shareApi.isInstall(activity,SHARE_MEDIA.QQ) == false) return false;

        shareApi.doOauthVerify(activity, SHARE_MEDIA.QQ, this);

        return super.isAvailable();
    }



    @Override
    public void release(){
        super.release();
        Log.d("AuthQQ","release: " );
        if(shareApi != null){
            shareApi.release();
            shareApi = null;
        }
        activity = null;
        callback = null;
    }

    /**
     * UMAuthListener 授权监听
     */

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if(callback != null)   callback.onStart();
        else Log.d("AuthQQ","onStart: share_media=="+share_media.toString());
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // The SDK's map is handed to the listener as is.
        if(callback != null)   callback.onSuccess(map);
        else Log.d("AuthQQ","onComplete: callback is null");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        if(callback != null)  {
            String  message = (throwable != null ?  throwable.getMessage() : null);
            // Every error maps to ShareAuthError.OTHER regardless of i.
            callback.onFailure(ShareAuthError.OTHER.getCode(),message);
        } else Log.d("AuthQQ","onComplete: callback is null");

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

        if(callback != null)  {
            Log.d("AuthQQ", "onCancel: code="+i);
            callback.onCancel();
        }else Log.d("AuthQQ","onComplete: callback is null");

    }


}
