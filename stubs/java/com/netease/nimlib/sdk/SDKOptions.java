package com.netease.nimlib.sdk;

/** Stand-in for NetEase IM's SDKOptions (see NIMClient): kept, but the in-process stand-in needs none of them. */
public class SDKOptions {
    public boolean reducedIM;
    public boolean asyncInitSDK;
    public boolean preloadAttach;
    public boolean disableAwake;
    public boolean useXLog;
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
}
