/*
 * Shares one piece of content to QQ Zone (SHARE_MEDIA.QZONE) through the Umeng ShareAction API and
 * relays the result to a ShareAuthCallback. isAvailable() gates on the same
 * PackageUtils.isQQSupported check that QqShare uses, picks one piece of content from params and
 * starts the share. Umeng then calls the listener methods on this object. handleResult forwards
 * the activity result Umeng needs, and release() ends the task by freeing the bitmap and Umeng's
 * state and nulling the held references.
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

import app.share.ShareAuthCallback;
import app.share.ShareAuthTaskImpl;
import app.share3.PackageUtils;

import java.io.File;
import java.util.Map;

class QzoneShare extends ShareAuthTaskImpl implements UMShareListener {


    /**
     * Filled only by the local-image branch, so that release() can recycle the decoded image.
     */
    private Bitmap shareBitmap = null;
    /**
     * Every listener callback checks this for null, because release() clears it and Umeng may
     * still call back afterwards.
     */
    private ShareAuthCallback shareCallback;
    private Map<String, String> params;
    private Activity activity;

    /**
     * Keeps the activity, callback and params both in the superclass and here; no argument is
     * checked.
     */
    public QzoneShare(Activity activity, ShareAuthCallback shareAuthCallback, Map<String, String> params) {
        super(activity, shareAuthCallback, params);

        Log.d("Share", "ShareQzone create");

        this.shareCallback = shareAuthCallback;
        this.activity = activity;
        this.params = params;
    }

    /**
     * Must be fed the host activity's result so Umeng can complete the Qzone share. The cast means
     * data has to be an Intent or null.
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Object data) {
        super.handleResult(requestCode, resultCode, data);
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, (Intent) data);
    }

    /**
     * The boolean only says whether a share was launched. On false the callback has already
     * received NOT_INSTALL_CLIENT or OTHER.
     */
    @Override
    public boolean isAvailable() {

        Log.d("Share", "ShareQzone share");


        // Qzone availability is decided by the QQ support check, so this fails in exactly the
        // cases where QqShare fails.
        if (!PackageUtils.isQQSupported(activity)) {
            if (shareCallback != null) {
                shareCallback.onError(ShareAuthError.NOT_INSTALL_CLIENT.getCode(), "not install QZONE client");
            } else {
                Log.w("Share", "ShareQzone onError shareCallback is null");
            }


            return false;
        }
        ShareAction shareAction = new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(this);


        // Checked after the client check and after the action is built; a null or empty map ends
        // with OTHER, or silently if there is no callback.
        if (params == null || params.size() == 0) {

            if (shareCallback != null) {
                shareCallback.onError(ShareAuthError.OTHER.getCode(), "share con't be null");
            }

            return false;
        }


        // Only the first matching key is used: local image, text, web image, link. Params holding
        // just TITLE match none of them, so an empty share is still started and true returned.
        if (params.containsKey("CONTENT_IMG_LOCAL_URL")) {
            Log.w("Share", "ShareQQ CONTENT_IMG_LOCAL_URL");
            shareBitmap = BitmapFactory.decodeFile(params.get("CONTENT_IMG_LOCAL_URL"));
            File localFile = new File(params.get("CONTENT_IMG_LOCAL_URL"));
            UMImage umImage = new UMImage(activity, localFile);
            // TITLE applies only to the local image; the other content kinds never read it.
            if (params.containsKey("TITLE")) {
                umImage.setTitle(params.get("TITLE"));
            }

            umImage.compressStyle = UMImage.CompressStyle.QUALITY;
            shareAction.withMedia(umImage);
        } else if (params.containsKey("CONTENT_TEXT")) {
            Log.w("Share", "ShareQQ CONTENT_TEXT");
            shareAction.withText(params.get("CONTENT_TEXT"));
        } else if (params.containsKey(("CONTENT_IMG_WEB_URL"))) {
            Log.w("Share", "ShareQQ CONTENT_IMG_WEB_URL");
            UMImage image = new UMImage(activity, params.get("CONTENT_IMG_WEB_URL"));//网络图片
            shareAction.withMedia(image);
        } else if (params.containsKey("CONTENT_LINK")) {
            Log.w("Share", "ShareQQ CONTENT_LINK");
            // Link shares always carry an empty title and description and use the thumb drawable
            // as their thumbnail.
            UMWeb web = new UMWeb(params.get("CONTENT_LINK"));
            web.setTitle("");//标题
            web.setThumb(new UMImage(activity, R.drawable.thumb));  //缩略图
            web.setDescription("");//描述
            shareAction.withMedia(web);
        }
        // The outcome is reported later through the listener methods, never through the return
        // value.
        shareAction.share();


        return true;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (shareCallback != null) {
            shareCallback.onStart();
        } else {
            Log.w("Share", "onStart" + share_media.toString());
        }
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

        if (shareCallback != null) {
            shareCallback.onSuccess();
        } else {
            Log.w("Share", "ShareQzone onResult shareCallback is null");
        }
    }

    /**
     * Turns Umeng's throwable into a callback error. Messages containing "auth faild!!!!" map to
     * AUTH_ERROR; any other message maps to OTHER. A missing throwable or message is sent as ""
     * with OTHER.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        if (shareCallback != null) {


            String message = throwable != null ? throwable.getMessage() : null;
            if (message == null) {
                message = "";
            }

            if (message.contains("auth faild!!!!")) {
                shareCallback.onError(ShareAuthError.AUTH_ERROR.getCode(), message);
            } else {
                shareCallback.onError(ShareAuthError.OTHER.getCode(), message);
            }
        } else {
            Log.w("Share", "ShareQzone onError shareCallback is null");
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        if (shareCallback != null) {
            shareCallback.onCancel();
        } else {
            Log.w("Share", "ShareQzone onCancel shareCallback is null");
        }
    }

    /**
     * Final call of the task. Once it has run, the callback is gone, so later Umeng events are
     * only logged.
     */
    @Override
    public void release() {
        super.release();

        Log.d("Share", "ShareQzone release");

        // Guarded so that a bitmap never decoded, or already recycled, is skipped.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }

        if (activity != null) {
            UMShareAPI.get(activity).release();
        }


        shareCallback = null;
        activity = null;
        params = null;


    }
}
