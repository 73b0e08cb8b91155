/*
 * Asks the server whether a newer build exists for this app's version and channel, and hands a
 * successful answer to a listener on the main thread. checkUpdate reads the local version and
 * channel, sends the request on an IO thread, turns the response into a VersionData and delivers
 * it. The running subscription is kept in one field, so a new check, detachListener or the end of
 * the request each cancel and clear it. setListener should be called before checkUpdate so the
 * result has somewhere to go.
 */
package app.main;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.pm.PackageManager;

import api.ApiClient;

import app.http.api.RestApi;
import app.prefs.AppSettings;
import app.service.request.VersionCheckRequest;
import app.util3.AppInfoUtils;
import app.util3.TagLogger;

import callback.ErrorCallback;

import com.zaltarix.data.VersionData;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import response.ApiResponse;

public class AppUpdater {
    private UpdateListener listener;

    /**
     * Subscription of the current request; set in doOnSubscribe and cleared by dispose, so at most
     * one check is tracked at a time.
     */
    private Disposable disposable;
    private TagLogger logger = new TagLogger("AppUpdate");
    private Context context;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void checkUpdate() {
        // Cancels any earlier check so two responses cannot both reach the listener.
        dispose();

        RestApi api = new RestApi(ApiClient.getClient());
        try {
            String appVersion = AppInfoUtils.getAppVersion(context);
            // Without a local version no request is sent and the listener is never called.
            if (appVersion == null) {
                return;
            }
            // A debug build reporting "1.4.2_debug" is sent to the server as "1.4.2".
            if (appVersion.contains("_debug")) {
                appVersion = appVersion.replaceAll("_debug", "");
            }
            String channel = AppSettings.getInstance().getChannel(context);

            VersionCheckRequest request = api.checkVersion();
            request.setChannel(channel).setVersion(appVersion);

            request.fetchVersion()
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable1) throws Exception {
                            AppUpdater.this.disposable = disposable1;
                        }
                    })
                    .map(new Function<ApiResponse<VersionData>, VersionData>() {
                        @Override
                        public VersionData apply(ApiResponse<VersionData> response) throws Exception {
                            // A null response or one with a nonzero code becomes an empty
                            // VersionData instead of an error, so it still goes through the
                            // success consumer.
                            VersionData versionData = new VersionData();
                            if (response == null) {
                                return versionData;
                            }
                            if (response.getCode() == 0) {
                                VersionData versionData1 = response.getData();
                                if (versionData1 != null) {
                                    // Marks the payload with code 0 so the subscriber's code check
                                    // lets it through.
                                    versionData1.setCode(0);
                                    versionData = versionData1;
                                }
                            }
                            return versionData;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<VersionData>() {
                        @Override
                        public void accept(VersionData versionData) throws Exception {
                            // Releases the subscription before notifying, so a listener that
                            // starts another check is not cancelled by this dispose.
                            dispose();
                            logger.errorIfDebug("checkAppVersion ==" + versionData);
                            // The listener sees only data whose code is 0.
                            if (listener != null && versionData != null && versionData.getCode() == 0) {
                                listener.onVersionChecked(versionData);
                            }
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(String ex) throws Exception {
                            dispose();
                            logger.errorIfDebug("checkAppVersion ==" + ex);
                        }
                    });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending check and drops the listener so a late result is not delivered.
     */
    public void detachListener() {
        dispose();
        if (listener != null) {
            listener = null;
        }
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }


    public interface UpdateListener {
        void onVersionChecked(VersionData data);
    }
}
