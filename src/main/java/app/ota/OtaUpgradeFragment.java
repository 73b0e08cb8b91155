/*
 * Drives the helmet firmware upgrade screen: on start it reads the helmet's software and hardware
 * versions, asks the view model for the latest release, and offers a confirm button when an
 * upgrade is needed. Confirm starts the firmware download, and OTAState changes then move the
 * screen through DFU start, progress, success or failure. Three flags shared by the state
 * observer, confirm click and back handling decide what the user may do: back is ignored while a
 * downloaded image is being flashed, and once the upgrade ends either way the confirm button
 * closes the activity.
 */
package app.ota;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.channel.DeviceManager;

import easyhttp.model.LiveDataRespData;
import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.DeviceUpgradeBean;
import com.zaltarix.service.CommDfuService;
import com.zaltarix.ui.ota.OTAState;
import com.zaltarix.view.CircleOtaProgressView;

import app.util3.DebugLog;
import app.util3.DialogUtils;

import bluetooth.HelmetBleManager;

import app.base.BaseFragment;

import java.util.Objects;

import no.nordicsemi.android.dfu.DfuBaseService;

public class OtaUpgradeFragment extends BaseFragment {
    private TextView confirmButton;
    private TextView titleText;
    private TextView tipText;
    private TextView versionText;
    private CircleOtaProgressView progressView;
    private ImageView statusImage;

    private OtaViewModel viewModel;
    private ImageView backButton;

    /**
     * Set when progress reaches 100 or DFU_COMPLETE arrives; a later device disconnect then no
     * longer counts as a failure.
     */
    private boolean otaFinished;//Ota是否升级完成

    /**
     * Set only by showUpgradeFailure.
     */
    private boolean otaFailed; // ota 是否失败

    /**
     * True from a successful download until a failure, a device error state or completion; while
     * true, back presses are ignored.
     */
    private boolean downloadSucceeded = false; //ota 固件下载完成

    /**
     * Confirm does double duty: before the upgrade it starts the download, and after success or
     * failure it closes the screen.
     */
    private void onConfirmClick(View view) {
        if (otaFinished || otaFailed) {
            finishActivity();
            return;
        }
        // The loading indicator stays up through a successful download and is dismissed by the
        // first state that is not DOWNLOAD_OTA_FILE_SUCCESS.
        showLoading(false);
        confirmButton.setVisibility(View.GONE);
        versionText.setVisibility(View.GONE);
        viewModel.downloadDefaultOta();
    }

    private void finishActivity() {
        requireActivity().finish();
    }

    private void onProgressChanged(Integer integer) {
        if (integer != null) {
            // Reaching 100 marks the upgrade finished even before DFU_COMPLETE, so a disconnect
            // that follows is not shown as a failure.
            if (integer == 100) {
                otaFinished = true;
            }
            progressView.setProgressNotAnim(integer);
        }
    }

    private void onBackClick(View view) {
        handleBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ota_upgrade;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewModel is nulled so a retry still posted on the view after destruction returns early
        // in retryCheckDevice.
        viewModel.clearDeviceListener();
        viewModel = null;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Without a known helmet device there is nothing to upgrade, so the screen closes at once.
        DeviceModel model = DeviceManager.getInstance().getHelmetDevice();
        if (model != null) {
            checkUpgrade(model, true);
        } else {
            requireActivity().finish();
        }
    }

    /**
     * Uses confirmButton and viewModel, so initListener must already have run and assigned them.
     */
    @Override
    public void initObserver() {
        confirmButton.setOnClickListener(this::onConfirmClick);
        viewModel.getProgressLiveData().observe(this, this::onProgressChanged);
        viewModel.getStateLiveData().observe(this, new Observer<OTAState>() {
            @Override
            public void onChanged(OTAState otaState) {
                // A finished download goes straight to the DFU check; loading is kept until the
                // next state.
                if (otaState == OTAState.DOWNLOAD_OTA_FILE_SUCCESS) {
                    DebugLog.logDebug("固件下载完成------------>");
                    downloadSucceeded = true;
                    viewModel.checkAndStartDfu();
                } else {
                    dismissLoading();
                    if (otaState == OTAState.DOWNLOAD_OTA_FILE_FAIL) {
                        DebugLog.logDebug("估计下载失败------------>");
                        String message = getString(R.string.string_ota_download_failed);
                        DialogUtils.showSimpleDialog(requireContext(), message);
                    } else if (otaState == OTAState.DEVICE_NOT_FIND || otaState == OTAState.DEVICE_NOT_SUPPORT) {
                        DebugLog.logDebug("ota 初始化失败-------------->");
                        downloadSucceeded = false;
                        String message = getString(R.string.connect_device);
                        DialogUtils.showSimpleDialog(requireContext(), message);
                    } else if (otaState == OTAState.FIND_DFU_DEVICE_TIMEOUT) {
                        DebugLog.logDebug("未发现 ota 设备-------------->");
                        downloadSucceeded = false;
                        String message = getString(R.string.text_not_find_ota_device);
                        DialogUtils.showSimpleDialog(requireContext(), message);
                    } else if (otaState == OTAState.DFU_ABORT) {
                        showUpgradeFailure();
                        stopDfuService();
                    } else if (otaState == OTAState.STOP_DFU_SERVICE) {
                        stopDfuService();
                    } else if (otaState == OTAState.RECONNECT_DFU_SERVICE) {
                        // A reconnect request retries DFU once per state; if the restart cannot
                        // begin, the upgrade is shown as failed.
                        boolean result = viewModel.restartDfu();
                        if (!result) {
                            showUpgradeFailure();
                        }
                    } else if (otaState == OTAState.DFU_ERROR) {
                        showUpgradeFailure();
                    } else if (otaState == OTAState.DFU_PB_START) {
                        progressView.setVisibility(View.VISIBLE);
                        titleText.setText(R.string.strings_upgrad_ing);
                        statusImage.setVisibility(View.GONE);
                        tipText.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        versionText.setVisibility(View.GONE);
                    }else if (otaState == OTAState.DFU_DEVICE_DISCONNECT) {
                        // Disconnects are expected once flashing ends, so only a disconnect before
                        // completion is a failure.
                        if (!otaFinished) {
                            showUpgradeFailure();
                        }
                    } else if (otaState == OTAState.DFU_COMPLETE) {
                        DebugLog.logDebug("升级完成-------------->");
                        // Clearing downloadSucceeded lets back work again; the device is
                        // disconnected after the success view is shown.
                        downloadSucceeded = false;
                        otaFinished = true;
                        showUpgradeSuccess();
                        viewModel.disconnectDevice();
                    }
                }
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        // The view model is scoped to this fragment, so it lives across configuration changes but
        // not past the fragment.
        viewModel = new ViewModelProvider(this).get(OtaViewModel.class);
        titleText = (TextView) findView(R.id.tv_upgrade_title);
        tipText = (TextView) findView(R.id.tv_upgrade_tip);
        confirmButton = (TextView) findView(R.id.tv_ota_confirm);
        //ota 版本
        versionText = (TextView) findView(R.id.tv_ota_version);
        statusImage = (ImageView) findView(R.id.iv_upgrade_status);
        progressView = (CircleOtaProgressView) findView(R.id.circle_progress_view);
        progressView.setVisibility(View.GONE);
        backButton = (ImageView) findView(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClick);
        // Registered with this fragment as owner, so the system back press and the back icon both
        // go through handleBack only while the fragment is active.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        handleBack();
                    }
                });
    }

    /**
     * While a downloaded image is being flashed, back does nothing; in every other case the
     * activity is finished.
     */
    protected void handleBack() {
        if (downloadSucceeded) {
            return;
        }
        if (otaFinished || otaFailed) {
            finishActivity();
        }
        requireActivity().finish();
    }


    /**
     * 获取最新的版本
     */
    private void checkUpgrade(DeviceModel model, boolean retry) {
        if (model == null) {
            return;
        }
        String softwareV = model.softwareV;
        String hardwareV = model.hardwareV;
        if (softwareV == null || hardwareV == null) {
            //过3秒再获取一次
            if (retry) {
                titleText.postDelayed(() -> retryCheckDevice(model), 3000);
            }
            HelmetBleManager helmetBleManager = HelmetBleManager.getInstance(SkiApplication.instance);
            helmetBleManager.refreshDeviceInfo();
            return;
        }
        String curVersion = getString(R.string.sw_current_version) + " " + softwareV;
        titleText.setText(curVersion);
        viewModel.setOtaVersion("");
        viewModel.fetchLatestVersion(softwareV, hardwareV).observe(this, this::onUpgradeInfoLoaded);
    }

    private void retryCheckDevice(DeviceModel model) {
        if (viewModel == null) {
            return;
        }
        checkUpgrade(model, false);
    }

    /**
     * An upgrade is offered only when the request succeeded, data is present, is_need_upgrade
     * equals "1" and the url is non-empty; any other case, including a failed request, shows the
     * latest-version message. mData is cast to DeviceUpgradeBean here.
     */
    private void onUpgradeInfoLoaded(LiveDataRespData data) {
        if (data.success && data.mData != null
                && Objects.equals(((DeviceUpgradeBean) data.mData).is_need_upgrade, "1") && !TextUtils.isEmpty(((DeviceUpgradeBean) data.mData).url)) {
            viewModel.setDownloadUrl(((DeviceUpgradeBean) data.mData).url);
            String newVersion = getString(R.string.sw_latest_version) + "  " + ((DeviceUpgradeBean) data.mData).soft_version;
            versionText.setText(newVersion);
            versionText.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            tipText.setText(R.string.string_current_is_latest_version);
            tipText.setVisibility(View.VISIBLE);
        }
    }

    private void showUpgradeSuccess() {
        statusImage.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        statusImage.setImageResource(R.mipmap.icon_operation_done);
        titleText.setText(R.string.string_upgrade_command_finished);

        tipText.setVisibility(View.GONE);
        versionText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(android.R.string.ok);
    }

    private void showUpgradeFailure() {
        // Clearing downloadSucceeded and setting otaFailed makes both back and confirm close the
        // screen afterwards.
        downloadSucceeded = false;
        otaFailed = true;
        statusImage.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        statusImage.setImageResource(R.mipmap.operation_fail);
        titleText.setText(R.string.string_upgrade_command_failed);
        titleText.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(R.string.string_update_fail);
        versionText.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(android.R.string.ok);
    }

    private void stopDfuService() {
        // Cancels the DFU notification by the library's notification id and stops CommDfuService,
        // so no leftover notification or service remains after an abort.
        NotificationManager manager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(DfuBaseService.NOTIFICATION_ID);
        requireActivity().stopService(new Intent(requireContext(), CommDfuService.class));
    }

}
