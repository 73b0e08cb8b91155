/*
 * Screen for a single Bluetooth helmet: it reads a DeviceModel from the launching Intent, requests
 * BLUETOOTH_CONNECT and BLUETOOTH_SCAN where the platform needs them, and asks DevicePresenter to
 * connect, bind and load the helmet channel. The presenter reports back through the DeviceView
 * callbacks, most of which hop onto the UI thread with runOnUiThread before touching views.
 * pendingDevice and permissionPending are shared by initData, the permission callback and
 * onResume; whichever path first sees permission granted connects the pending device and clears
 * it, so the later paths skip it. Dialogs cover unbinding, renaming (capped at 20 bytes) and
 * scan-failure retry, and the channel screen reports back through request code 1000.
 */
package com.zaltarix.ui.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zaltarix.R;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.ui.base.BasePresentActivity;
import com.zaltarix.ui.ota.DeviceOtaActivity;

import app.ble.BleManager;
import app.ble3.HexUtils;
import app.channel.DeviceManager;
import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import app.util3.AndroidUtils;
import app.util3.AppInfoUtils;
import app.util3.DialogUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import presenter.DevicePresenter;
import presenter.DeviceView;

public class DeviceActivity extends BasePresentActivity<DevicePresenter, DeviceView> implements DeviceView,
        InputDialog.CompleteListener {

    /**
     * At most one loading dialog is held; showConnectingDialog dismisses any previous one first,
     * and dismissConnectingDialog sets this back to null.
     */
    private LoadingDialog connectingDialog;
    private ImageView deviceImage;
    private TextView unbindButton;
    private TextView deviceNameText;
    private TextView infoText;
    private RelativeLayout otaLayout;
    private ImageView batteryIcon;
    /**
     * Device passed in by launch(); it stays set until presenter.connectDevice is called with it,
     * then becomes null so no other path connects it again.
     */
    private DeviceModel pendingDevice;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * True from the moment initData launches the permission request until a grant is seen in the
     * launcher callback or on a later onResume; while true, onResume does not connect.
     */
    private boolean permissionPending;
    /**
     * Separates the first onResume, which starts connecting or binding, from later ones, which
     * only recheck a pending permission request.
     */
    private boolean initialized;

    private final TagLogger logger = new TagLogger("DeviceActivity");

    /**
     * True when checkPermissions reports that not every permission in the array is granted.
     */
    private boolean lacksBlePermissions(String[] permissions) {
        return !checkPermissions(permissions);
    }

    /**
     * 初始化数据，这里获取从上一个activity传过来的数据
     */
    private void readIntentData() {
        // If the extra is absent, pendingDevice becomes null and onResume falls back to the helmet
        // stored in DeviceManager.
        final Intent intent = getIntent();
        if (intent != null) {
            pendingDevice = (DeviceModel) intent.getSerializableExtra("device_bean_key");
        }
    }

    private void openOtaActivity(View view) {
        Intent intent = new Intent(this, DeviceOtaActivity.class);
        startActivity(intent);
    }

    /**
     * Registers at most once and keeps the launcher so onDestroy can unregister it; AndroidX
     * rejects registerForActivityResult after the activity is STARTED, so callers such as initData
     * must reach it before then.
     */
    private void registerPermissionLauncher() {
        if (permissionLauncher == null) {
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            // isPermit stays true only when every requested permission was granted.
                            boolean isPermit = !result.isEmpty();
                            // Any denied or null entry clears isPermit, e.g. {CONNECT=true,
                            // SCAN=false} gives false; an empty result, such as a cancelled
                            // request, is false from the start.
                            for (String key : result.keySet()) {
                                Boolean val = result.get(key);
                                isPermit = isPermit && val != null && val;
                                logger.verbose("checkBlePermissionDenied key=" + key + "; val=" + val);
                            }
                            if (isPermit) {
                                permissionPending = false;
                                logger.verbose("checkBlePermission success=");
                                // The first onResume skipped connecting while the request was
                                // outstanding, so the pending device is connected here instead.
                                if (pendingDevice != null) {
                                    logger.errorIfDebug("initIntentData ==" + pendingDevice);
                                    if (!permissionPending) {
                                        presenter.connectDevice(pendingDevice);
                                        pendingDevice = null;
                                    }
                                }
                            } else {
                                //如果请求失败
                                boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(
                                        DeviceActivity.this, Manifest.permission.BLUETOOTH_CONNECT);
                                // After a denial, a false rationale usually means the system will
                                // not show the prompt again, so the user is sent to the app's
                                // settings page; onResume rechecks on return.
                                if (!shouldShowRequestPermission) {
                                    String msg = getString(R.string.none_permission) + "\n";
                                    DialogUtils.showCustomButtonDialog(DeviceActivity.this, msg + getString(R.string.to_open_permission),
                                            getString(R.string.to_open_permission),
                                            getString(R.string.setting),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    openAppSettings(DeviceActivity.this);
                                                }
                                            });
                                }
                            }
                        }
                    });
        }
    }

    /**
     * -1 marks an unknown level and leaves the icon empty; any other value is mapped to a drawable
     * by DeviceManager.getBatteryIcon.
     */
    private void showBatteryLevel(int battery) {
        logger.errorIfDebug("showBatteryInfo ===" + battery);
        if (battery != -1) {
            batteryIcon.setImageDrawable(null);
            batteryIcon.setImageResource(DeviceManager.getBatteryIcon(battery));
        } else {
            batteryIcon.setImageDrawable(null);
        }
    }

    /**
     * Not cancelable, so the user must choose: the cancel button (labelled with the
     * connection-failure text) closes this screen, and OK dismisses the dialog and asks the
     * presenter to scan again.
     */
    private void showScanFailDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(null);
        dialog.setCancelText(getString(R.string.conn_fail));
        dialog.setMessage(getString(R.string.fail3));
        dialog.setOkText(getString(R.string.retry));
        dialog.setCancelable(false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onOk() {
                dialog.dismiss();
                presenter.retryScan();
            }
        });

        dialog.show(getSupportFragmentManager(), "ScanFailDialog");
    }

    /**
     * A null model is ignored. Otherwise it shows the name, battery and the found-helmet image,
     * and sets the tip to the scanning text, unlike onDeviceReset, which shows the not-found
     * image.
     */
    private void showDeviceInfo(DeviceModel deviceModel) {
        if (deviceModel != null) {
            deviceNameText.setText(deviceModel.deviceName);
            showBatteryLevel(deviceModel.battery);
            setTipText(getString(R.string.scanning));
            deviceImage.setImageResource(R.drawable.ic_helmet);
        }
    }

    /**
     * The listener is this activity, so the entered text arrives in onComplete.
     */
    private void showEditNameDialog() {
        InputDialog dialog = InputDialog.newInstance2(null);
        dialog.setCancelable(false);
        dialog.setHint(getString(R.string.edit_device_name));
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "EditNameDialogFragment");
    }

    /**
     * Only OK triggers presenter.unbindDevice; cancel just closes the dialog.
     */
    private void showUnbindDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(null);
        dialog.setCancelText(getString(android.R.string.cancel));
        dialog.setOkText(getString(android.R.string.ok));
        dialog.setMessage(getString(R.string.sure_unbind_device));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOk() {
                presenter.unbindDevice();
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "UnbindDevice");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context; the extra key must match
     * the one readIntentData reads.
     */
    public static void launch(Context context, DeviceModel deviceBean) {
        Intent intent = new Intent(context, DeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("device_bean_key", deviceBean);
        context.startActivity(intent);
    }

    /**
     * 打开应用设置界面
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:<this app>" URI makes the settings action open this app's own details page,
        // where permissions can be granted by hand.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     */
    @Override
    public void dismissConnectingDialog() {
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device;
    }

    /**
     * Anchor view for the Snackbar in onBluetoothDisabled; before initViews assigns unbindButton,
     * the base class root is used.
     */
    @Override
    protected View getRootView() {
        if (unbindButton == null) {
            return super.getRootView();
        }
        return unbindButton;
    }

    @Override
    public void onScanFailed() {
        // Once the base class marks the activity destroyed, no dialog is posted. The connecting
        // dialog is closed first so the failure dialog does not stack on it.
        if (destroyed) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissConnectingDialog();
                showScanFailDialog();
            }
        });
    }

    @Override
    public void initData() {
        // The permission request is only launched when the platform needs runtime BLE permissions
        // and at least one is missing; readIntentData runs either way, so pendingDevice waits for
        // the grant.
        if (AppInfoUtils.needsBlePermissions()) {
            if (lacksBlePermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN})) {
                ///检测权限
                permissionPending = true;
                registerPermissionLauncher();
                permissionLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN});
            }
        }
        readIntentData();
    }

    @Override
    public void initViews() {
        setIconResource(R.drawable.ic_device_filp);
        setTipText(getString(R.string.helmet_connected));
        deviceImage = findView(R.id.imageView4);
        unbindButton = findView(R.id.text_unbind);
        deviceNameText = findView(R.id.textview_name);
        infoText = findView(R.id.tv_status);
        otaLayout = findView(R.id.layout_actor_info_ota);
        batteryIcon = findView(R.id.image_battery);
        // The battery icon stays empty until a level arrives through onBatteryChanged or
        // showDeviceInfo.
        batteryIcon.setImageDrawable(null);

        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnbindDialog();
            }
        });
        otaLayout.setOnClickListener((view) -> {
            openOtaActivity(view);
        });

        findView(R.id.layout_actor_info_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming is offered only while BleManager reports a live connection; otherwise a
                // toast asks the user to connect.
                if (BleManager.getInstance().isConnected()) {
                    showEditNameDialog();
                } else {
                    ToastUtils.showToast(DeviceActivity.this.getApplicationContext(), getString(R.string.conn_the_device));
                }
            }
        });
        findView(R.id.layout_actor_info_channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BleManager.getInstance().isConnected()) {
                    // The channel screen opens only when the presenter already has a channel name;
                    // its OK result is handled in onActivityResult under request code 1000.
                    if (!TextUtils.isEmpty(presenter.getChannelName())) {
                        Intent intent = new Intent(DeviceActivity.this, HelmetChannelActivity.class);
                        startActivityForResult(intent, 1000);
                    }
                } else {
                    ToastUtils.showToast(DeviceActivity.this.getApplicationContext(), getString(R.string.conn_the_device));
                }
            }
        });

    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isTipVisible() {
        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onBluetoothDisabled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // LENGTH_INDEFINITE keeps the bar on screen until its action is used; the action
                // opens the system Bluetooth settings.
                Snackbar.make(getRootView(), R.string.to_open_bluetooth, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_00B5CF))
                        .show();
            }
        });
    }

    @Override
    public void finishScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onDeviceUpdated(DeviceModel helmetModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDeviceInfo(helmetModel);
            }
        });
    }

    @Override
    public void onBatteryChanged(int battery) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBatteryLevel(battery);
            }
        });
    }

    /**
     * Returns the views to the not-found state: not-found image, default tip, empty battery icon
     * and empty status text.
     */
    @Override
    public void onDeviceReset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceImage.setImageResource(R.drawable.ic_helmet_unfounded);
                setTipText(getString(R.string.helmet_connected));
                batteryIcon.setImageDrawable(null);
                infoText.setText("");
            }
        });
    }

    @Override
    public void showConnectingDialog() {
        // Dismissing first ensures that replacing the field never leaves an earlier dialog showing
        // with no reference left to close it.
        dismissConnectingDialog();
        connectingDialog = LoadingDialog.newInstance(null);
        connectingDialog.setMessage(getString(R.string.connecting));
        connectingDialog.show(getSupportFragmentManager(), "ConnectingDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the channel screen is handled. If DeviceManager holds a helmet,
        // it is bound and its channel reloaded; otherwise the presenter's device state is set to
        // 0. Every result is still passed to super.
        if (1000 == requestCode && Activity.RESULT_OK == resultCode) {
            DeviceModel deviceBean = DeviceManager.getInstance().getHelmetDevice();
            if (deviceBean != null) {
                presenter.bindDevice(deviceBean);
                presenter.loadHelmetChannel(presenter.getChannelName());
            } else {
                presenter.setDeviceState(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onComplete(String text) {
        // Empty input and a name equal to the one shown are ignored.
        if (!TextUtils.isEmpty(text) && !text.equals(deviceNameText.getText())) {
            // The device name may hold at most 20 bytes
            int nameBytes = HexUtils.hexStringToBytes(HexUtils.stringToHex(text)).length;
            logger.verbose(nameBytes + "----------------" + text);
            if (nameBytes > 20) {
                try {
                    // Over-long names are passed to AndroidUtils.decodeUtf8Safely with a 20-byte
                    // limit; if UTF-8 encoding fails, the rename is dropped.
                    text = AndroidUtils.decodeUtf8Safely(text.getBytes("utf-8"), 20);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // The shortened text is measured again. If it still exceeds 20 bytes, the code falls
            // back to the first 16 bytes of its default-charset encoding.
            int cutNameBytes = HexUtils.hexStringToBytes(HexUtils.stringToHex(text)).length;
            if (text != null) {
                if (cutNameBytes > 20) {
                    byte[] bytes = text.getBytes();
                    String shortName = new String(bytes, 0, 16);
                    logger.verbose(bytes.length + "--------11111--------" + shortName.length());
                    text = shortName;
                }
                // The label and the presenter's saved name are updated together, so the screen and
                // the stored name agree.
                deviceNameText.setText(text);
                presenter.saveDeviceName(text);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before teardown so its callbacks no longer reach this view,
        // and the permission launcher is unregistered afterwards.
        presenter.detachView();
        super.onDestroy();
        if (permissionLauncher != null) {
            permissionLauncher.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume connects the intent's device unless a permission request is still
        // outstanding. With no intent device, the helmet stored in DeviceManager is bound, shown,
        // and its channel loaded.
        if (!initialized) {
            initialized = true;
            if (pendingDevice != null) {
                logger.errorIfDebug("initIntentData ==" + pendingDevice);
                if (!permissionPending) {
                    presenter.connectDevice(pendingDevice);
                    pendingDevice = null;
                }
            } else {
                DeviceModel deviceBean = DeviceManager.getInstance().getHelmetDevice();
                if (deviceBean != null) {
                    presenter.bindDevice(deviceBean);
                    showDeviceInfo(deviceBean);
                    presenter.loadHelmetChannel(presenter.getChannelName());
                }
            }
        } else {
            // On later resumes, for example after returning from the settings page, a
            // still-pending request is rechecked; if both permissions are now granted, the flag
            // clears and the waiting device is connected.
            if (AppInfoUtils.needsBlePermissions()) {
                if (permissionPending) {
                    if (!lacksBlePermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN})) {
                        permissionPending = false;
                        if (pendingDevice != null) {
                            logger.errorIfDebug("initIntentData ==" + pendingDevice);
                            if (!permissionPending) {
                                presenter.connectDevice(pendingDevice);
                                pendingDevice = null;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initPresenter() {
        // The presenter gets the application context, not this activity, and is attached here and
        // detached in onDestroy.
        presenter = new DevicePresenter(this.getApplicationContext());
        presenter.attachView(this);
    }

    /**
     * May be called from any thread; the status text is always set on the UI thread.
     */
    @Override
    public void setStatusText(String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoText.setText(status);
            }
        });
    }

}
