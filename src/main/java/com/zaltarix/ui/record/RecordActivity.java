/*
 * Shows one saved track record in a map fragment and lets the user share or save its picture. init
 * reads the record id from the launching intent, and initViews uses it to build either the Google
 * or the Gaode record fragment; a missing id closes the screen. The toolbar share item forwards to
 * the fragment's onShareClick. The share dialog then calls back onShareSelected, which either
 * copies the image into the public camera folder on an IO thread or hands it to
 * ThirdPlatformActivity. In the second case it registers a receiver that removes itself after the
 * first success, cancel or failure broadcast.
 */
package com.zaltarix.ui.record;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltarix.SkiApplication;
import com.zaltarix.broadcast.SafeBroadcastReceiver;
import com.zaltarix.data.ShareBean;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.ui.thirdplatform.ThirdPlatformActivity;
import com.xiwi.shareauth.ShareAuthPlatformType;

import altitude.config.AppConfig;
import app.dialog.ShareDialog3;
import app.prefs.AppSettings;
import app.rx3.DisposableGroup;
import com.norrero.FileProviderUtils;
import record.BaseRecordFragment;
import record.GaodeRecordFragment;
import record.GoogleRecordFragment;
import app.util3.FileUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import com.zaltarix.R;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class RecordActivity extends BaseActivity implements ShareDialog3.ShareClickListener {

    /**
     * Set once in initViews; stays null if the activity finishes early for lack of a record id,
     * which is why invokeFragmentAction checks it.
     */
    private BaseRecordFragment fragment;
    /**
     * At most one receiver is live at a time; null means none is registered.
     */
    private ShareResultReceiver shareReceiver;
    /**
     * -1 marks that the launching intent carried no record id; initViews finishes the activity in
     * that case.
     */
    private long recordId = -1;
    private TagLogger log = new TagLogger("RecordActivity");

    /**
     * Drops any earlier receiver first, so repeated shares never stack receivers. Registration
     * uses the application context, so the receiver outlives the activity unless it is
     * unregistered here, in onReceive or in onDestroy.
     */
    private void registerShareReceiver() {
        unregisterShareReceiver();
        shareReceiver = new ShareResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltarix.SHARE_SUCCESS_ACTION");
        filter.addAction("com.zaltarix.SHARE_CANCEL_ACTION");
        filter.addAction("com.zaltarix.SHARE_FAILED_ACTION");
        shareReceiver.registerBroadcastReceiver(getApplicationContext(), filter);
    }

    /**
     * 保存图片
     */
    private void savePictureToAlbum(final String path) {
        // The group is created lazily on first save, and each save's subscription is added to it
        // in doOnSubscribe.
        if (disposables == null) {
            disposables = new DisposableGroup();
        }
        Observable.create(new ObservableOnSubscribe<Uri>() {
            @Override
            public void subscribe(ObservableEmitter<Uri> e) throws Exception {
                // Target is DCIM/Camera on shared storage, created on demand; the result of mkdirs
                // is not checked, so a failure shows up as a failed copy below.
                File dirs = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM + "/Camera");
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                File file = new File(path);
                File savedFile = new File(dirs.getAbsoluteFile(), file.getName());
                // An older file with the same name is deleted so the copy replaces it rather than
                // colliding.
                if (savedFile.exists()) {
                    savedFile.delete();
                }
                // Emits a content Uri only when the copy succeeds; on failure the stream just
                // completes, so no toast or scan happens.
                if (FileUtils.copyFile(file, savedFile)) {
                    Uri uri = FileProviderUtils.getUriForFile(SkiApplication.instance, savedFile);
                    e.onNext(uri);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(Uri uri) throws Exception {
                        if (uri == null) {
                            return;
                        }
                        // The copy runs off the main thread and can finish after the activity is
                        // destroyed; UI feedback is skipped then.
                        if (!destroyed) {
                            //发送广播
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            getApplicationContext().sendBroadcast(intent);
                            ToastUtils.showMessage(getApplicationContext(), R.string.picture_saved);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged and the user sees no message.
                        log.errorIfDebug("savePictureToAlbum ==" + throwable.getMessage());
                    }
                });
    }

    /**
     * Reads the field once into a local so the null check and the call act on the same instance.
     */
    private void invokeFragmentAction() {
        BaseRecordFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.onShareClick();
        }
    }

    private void unregisterShareReceiver() {
        if (shareReceiver != null) {
            shareReceiver.unregisterBroadcastReceiver(getApplicationContext());
            shareReceiver = null;
        }
    }

    /**
     * Handles the result of one third-party share, shows a toast for success or failure, and stays
     * silent on cancel.
     */
    private final class ShareResultReceiver extends SafeBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (destroyed) {
                return;
            }
            if ("com.zaltarix.SHARE_FAILED_ACTION".equals(intent.getAction())) {//分享失败
                ToastUtils.showMessage(getApplicationContext(), R.string.share_failed);
            } else if ("com.zaltarix.SHARE_SUCCESS_ACTION".equals(intent.getAction())) {//分享成功
                ToastUtils.showMessage(getApplicationContext(), R.string.share_sucess);
            } else if ("com.zaltarix.SHARE_CANCEL_ACTION".equals(intent.getAction())) {//取消分享
                log.errorIfDebug("取消分享=============");
            }
            // Unregisters after any matching action, so each share round gets exactly one result.
            unregisterShareReceiver();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base;
    }

    @Override
    public void onShareSelected(ShareBean bean) {
        log.errorIfDebug("onItemClick " + bean);
        int shareType = bean.shareType;
        if (shareType == 1) {//保存到相册
            savePictureToAlbum(bean.filePath);
            return;
        }
        // Every share type except 1 goes to ThirdPlatformActivity with the "share" action, the
        // type and the local image path.
        Intent intent = new Intent(RecordActivity.this, ThirdPlatformActivity.class);
        intent.setAction("share");
        intent.putExtra("SHARE_TYPE", shareType);
        intent.putExtra("CONTENT_IMG_LOCAL_URL", bean.filePath);
        intent.putExtra("TITLE", getString(R.string.app_name));
        // Sina, Qzone and Facebook also receive the app name as text; other platforms get only the
        // image and title.
        if (ShareAuthPlatformType.Sina.getType() == shareType || ShareAuthPlatformType.Qzone.getType() == shareType
                || ShareAuthPlatformType.Facebook.getType() == shareType) {
            intent.putExtra("CONTENT_TEXT", getString(R.string.app_name));
        }
        // Registered before the share screen starts, so its result broadcast cannot arrive before
        // anything is listening.
        registerShareReceiver();
        startActivity(intent);
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.record_title));
        if (recordId == -1) {
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_HISTORY_TRACK_RECORD_ID", recordId);
        // Map type 1 picks Gaode and 2 picks Google; any other value follows AppConfig.debugMode.
        // For example, type 0 with debugMode true gives the Google fragment.
        int type = AppSettings.getInstance().getMapType(getApplicationContext());
        boolean google;
        if (type == 1) {
            google = false;
        } else if (type == 2) {
            google = true;
        } else {
            google = AppConfig.debugMode;
        }
        if (google) {
            fragment = GoogleRecordFragment.newInstance(bundle);
        } else {
            fragment = GaodeRecordFragment.newInstance(bundle);
        }
        // Replaces whatever is in frame_layout, so recreating the views never shows two record
        // fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout,
                fragment, "RecordFragment").commit();
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void init() {
        super.init();
        Intent intent = getIntent();
        if (intent != null) {
            recordId = intent.getLongExtra("KEY_HISTORY_TRACK_RECORD_ID", -1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Removes a still-pending share receiver so it does not linger on the application context.
        unregisterShareReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is consumed here by returning true; every other item, such as home, goes to the
        // base class.
        if (item.getItemId() == R.id.menu_share) {
            invokeFragmentAction();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
