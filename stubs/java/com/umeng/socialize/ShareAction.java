/*
 * share answers later on the main thread with onStart, then onResult or onError. Unlike Umeng, it
 * never opens a platform app.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/** Stand-in for Umeng's ShareAction (see UMShareAPI): the content is not kept, only the answer is given. */
public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public void share() {
        SHARE_MEDIA platform = this.platform;
        UMShareListener listener = callback;
        UMShareAPI.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onStart(platform);
            if (UMShareAPI.ACCOUNTS.containsKey(platform)) {
                listener.onResult(platform);
            } else {
                listener.onError(platform, new Throwable(UMShareAPI.NOT_INSTALLED));
            }
        });
    }
}
