/*
 * Shares one piece of content to WeChat chat through the Umeng social SDK and relays the SDK's
 * listener events to a ShareAuthCallback. isAvailable() first confirms that WeChat is installed
 * and params is non-empty, then builds a ShareAction for WEIXIN from the first matching content
 * key and starts it with this object as listener. handleResult() must receive the activity result
 * so the SDK can call onStart, onResult, onError or onCancel. release() recycles the decoded
 * bitmap, releases the SDK instance and nulls the fields, so no further events reach the callback.
 */
package app.share5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xiwi.shareauth.error.ShareAuthError;
import com.zaltarix.R;

import java.io.File;
import java.util.Map;

import app.share.ShareAuthCallback;
import app.share.ShareAuthTaskImpl;
import app.share3.PackageUtils;

/**
 * The callback, activity, bitmap and params fields are shared by the share setup, the listener
 * methods and release().
 */
class ShareWechat extends ShareAuthTaskImpl implements UMShareListener {
    private ShareAuthCallback callback;
    private Activity activity;
    private Bitmap bitmap = null;
    private Map<String,String> params;

    /**
     * The arguments are stored locally as well as in the superclass, since the methods here use
     * the local fields.
     */
    public ShareWechat(Activity activity, ShareAuthCallback callback, Map<String,String> params) {
       super(activity,callback,params);
       Log.d("Share","ShareWechat create");
       this.callback = callback;
       this.activity = activity;
       this.params = params;
    }

    /**
     * Passes the result Intent on to the SDK; without this call the listener methods below would
     * not be called for this share.
     */
    @Override
    public void handleResult(final int requestCode, final int resultCode, Object data) {
       super.handleResult(requestCode, resultCode, data);
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, (Intent) data);
    }

    /**
     * The install check runs first, so a missing client is reported even when params is empty.
     */
    @Override
    public boolean isAvailable() {
        Log.d("Share","ShareWechat share");
        // The WeChat check is delegated to PackageUtils.isWeChatInstalled; when there is no
        // callback, a missing client is only logged.
        if(!PackageUtils.isWeChatInstalled(activity)){
            if(callback!=null){
                callback.onError(ShareAuthError.NOT_INSTALL_CLIENT.getCode(),"not install WEIXIN client");
            }else{
                Log.w("Share","ShareWechat onError shareCallback is null");
            }
            return false;
        }
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(this);
        // Empty or null params are reported as OTHER; unlike the missing-client branch, nothing is
        // logged when the callback is null.
        if(params==null||params.size()==0){
            if(callback!=null){
                callback.onError(ShareAuthError.OTHER.getCode(),"share con't be null");
            }
            return false;
        }
        // Key precedence is local image, text, web image URL, then link, and only the first match
        // is attached. For example, a map with both CONTENT_TEXT and CONTENT_LINK shares the text
        // only.
        if(params.containsKey("CONTENT_IMG_LOCAL_URL")){
            Log.w("Share","ShareQQ CONTENT_IMG_LOCAL_URL");
            // The decoded bitmap is kept in the field so that release() can recycle it; the SDK
            // itself is given the File.
            bitmap = BitmapFactory.decodeFile(params.get("CONTENT_IMG_LOCAL_URL"));
            File file = new File(params.get("CONTENT_IMG_LOCAL_URL"));
            UMImage image = new UMImage(activity,file);//本地文件
            // TITLE is read only for local image shares.
            if(params.containsKey("TITLE")){
                image.setTitle(params.get("TITLE"));
            }
            image.compressStyle = UMImage.CompressStyle.QUALITY;
            shareAction.withMedia(image);
        }else if(params.containsKey("CONTENT_TEXT")){
            Log.w("Share", "ShareQQ CONTENT_TEXT");
            shareAction.withText(params.get("CONTENT_TEXT"));
        }else if(params.containsKey("CONTENT_IMG_WEB_URL")){
            Log.w("Share", "ShareQQ CONTENT_IMG_WEB_URL");
            shareAction.withMedia(new UMImage(activity, params.get("CONTENT_IMG_WEB_URL")));
        }else if(params.containsKey("CONTENT_LINK")){
            Log.w("Share", "ShareQQ CONTENT_LINK");
            UMWeb web = new UMWeb(params.get("CONTENT_LINK"));
            // The link card is sent with an empty title and description and the app's thumb
            // drawable.
            web.setTitle("");//标题
            web.setThumb(new UMImage(activity, R.drawable.thumb));  //缩略图
            web.setDescription("");//描述
            shareAction.withMedia(web);
        }
        // Completion is reported later through the listener methods; true here only means the
        // share was launched.
        shareAction.share();
        return true;
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        if(callback!=null){
            callback.onCancel();
        }else{
            Log.w("Share","ShareWechat onCancel shareCallback is null");
        }
    }

    /**
     * Maps a message containing "auth faild!!!!" to AUTH_ERROR and anything else, including a
     * missing message (treated as ""), to OTHER.
     */
    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        if (callback != null) {
            String msg = t != null ? t.getMessage() : null;
            if (msg == null) {
                msg = "";
            }
            if (msg.contains("auth faild!!!!")) {
                callback.onError(ShareAuthError.AUTH_ERROR.getCode(), msg);
            } else {
                callback.onError(ShareAuthError.OTHER.getCode(), msg);
            }
        }else {
            Log.w("Share", "ShareWechat onError shareCallback is null");
        }
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        if(callback!=null){
            callback.onSuccess();
        }else{
            Log.w("Share","ShareWechat onResult shareCallback is null");
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        if(callback!=null){
            callback.onStart();
        }else{
            // With no callback, the platform is logged; platform.toString() assumes the SDK passes
            // a non-null platform.
            Log.w("Share","onStart"+platform.toString());
        }
    }

    /**
     * Calls the superclass first, then frees the bitmap only if it is set and not yet recycled,
     * and releases UMShareAPI only while the activity is still known.
     */
    @Override
    public void release() {
        super.release();
        Log.d("Share","ShareWechat release");
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        if(activity!=null){
            UMShareAPI.get(activity).release();
        }
        callback = null;
        activity = null;
        params = null;
    }
}
