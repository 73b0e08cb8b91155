/*
 * Process-wide application object that, in onCreate, stores itself in three static context fields,
 * reads build flags from manifest metadata, and sets up crash reporting, share settings, Twitter,
 * NimHandle, the default language and HTTP error logging. Only the process whose name equals the
 * package name also configures the HTTP client, the storage paths, the workout and settings
 * singletons and activity lifecycle callbacks. Those callbacks count started activities to
 * maintain the static inBackground flag and send local foreground and background broadcasts.
 * Several steps branch on AppConfig.isOversea, so loadConfigFlags has to run before them.
 */
package com.zaltarix;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;

import com.facebook.stetho.Stetho;
import com.netease.nim.NimHandle;
import com.tencent.bugly.crashreport.CrashReport;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import api.ApiConfig;
import api.ApiHost;
import callback.ErrorCallback;
import app.cache.ClipDataManager;
import altitude.config.AppConfig;
import errors.HttpErrorHandler;
import app.thread.ExecutorManager;
import http.HttpClient;
import app.prefs.AppSettings;
import net.talvora.JavaSerializer;
import app.share3.ShareConfig;
import app.share3.ShareSdkInit;
import net.alveto.ParamSigner;
import app.util3.AndroidUtils;
import app.util3.LocaleUtils;
import app.util3.PrivacySettings;
import app.util3.ProcessUtils;
import workout.WorkoutManager;

import java.util.concurrent.atomic.AtomicInteger;

public class SkiApplication extends MultiDexApplication implements Application
        .ActivityLifecycleCallbacks, ViewModelStoreOwner {

    /**
     * Starts true so that the first resume counts as entering the foreground; volatile so threads
     * other than the main one see the latest value.
     */
    public static volatile boolean inBackground = true;

    private ViewModelStore viewModelStore;
    /**
     * All three static fields hold this same application object, assigned at the start of
     * onCreate.
     */
    public static Context instance;
    public static Context appContext;
    public static Context sContext;

    /**
     * Keep track of the number of started activities.
     * increment when a new activity is started, decrement when one stops
     */
    private final AtomicInteger startedActivityCount = new AtomicInteger(0);

    private void initMainProcess() {
        // onCreate runs once in every process of the app; this check limits the block to the main
        // process, so other processes get no HTTP client, storage paths or lifecycle tracking.
        if (getPackageName().equals(ProcessUtils.getProcessName(this))) {
            HttpClient.init(this);
            // Web pages (the scan help, "<server>/<lang>/<id>") and server-relative paths (avatars) are
            // addressed from the same server, without the base URL's closing slash.
            AppConfig.serverUrl = ApiHost.getBaseUrl().replaceAll("/+$", "");
            // Timeouts are in milliseconds, so 20 * 1000L is 20 seconds, and the disk cache cap is
            // 50 * 1024 * 1024 = 52,428,800 bytes; the same base URL goes both to setBaseUrl and
            // to the interceptor.
            HttpClient.getInstance()
                    // 设置是否打印日志
                    .debug("EasyHttp", false)
                    // 设置请求超时时间
                    .setRequestTimeout(20 * 1000L)
                    // 设置读取超时时间
                    .setReadTimeout(20 * 1000L)
                    // 设置写入超时时间
                    .setWriteTimeout(20 * 1000L)
                    // 设置请求重试次数
                    .setRetryCount(1)
                    // 设置重试延迟间隔
                    .setRetryDelay(500)
                    // 设置运行内存缓存
                    .setMemoryCacheSize(500)
                    // 设置根地址
                    .setBaseUrl(ApiHost.getBaseUrl())
                    // 设置缓存序列化器
                    .setCacheSerializer(new JavaSerializer())
                    // 设置磁盘缓存上限, 50MB
                    .setCacheMaxSize(50L * 1024 * 1024)
                    // 设置缓存版本
                    .setCacheVersion(1)
                    // 设置拦截器
                    .addInterceptor(new ApiConfig.BaseUrlInterceptor(ApiHost.getBaseUrl()))
                    // 添加参数签名
                    .addParamSigner(new ParamSigner());
            // Depends on loadConfigFlags having already set isOversea earlier in onCreate.
            if (!AppConfig.isOversea) {
                HttpClient.getInstance().applyDomesticSettings();
            }
            // Runs on the shared pool so onCreate does not wait; the privacy and region checks are
            // evaluated when the task runs, not when it is queued.
            ExecutorManager.getInstance().getPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (!PrivacySettings.getInstance().isPrivacyAgreementEnabled() && !AppConfig.isOversea) {
                        ShareSdkInit.init(getApplicationContext());
                    }
                }
            });
            //存储目录
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Without mounted external storage the internal cache dir is used. Both paths end
                // in a slash, so imageDir becomes e.g. ".../com.zaltarix/image/".
                AppConfig.storageDir = getApplicationContext().getCacheDir().getAbsolutePath() + "/com.zaltarix/";
            } else {
                AppConfig.storageDir = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/com.zaltarix/";
            }
            // Derived from whichever storageDir the branch above chose, so it must be assigned
            // after that branch.
            AppConfig.imageDir = AppConfig.storageDir + "image/";
            WorkoutManager.getInstance().attach(this);
            AppSettings.getInstance().loadPreferences(getApplicationContext());
            // Registered only here, so outside the main process startedActivityCount and
            // inBackground are never updated.
            registerActivityLifecycleCallbacks(this);
        }
    }

    private void initTwitter() {
        configureTwitter();
    }

    private void loadConfigFlags() {
        // Reads instance, which onCreate assigns before calling this method.
        AppConfig.isOversea = AndroidUtils.getMetaBoolean(instance, "IS_OVERSEA_VERSION", true);
        AppConfig.debugMode = AndroidUtils.getMetaBoolean(getApplicationContext(), "IS_DEBUG_MODE", false);
    }

    private void initNim() {
        NimHandle.getInstance().initNimConfig(this);
    }

    private void configureTwitter() {
        TwitterAuthConfig authConfig =
                new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                        "YOUR_TWITTER_CONSUMER_SECRET");

        TwitterConfig twitterConfig =
                new TwitterConfig.Builder(this)
                        .twitterAuthConfig(authConfig)
                        .build();

        Twitter.initialize(twitterConfig);
    }

    private void initShareSdk() {
        // Not limited to the main process, so in the domestic build this share setup repeats in
        // every process; each provider's file provider authority is the package name plus
        // ".fileprovider".
        if (!AppConfig.isOversea) {
            ShareConfig.setWeixinConfig("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
            ShareConfig.setWXFileProvider(getPackageName() + ".fileprovider");
            ShareConfig.setSinaConfig("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com");
            ShareConfig.setSinaFileProvider(getPackageName() + ".fileprovider");
            ShareConfig.setQQConfig("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            ShareConfig.setQQFileProvider(getPackageName() + ".fileprovider");
            ShareSdkInit.preInit(this);
        }
    }

    private void initStetho() {
        Stetho.initializeWithDefaults(this);
    }


    @Override
    public ViewModelStore getViewModelStore() {
        // Created on the first request and kept for the life of the application object, so
        // ViewModels scoped to this owner are shared app-wide.
        if (viewModelStore == null) {
            viewModelStore = new ViewModelStore();
        }
        return viewModelStore;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counting start and stop instead of resume and pause avoids false background events:
        // going from activity A to B, B starts before A stops, so the count goes 1, 2, 1 and never
        // reaches zero.
        startedActivityCount.incrementAndGet();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the first resume after a background period rechecks the clipboard and sends
        // APP_FOREGROUND_ACTION; later resumes just keep the flag false.
        if (inBackground) {
            ClipDataManager.getInstance().onPrimaryClipChanged();
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("APP_FOREGROUND_ACTION"));
        }
        inBackground = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        //if our count is 0, no activity is started any more: the app went to the background
        if (startedActivityCount.decrementAndGet() == 0) {
            inBackground = true;
            // Sent once per drop to zero, and paired with APP_FOREGROUND_ACTION at the next
            // resume.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("APP_BACKGROUND_ACTION"));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        sContext = this;
        Log.d("SkiApplication", "isOverseaVersion:" + AppConfig.isOversea);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Has to stay ahead of initShareSdk, the debugMode check and initMainProcess, which all
        // read the flags set here.
        loadConfigFlags();

        initShareSdk();
        if (AppConfig.debugMode) {
            initStetho();
        }
        initTwitter();
        initMainProcess();
        initNim();

        // 设置App默认语言
        LocaleUtils.applyDefaultLanguage(this);

        // HTTP error messages passed to this callback are only logged; the callback never
        // rethrows.
        HttpErrorHandler.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String s) throws Exception {
                Log.e("HttpErrorConsumer", s);
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At UI_HIDDEN no UI of the app is visible, so Glide's whole memory cache is cleared; any
        // other level is passed to Glide to trim as it sees fit.
        if (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN == level) {
            Glide.get(getApplicationContext()).clearMemory();
        } else {
            Glide.get(getApplicationContext()).trimMemory(level);
        }
    }
}
