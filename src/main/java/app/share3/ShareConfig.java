/*
 * Static pass-throughs to PlatformConfig that register each platform's FileProvider authority and
 * app credentials. The class keeps no state of its own, so every value lives only in
 * PlatformConfig after the call.
 */
package app.share3;

import com.umeng.socialize.PlatformConfig;

public final class ShareConfig {


    public static void setQQFileProvider(String provider) {
        PlatformConfig.setQQFileProvider(provider);
    }

    public static void setQQConfig(String appId, String appkey) {
        PlatformConfig.setQQZone(appId, appkey);
    }

    public static void setSinaFileProvider(String provider) {
        PlatformConfig.setSinaFileProvider(provider);
    }

    public static void setSinaConfig(String appId, String appSecret, String redirectUrl) {
        PlatformConfig.setSinaWeibo(appId, appSecret, redirectUrl);
    }

    public static void setWXFileProvider(String provider) {
        PlatformConfig.setWXFileProvider(provider);
    }

    public static void setWeixinConfig(String appId, String appSecret) {
        PlatformConfig.setWeixin(appId, appSecret);
    }
}
