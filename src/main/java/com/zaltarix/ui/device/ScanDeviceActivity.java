/*
 * Scans for the device over Bluetooth through ScanPresenter after checking, on each resume, that
 * location is on and, where required, that Bluetooth connect and scan permissions are granted.
 * When both hold, the scan starts after a 500 ms delay and is stopped in onStop. A found device
 * opens its detail page, a null result opens the device list, and a timeout shows a dialog
 * offering a retry or a move to Bluetooth settings. The permission request is launched at most
 * once per activity instance, and a refusal the system will not explain again leads to a dialog
 * pointing to the app settings.
 */
package com.zaltarix.ui.device;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.zaltarix.R;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.ui.base.BasePresentActivity;
import com.zaltarix.ui.html.WebViewActivity;

import com.zaltarix.BuildConfig;

import app.dialog.ConfirmDialog;

import java.util.Map;

import altitude.config.AppConfig;

import scan.ScanPresenter;
import scan.ScanView;

import app.util3.AppInfoUtils;
import app.util3.DialogUtils;
import app.util3.NetworkUtils;
import app.util3.ToastUtils;

/**
 * 扫描设备
 */

public class ScanDeviceActivity extends BasePresentActivity<ScanPresenter, ScanView> implements ScanView {
    /**
     * Runs the delayed scan start; cleared and nulled in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * Only registered when permissions were missing at initViews; onResume checks it for null
     * before launching.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Set once the request is launched, so returning from the permission dialog does not launch it
     * again.
     */
    private boolean permissionRequested;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_device;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void initData() {
        // If Bluetooth setup throws, the user is told and the page closes before any scan.
        try {
            presenter.initBluetooth();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getApplicationContext(), "Current device does not support Bluetooth 4.0");
            finish();
        }
    }

    @Override
    public void initViews() {
        setIconResource(R.drawable.ic_ski_pair);
        findView(R.id.iv_back).setOnClickListener(this::onBackClicked);
        // 缺少蓝牙权限时注册权限请求
        if (AppInfoUtils.needsBluetoothPermission() && hasMissingPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN})) {
            registerPermissionLauncher();
        }
        findView(R.id.tv_not_find_device).setOnClickListener(this::onHelpClicked);
    }

    private boolean hasMissingPermissions(String[] perms) {
        return !checkPermissions(perms);
    }

    private boolean isLocationEnabled() {
        // Counts location as enabled below API 23 and when the setting cannot be read, so only an
        // explicit off blocks the scan.
        int mode = Settings.Secure.LOCATION_MODE_OFF;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                return (mode != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onHelpClicked(View view) {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("url", AppConfig.serverUrl);
            // Debug and release builds pass different fixed values with the page address.
            String param = BuildConfig.DEBUG ? "26" : "10";
            intent.putExtra("KEY_PARAMS", param);
            startActivity(intent);
        } else {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.err_no_net));
        }
    }

    @Override
    protected void onDestroy() {
        // Pending scan starts are dropped before the handler is nulled.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
        if (permissionLauncher != null) {
            permissionLauncher.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location off sends the user to location settings; on return the next onResume checks
        // again.
        if (isLocationEnabled()) {
            if (AppInfoUtils.needsBluetoothPermission()) {
                String[] perms = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
                if (hasMissingPermissions(perms)) {
                    // Only the first missing-permission resume launches the request; later resumes
                    // return without scanning.
                    if (!permissionRequested) {
                        permissionRequested = true;
                        if (permissionLauncher != null) {
                            permissionLauncher.launch(perms);
                        }
                    }
                    // Returns without scanning; the scan is started from the permission callback
                    // when granted.
                    return;
                }
            }
            scheduleScan();
        } else {
            // The result of this request is not read here; the next onResume repeats the checks.
            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops scanning whenever the page leaves the foreground; onResume restarts it.
        presenter.stopScan();
    }

    @Override
    public void onDeviceFound(DeviceModel model) {
        // A null model means the scan ended without a single target, and the device list page
        // opens instead of a detail page.
        if (destroyed) return;
        if (model != null) {
            // Posted to the UI thread, so navigation works whichever thread the presenter reports
            // from.
            runOnUiThread(() -> openDeviceDetail(model));
        } else {
            runOnUiThread(() -> openDeviceList());
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new ScanPresenter(getApplicationContext());
        presenter.attachView(this);
    }


    @Override
    public void onScanTimeout() {
        if (destroyed) return;
        // The not-found dialog is only shown while the activity is alive.
        runOnUiThread(() -> showNotFoundDialog());
    }

    private void openDeviceDetail(DeviceModel model) {
        DeviceActivity.launch(getApplicationContext(), model);
        finish();
    }

    private void openDeviceList() {
        Intent pairIntent = new Intent(this, DeviceActivity.class);
        startActivity(pairIntent);
        finish();
    }

    private void startScanning() {
        // Needed because the start is delayed 500 ms and the page may be finishing by then.
        if (isFinishing()) return;
        presenter.startScan();
    }

    private void registerPermissionLauncher() {
        if (permissionLauncher == null) {
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // An empty result counts as denied; any null or false entry also denies.
                    boolean granted = !result.isEmpty();
                    for (String name : result.keySet()) {
                        Boolean gran = result.get(name);
                        if (gran == null || !gran) {
                            granted = false;
                        }
                    }
                    if (granted) {
                        scheduleScan();
                    } else {
                        // When the system will not show a rationale again, the dialog offers to
                        // open the app's settings instead.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ScanDeviceActivity.this, Manifest.permission.BLUETOOTH_CONNECT)) {
                            String msg = getString(R.string.ble_permission_prompt) + "\n";
                            DialogUtils.showCustomButtonDialog(ScanDeviceActivity.this, msg + getString(R.string.go_setting), getString(R.string.go_setting), getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openAppSettings(ScanDeviceActivity.this);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void showNotFoundDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(null);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.find_device_failed));
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setOkText(getString(R.string.enter_channel));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onOk() {
                // Retries the scan only when Bluetooth is on; otherwise the dialog stays open and
                // Bluetooth settings open.
                if (presenter.isBluetoothEnabled()) {
                    dialog.dismiss();
                    presenter.startScan();
                } else {
                    // 蓝牙没有打开
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "showNotFindDevieDialog");
    }

    private void scheduleScan() {
        // Delays the scan start by 500 ms after all checks have passed.
        mHandler.postDelayed(() -> startScanning(), 500);
    }

    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        // 跳转到应用设置界面
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Targets this app's own details page using its package name.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
