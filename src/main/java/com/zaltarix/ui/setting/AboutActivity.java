/*
 * Shows the app version and offers an update when a version check reports one. initData starts an
 * AppUpdater check when the network is up and fills in the version label. onVersionChecked stores
 * the download URL and reveals the update button. A click opens the Play Store page in debug mode;
 * otherwise it starts DownloadApkService with the URL if storage write permission is held, and
 * requests that permission if not. The service's static isDownloading flag keeps the button
 * disabled while a download runs, checked both in initListeners and onResume.
 */
package com.zaltarix.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltarix.R;
import com.zaltarix.data.VersionData;
import com.zaltarix.service.DownloadApkService;
import com.zaltarix.ui.base.BaseActivity;

import altitude.config.AppConfig;
import app.main.AppUpdater;
import app.util3.AppInfoUtils;
import app.util3.NetworkUtils;
import app.util3.ToastUtils;

public class AboutActivity extends BaseActivity implements AppUpdater.UpdateListener {

    private TextView versionView;
    private TextView updateButton;
    private TextView updateHintView;
    private String downloadUrl;

    private AppUpdater updateChecker;

    /**
     * Opens the URL in an external viewer in a new task, then closes this screen; empty URLs are
     * ignored.
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void startDownload() {
        boolean hasStoragePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission) {//可以访问文件时
            Intent intent = new Intent(getApplicationContext(), DownloadApkService.class);
            intent.putExtra("KEY_DOWNLOAD_APP_URL", downloadUrl);
            startService(intent);
            // Disables the button right away so a second tap cannot start another download before
            // the service sets its flag.
            disableUpdateButton();
        } else {
            // Without permission nothing is downloaded; only the request is made.
            requestRequiredPermissions();
        }
    }

    private void onUpdateClick(View v) {
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.contains("http")) {
            return;
        }
        //先检测是否有网络
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.network_unavailable));
            return;
        }
        // In debug mode the store page is opened instead of downloading the APK.
        if (AppConfig.debugMode) {
            //跳转到google play
            String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            openUrl(url);
            return;
        }
        //已经在下载时就不再下载
        if (DownloadApkService.isDownloading) {
            return;
        }
        //开始下载
        startDownload();
    }

    private void disableUpdateButton() {
        updateButton.setEnabled(false);
        updateButton.setText(getString(R.string.downloading));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public void initData() {
        // checkUpdate runs first, so the version check still starts even if the version name
        // lookup throws NameNotFoundException and the label stays empty.
        try {
            checkUpdate();
            String version = "V" + AppInfoUtils.getAppVersion(getApplicationContext());
            versionView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initListeners() {
        // Reflects a download already started from an earlier visit to this screen.
        if (DownloadApkService.isDownloading) {
            disableUpdateButton();
        }
        updateButton.setOnClickListener(v -> onUpdateClick(v));
    }

    @Override
    public void initViews() {
        versionView = findView(R.id.tv_version);
        updateHintView = findView(R.id.tv_hint);
        updateButton = findView(R.id.tv_check_update);
        setTitleText(getString(R.string.about));
        setIconResource(R.drawable.ic_back_green);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isTipVisible() {
        return true;
    }

    @Override
    public void onVersionChecked(VersionData versionData) {
        // The check is asynchronous and may report back after the screen is gone.
        if (destroyed) {
            return;
        }
        if (versionData != null) {
            String isForce = versionData.getIsforce();
            // Values "0", "1" and "2" are handled the same way; any other value leaves the button
            // and hint as laid out.
            switch (isForce) {
                case "0":
                case "1":
                case "2":
                    final String url = versionData.getUrl();
                    // A matching flag without a URL changes nothing, so the click handler's URL
                    // check never sees a stale value from this path.
                    if (!TextUtils.isEmpty(url)) {
                        downloadUrl = url;
                        updateButton.setVisibility(View.VISIBLE);
                        updateHintView.setText(R.string.force_update_tip);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching stops the updater from calling back into this destroyed activity.
        super.onDestroy();
        if (updateChecker != null) {
            updateChecker.detachListener();
            updateChecker = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs with the service on every return to the screen, re-enabling the button once a
        // download has finished.
        if (DownloadApkService.isDownloading) {
            updateButton.setEnabled(false);
            updateButton.setText(getString(R.string.downloading));
        } else {
            updateButton.setEnabled(true);
            updateButton.setText(getString(R.string.update));
        }
    }

    public void checkUpdate() {
        //先检测是否有网络
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            updateChecker = new AppUpdater(getApplicationContext());
            //检测是否有新版本
            updateChecker.setListener(this);
            updateChecker.checkUpdate();
        }
    }
}
