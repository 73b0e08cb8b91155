/*
 * Keeps at most one auth handler and one share handler, each built by its factory from the
 * Activity and the listener stored at that moment. Set listeners with addListener and setCallback
 * before calling authorize or share: each handler receives the listener reference when it is
 * created, and later changes do not reach it. onActivityResult forwards results to whichever
 * handlers exist. release tears both handlers down and clears every reference.
 */
package app.share3;

import android.app.Activity;

import app.share.ShareAuthAction;
import app.share.ShareAuthCallback;
import app.share.ShareAuthListener;
import app.share.ShareAuthManager;
import app.share.ShareAuthTask;

import app.share4.ShareAuthFactory;

import app.share5.ShareHandlerFactory;

import com.xiwi.shareauth.ShareAuthPlatformType;

import java.util.Map;

public class ShareOperationImpl implements ShareAuthManager {

    private ShareAuthPlatformType authPlatform;
    private ShareAuthPlatformType sharePlatform;
    private Activity activity;
    private ShareAuthAction authHandler = null;
    private ShareAuthTask shareHandler = null;
    private ShareAuthCallback shareListener;
    private ShareAuthListener authListener;

    /**
     * Protected constructor; ShareBuilder.build is the shown way to get an instance.
     */
    protected ShareOperationImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

        // Both handlers receive every result with the raw codes, so any filtering by request code
        // happens inside each handler.
        if (this.authHandler != null) {
            this.authHandler.handleResult(requestCode, resultCode, data);
        }
        if (this.shareHandler != null) {
            this.shareHandler.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean share(ShareAuthPlatformType type, Map<String, String> shareParamsMap) {

        // The previous share handler is released first, so a new share call discards any
        // unfinished one.
        if (this.shareHandler != null) {
            this.shareHandler.release();
            this.shareHandler = null;
        }
        this.shareHandler = ShareHandlerFactory.createHandler(type, activity, shareListener, shareParamsMap);
        // Reports whether the handler considers its platform available, not whether sharing
        // succeeded; outcomes arrive through the ShareAuthCallback.
        return this.shareHandler.isAvailable();
    }

    /**
     * 检测是否安装对应的相关应用
     */
    @Override
    public boolean authorize(ShareAuthPlatformType type) {

        // Besides checking availability, this replaces the auth handler that onActivityResult
        // forwards to.
        if (this.authHandler != null) {
            this.authHandler.release();
            this.authHandler = null;
        }
        this.authHandler = ShareAuthFactory.create(type, activity, authListener);
        return this.authHandler.isAvailable();
    }

    @Override
    public boolean addListener(ShareAuthListener listener) {
        // Only auth handlers created after this call receive the new listener.
        this.authListener = listener;
        return false;
    }

    @Override
    public boolean setCallback(ShareAuthCallback listener) {
        // Only share handlers created after this call receive the new callback.
        this.shareListener = listener;
        return false;
    }

    @Override
    public void release() {

        // Each handler is released before its reference is dropped, so it can free its own
        // resources first.
        if (this.authHandler != null) {
            this.authHandler.release();
            this.authHandler = null;
        }
        if (this.shareHandler != null) {
            this.shareHandler.release();
            this.shareHandler = null;
        }
        this.shareListener = null;
        this.authListener = null;
        this.authPlatform = null;
        this.sharePlatform = null;
        this.activity = null;
    }
}
