/*
 * Runs a firmware update of the connected helmet over Bluetooth LE with the Nordic DFU library,
 * and reports each stage to the UI as OTAState values and a percent stream. A caller normally
 * fetches the upgrade info, downloads the zip into firmwarePath, then calls checkAndStartDfu.
 * After the DfuModeListener reports DFU mode, timed steps on a private HandlerThread force a
 * disconnect and then scan for the device. A match starts the DFU service with the downloaded zip.
 * The volatile flags dfuMode, scanning and scanHandled are shared by the handler thread, the
 * Bluetooth callbacks and the scan callback, so each step runs once.
 */
package app.ota;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.channel.DeviceManager;
import app.channel.DeviceStatusListener;
import app.ble.BleManager;
import app.thread.ExecutorManager;
import app.util3.DebugLog;

import bluetooth.DfuModeListener;
import bluetooth.HelmetBleManager;

import easyhttp.exception.ApiException;
import easyhttp.model.LiveDataRespData;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.DeviceUpgradeBean;
import com.zaltarix.livedatabus.SingleDeliveryLiveData;
import com.zaltarix.service.CommDfuService;
import com.zaltarix.ui.ota.OTAState;

import com.norrero.FileProviderUtils;

import java.io.File;
import java.util.ArrayList;

import http.HttpClient;

import api.ApiConfig2;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import callback.ApiCallback2;
import callback.DownloadCallback;

import app.download.CacheBodyRequest;

/**
 * The missing-permission lint check is off for the whole class, so the scan, name lookup and DFU
 * start below depend on the Bluetooth runtime permissions already being granted.
 */
@SuppressLint("MissingPermission")
public class OtaViewModel extends ViewModel {
    /**
     * setValue is only called from postState, which notifyState runs on the main executor, so any
     * thread may report a state.
     */
    private final SingleDeliveryLiveData<OTAState> stateLiveData = new SingleDeliveryLiveData<>();
    /**
     * Holds the percent from onProgressChanged, always set on the main executor.
     */
    private final SingleDeliveryLiveData<Integer> progressLiveData = new SingleDeliveryLiveData<>();
    /**
     * Set by setDownloadUrl or by a successful fetchLatestVersion with a non-empty url, and read
     * by downloadFile.
     */
    private String downloadUrl;
    private String otaVersion;
    private DeviceUpgradeBean upgradeBean;
    /**
     * Filled in by the download's onComplete and read by startDfu, so the download must finish
     * before the scan finds the device.
     */
    public String firmwarePath;
    /**
     * Posts all the timeouts to dfuThread; created in the constructor and cleared in onCleared.
     */
    private Handler handler;
    private HandlerThread dfuThread;
    /**
     * Saved in initDfuMode so the scan callback can also match the helmet by its own address.
     */
    private String deviceMac;

    /**
     * Set by onStartDfuMode and cleared by the first of onDisconnected or onDfuStartTimeout, so
     * only one of them starts the scan.
     */
    private volatile boolean dfuMode;
    /**
     * Lets startBleScan and stopBleScan be called more than once without a second startScan or
     * stopScan.
     */
    private volatile boolean scanning;
    private BluetoothLeScanner bleScanner;
    private BluetoothDevice dfuDevice; // DFU 连接的蓝牙设备
    /**
     * Lets the first DFU error trigger one reconnect round; any later error reports DFU_ERROR.
     */
    private boolean retryAfterError = true; // 升级失败自动尝试升级一次
    private boolean deviceNotSupported; // 设备不支持dfu升级
    private volatile boolean scanHandled; // 是否已经处理过扫描结果或超时（防多次触发）

    /**
     * The thread starts before the listeners are added, because their callbacks post to handler at
     * once.
     */
    public OtaViewModel() {
        initDfuThread();
        HelmetBleManager.getInstance(SkiApplication.instance).setConnectionListener(dfuModeListener);
        setListening(true);
    }

    private void initDfuThread() {
        dfuThread = new HandlerThread("OTA-Thread");
        dfuThread.start();//创建一个新线程
        handler = new Handler(dfuThread.getLooper());
    }

    /**
     * Each failed check reports DEVICE_NOT_FIND and stops. On success nothing more is posted here,
     * and the flow waits for dfuModeListener.onStartDfuMode.
     */
    private void initDfuMode() {
        if (handler == null) {
            DebugLog.logDebug("DEVICE_NOT_FIND---------->");
            notifyState(OTAState.DEVICE_NOT_FIND);
            return;
        }
        DeviceModel helmetDevice = DeviceManager.getInstance().getHelmetDevice();
        if (helmetDevice == null) {
            DebugLog.logDebug("DEVICE_NOT_FIND---------->");
            notifyState(OTAState.DEVICE_NOT_FIND);
            return;
        }
        // Saved before the connection check, so deviceMac is set even if the check below fails.
        deviceMac = helmetDevice.macAddress;

        HelmetBleManager helmetBleManager = HelmetBleManager.getInstance(SkiApplication.instance);
        if (helmetBleManager == null || !helmetBleManager.isConnected()) {
            DebugLog.logDebug("DEVICE_NOT_FIND---------->");
            notifyState(OTAState.DEVICE_NOT_FIND);
            return;
        }
        // Both this step and enableNotifications must return true; a false from either falls
        // through to DEVICE_NOT_FIND.
        boolean sendCmd = helmetBleManager.ensureRockerCharacteristic();
        DebugLog.logDebug("initDfuMode---------->dfuCharacteristic=" + sendCmd);
        if (sendCmd) { // 存在dfu特征值时发送进入dfu模式指令
            if (helmetBleManager.enableNotifications()){
                return;
            }
        }
        DebugLog.logDebug("DEVICE_NOT_FIND---------->");
        notifyState(OTAState.DEVICE_NOT_FIND);
    }

    /**
     * Runs 15 s after the forced disconnect if no onDisconnected arrived, since that callback
     * removes this runnable. It scans anyway, with a 30 s window instead of the 10 s of the normal
     * path. Example: DFU mode reported at 0 s, disconnect at 6 s, this fallback at 21 s, scan
     * timeout at 51 s.
     */
    private void onDfuStartTimeout() {
        Log.d("OtaViewModel", "disconnectStepTimeOutRunnable:" + BleManager.getInstance().isConnected());
        if (dfuMode) { // 未收到蓝牙断开
            dfuMode = false;
            DebugLog.logError("启动dfu操作===========");
            startBleScan();
            if (handler != null)
                handler.postDelayed(scanTimeoutRunnable, 30000);
        }
    }
    /**
     * LiveData.setValue must run on the main thread, so reach this only through notifyState or the
     * main executor.
     */
    private void postState(OTAState state) {
        getStateLiveData().setValue(state);
    }

    private void logDfu(String msg){
        DebugLog.logDebug(msg);
    }
    /**
     * Only arms the chain: dfuMode goes true and the disconnect check is queued 6 s later on the
     * OTA thread.
     */
    private final DfuModeListener dfuModeListener = new DfuModeListener() { // dfu模式启动监听
        @Override
        public void onStartDfuMode() {
            Log.d("OtaViewModel","startDfuMode");
            dfuMode = true;
            if (handler != null) {//启动计时任务
                handler.postDelayed(disconnectTimeoutRunnable, 6000);
            }

        }
    };
    /**
     * Removes both pending timeouts first, so the 15 s fallback cannot start a second scan after
     * this one.
     */
    private final DeviceStatusListener.DeviceStatusAdapter connectionListener = new DeviceStatusListener.DeviceStatusAdapter() { //设备状态监听
        @Override
        public void onDisconnected(int status) {
            Log.d("OtaViewModel","onDeviceDisconnected:"+status);
            if (handler != null) {
                handler.removeCallbacks(disconnectTimeoutRunnable);
                Log.d("OtaViewModel"," removeCallbacks disconnectStepTimeOutRunnable");
                handler.removeCallbacks(dfuTimeoutRunnable);
            }
            // The not-supported path takes priority and skips the scan even if dfuMode is set.
            if (deviceNotSupported) { // 设备不支持DFU升级
                deviceNotSupported = false;
                notifyState(OTAState.DEVICE_NOT_SUPPORT);
            } else {
                // Runs only after onStartDfuMode, so an ordinary disconnect outside an update
                // starts no scan.
                if(dfuMode) {
                    dfuMode = false;
                    DebugLog.logError("启动dfu操作===========");
                    startBleScan();
                    if (handler != null)
                        handler.postDelayed(scanTimeoutRunnable, 10000);
                }
            }
        }
    };
    // 发dfu指令后未收到断开回调 统一处理超时
    private final Runnable dfuTimeoutRunnable = this::onDfuStartTimeout;
    /**
     * Safe to call from any thread; it hops to the main executor before touching the LiveData.
     */
    private void notifyState(OTAState state){
        ExecutorManager.getInstance().getMainExecutor().execute(()->postState(state));
    }
    /**
     * Runs 6 s after DFU mode is reported. If the link is still up it forces a disconnect and arms
     * the 15 s fallback. If the link is already down it reports DFU_DEVICE_DISCONNECT.
     */
    private final Runnable disconnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("OtaViewModel", "delayDisconnected run");
            BleManager bleManager = BleManager.getInstance();
            boolean connected = bleManager.isConnected();
            if(connected) {
                // When dfuMode was already cleared by a disconnect, this does nothing and no
                // fallback is armed.
                if (dfuMode) {
                    DebugLog.logDebug("delayDisconnected running-------->");
                    bleManager.disconnect(1);
                    Log.d("OtaViewModel"," postDelayed disconnectStepTimeOutRunnable");
                    // handler is not null here, since this runnable is only ever posted through
                    // handler.
                    handler.postDelayed(dfuTimeoutRunnable, 15_000);
                }
            }else{
                notifyState(OTAState.DFU_DEVICE_DISCONNECT);
            }

        }
    };

    // ============start 启动扫描蓝牙
    // 扫描超时 处理函数
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // scanHandled is shared with onScanResult, and whichever sets it first wins, so a late
            // match after a timeout starts no DFU.
            if (!scanHandled) {
                scanHandled = true; // 标记已处理超时
                DebugLog.logDebug("onScanResult 未发现要升级的设备 扫描超时------->");
                notifyState(OTAState.FIND_DFU_DEVICE_TIMEOUT);
            }
            // Stops the scan even when a match has already handled it; stopBleScan ignores a
            // repeat call.
            stopBleScan();
        }
    };

    // 扫描回调
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice device = result.getDevice();
            // Drops weak results, e.g. RSSI -70 is skipped and -60 goes on, so only a nearby
            // device can match.
            if(device == null || result.getRssi()<-65){
                return;
            }
            String deviceName = device.getName();
            DebugLog.logDebug("onScanResult 发现要升级的设备------->"+result.getRssi()+" deviceName:" + deviceName);
            // Matches either the advertised name DfuTarg or the address saved in initDfuMode.
            if ("DfuTarg".equals(deviceName) || device.getAddress().equals(deviceMac)) { // 收到dfu扫描结果 启动dfu
                // 停止计时 停止扫描
                if (handler != null) {
                    // Cancels the pending scan timeout so it cannot report FIND_DFU_DEVICE_TIMEOUT
                    // after the match.
                    handler.removeCallbacks(scanTimeoutRunnable);
                }
                stopBleScan();
                // Repeated results for the same device arrive after the first sets scanHandled,
                // and are only logged.
                if(!scanHandled) {
                    scanHandled = true;
                 // Runs on the main executor, so the DFU start happens off the scan callback's
                 // thread.
                 ExecutorManager.getInstance().getMainExecutor().execute(()->startDfuInternal(deviceName,device));
                }else{
                    DebugLog.logDebug("onScanResult 发现要升级的设备 扫描超时不处理------->");
                }
            }
        }
    };

    private void startDfuInternal(String deviceName ,BluetoothDevice device) {
        DebugLog.logDebug("onScanResult 发现要升级的设备 startDfuInternal------->"+deviceName);
        startDfu(device);
    }

    /**
     * Starts the DFU service.
     */
    private void startDfu(final BluetoothDevice device) {
        Log.d("DfuProgressListener","startDfuInternal");
        // Kept so restartDfu can start again with the same device without a new scan.
        dfuDevice = device;
        final boolean keepBond = false;

        // On Android O and later the DFU service runs in the foreground, which needs its
        // notification channel to exist first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(SkiApplication.instance);
        }
        final DfuServiceInitiator starter = new DfuServiceInitiator(device.getAddress())
                .setDeviceName(device.getName())
                .setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                .setKeepBond(keepBond);

        // firmwarePath must already be set; new File(null) throws NullPointerException.
        File firmwareFile = new File(firmwarePath);
        // A content URI from the file provider lets the DFU service read the zip stored in app
        // storage.
        Uri contentUri = FileProviderUtils.getUriForFile(SkiApplication.instance, firmwareFile);
        starter.setZip(contentUri);
        starter.start(SkiApplication.instance, CommDfuService.class);
    }

    /**
     * Resets scanHandled for a new round. If the adapter is off or has no scanner, it returns
     * without scanning or reporting anything, so only the caller's timeout later reports
     * FIND_DFU_DEVICE_TIMEOUT.
     */
    private void startBleScan() {
        if (scanning) {
            return;
        }
        scanHandled = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            if (bleScanner == null) {
                bleScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            if (bleScanner == null) {
                return;
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            // Both branches start a scan with no filters, so each advertisement reaches
            // onScanResult and is matched there.
            if (bluetoothAdapter.isOffloadedFilteringSupported() && Build.VERSION.SDK_INT >= 27) {
                // 如果扫描的时候没有进行过滤，那么在 ScanCallback 里面过滤出来自己想要的设备
                ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
                bleScanner.startScan(filters, settings, scanCallback);
            } else {
                bleScanner.startScan(null, settings, scanCallback);
            }

            // Set only after startScan, so an early return leaves scanning false and a later call
            // can try again.
            scanning = true;
        }
    }

    /**
     * Clears the flag before stopScan, so a second call from the timeout or the match path does
     * nothing.
     */
    private void stopBleScan() {
        if (scanning) {
            scanning = false;
            if (bleScanner != null) {
                bleScanner.stopScan(scanCallback);
            }
        }
    }


    /**
     * Adds or removes the device-status listener and the DFU progress listener as a pair, so
     * onCleared undoes exactly what the constructor added.
     */
    private void setListening(boolean listen) {
        if (listen) {
            DeviceManager.getInstance().addStatusListener(connectionListener);
            DfuServiceListenerHelper.registerProgressListener(SkiApplication.instance, dfuProgressListener);
        } else {
            DeviceManager.getInstance().removeStatusListener(connectionListener);
            DfuServiceListenerHelper.unregisterProgressListener(SkiApplication.instance, dfuProgressListener);
        }
    }

    /**
     * Turns the library's DFU events into OTAState values on the main executor. The connecting,
     * disconnecting, starting, enabling and validating events are only logged.
     */
    private final DfuProgressListenerAdapter dfuProgressListener = new DfuProgressListenerAdapter() { //dfu监听
        @Override
        public void onDeviceConnected(String deviceAddress) {
            super.onDeviceConnected(deviceAddress);
            logDfu("dfu ------->onDeviceConnected deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onDeviceConnected deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDeviceConnecting(String deviceAddress) {
            super.onDeviceConnecting(deviceAddress);
            logDfu("dfu ------->onDeviceConnecting deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onDeviceConnecting deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            super.onDeviceDisconnected(deviceAddress);
            // Reports the same state the disconnect timeout uses when the link is already down, so
            // the UI handles both the same way.
            notifyState(OTAState.DFU_DEVICE_DISCONNECT);
            logDfu("dfu ------->onDeviceDisconnected deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onDeviceDisconnected deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            super.onDeviceDisconnecting(deviceAddress);
            logDfu("dfu ------->onDeviceDisconnecting deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onDeviceDisconnecting deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            super.onDfuAborted(deviceAddress);
            logDfu("dfu ------->onDfuAborted deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onDfuAborted deviceAddress=" + deviceAddress);
            notifyState(OTAState.DFU_ABORT);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            super.onDfuCompleted(deviceAddress);
            notifyState(OTAState.DFU_COMPLETE);
            logDfu("dfu ------->onDfuCompleted deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onDfuCompleted deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            super.onDfuProcessStarted(deviceAddress);
            notifyState(OTAState.DFU_PB_START);
            logDfu("dfu ------->onDfuProcessStarted deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onDfuProcessStarted deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            super.onDfuProcessStarting(deviceAddress);
            logDfu("dfu ------->onDfuProcessStarting deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onDfuProcessStarting deviceAddress=" + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            super.onEnablingDfuMode(deviceAddress);
            logDfu("dfu ------->onEnablingDfuMode deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onEnablingDfuMode deviceAddress=" + deviceAddress);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            super.onError(deviceAddress, error, errorType, message);
            logDfu("dfu ------->onError deviceAddress=" + deviceAddress + ";error=" + error + "; errorType=" + errorType + ";message= " + message);

            Log.d("DfuProgressListener", "dfu ------->onError deviceAddress=" + deviceAddress + ";error=" + error + "; errorType=" + errorType + ";message= " + message);
            // The two states go through the main executor in order, so the UI sees
            // STOP_DFU_SERVICE before RECONNECT_DFU_SERVICE.
            if (retryAfterError) {
                retryAfterError = false; //自动重试一次
                notifyState(OTAState.STOP_DFU_SERVICE);
                notifyState(OTAState.RECONNECT_DFU_SERVICE);
            } else {
                notifyState(OTAState.DFU_ERROR);
            }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            super.onFirmwareValidating(deviceAddress);
            logDfu("dfu ------->onFirmwareValidating deviceAddress=" + deviceAddress);
            Log.d("DfuProgressListener", "dfu ------->onFirmwareValidating deviceAddress=" + deviceAddress);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
            logDfu("dfu ------->onProgressChanged deviceAddress=" + deviceAddress + "; percent=" + percent);
            Log.d("DfuProgressListener", "dfu ------->onProgressChanged deviceAddress=" + deviceAddress + "; percent=" + percent);
            // The percent comes from the DFU service's thread and is passed to the main executor
            // before setValue.
            ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    progressLiveData.setValue(percent);
                }
            });
        }
    };

    /**
     * Each call returns its own LiveData, filled once with either the exception or the bean.
     * device_id is always sent as RS1.
     */
    public LiveData<LiveDataRespData<DeviceUpgradeBean>> fetchLatestVersion(String appVersion, String hardwareVersion) {
        SingleDeliveryLiveData<LiveDataRespData<DeviceUpgradeBean>> liveData = new SingleDeliveryLiveData<>();
        ((CacheBodyRequest) HttpClient.post(ApiConfig2.getBaseUrl() + "other/Ota/getLastVersion")
                .params("hardwareVersion", hardwareVersion)
                .params("device_id", "RS1").params("softVersion", appVersion)).execute(new ApiCallback2<DeviceUpgradeBean>() {
                    @Override
                    public void onError(ApiException mException) {
                        LiveDataRespData<DeviceUpgradeBean> data = new LiveDataRespData<>();
                        data.success = false;
                        data.mException = mException;
                        liveData.setValue(data);
                    }

                    @Override
                    public void onSuccess(DeviceUpgradeBean mData) {
                        // An empty url keeps the earlier downloadUrl, but upgradeBean is still
                        // replaced.
                        if (!TextUtils.isEmpty(mData.url)) {
                            downloadUrl = mData.url;
                        }
                        upgradeBean = mData;
                        LiveDataRespData<DeviceUpgradeBean> respData = new LiveDataRespData<>();
                        respData.success = true;
                        respData.mData = mData;
                        liveData.setValue(respData);
                    }
                });
        return liveData;
    }

    /**
     * Only detaches dfuModeListener; the status and progress listeners stay until onCleared.
     */
    public void clearDeviceListener() {
        HelmetBleManager.getInstance(SkiApplication.instance).setConnectionListener(null);
    }

    /**
     * Downloads from downloadUrl under a fixed file name.
     */
    public void downloadDefaultOta() {
        downloadFile("livall_ota.zip");
    }

    /**
     * Saves into an ota/file folder under the app's external files dir. Success sets firmwarePath
     * before reporting DOWNLOAD_OTA_FILE_SUCCESS, so an observer that reacts by starting the
     * update sees the path.
     */
    public void downloadFile(String fileName) {
        HttpClient.download(downloadUrl)
                .setFilePath(SkiApplication.instance.getExternalFilesDir(null) + "/ota/file")
                .setFileName(fileName)
                .download(new DownloadCallback<String>() {
                    @Override
                    public void onError(ApiException exception) {
                        notifyState(OTAState.DOWNLOAD_OTA_FILE_FAIL);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(String pathFile) {
                        DebugLog.logDebug("onComplete===" + pathFile);
                        firmwarePath = pathFile;
                        notifyState(OTAState.DOWNLOAD_OTA_FILE_SUCCESS);
                    }

                    @Override
                    public void onProgress(long totalSize, long downSize, boolean isCache) {
                    }
                });
    }

    public SingleDeliveryLiveData<OTAState> getStateLiveData() {
        return stateLiveData;
    }

    public SingleDeliveryLiveData<Integer> getProgressLiveData() {
        return progressLiveData;
    }

    public void disconnectDevice() {
        BleManager.getInstance().disconnect(1);
    }

    /**
     * Returns false when no DFU has started yet, since dfuDevice is null. Otherwise it schedules
     * startDfu on the same device 1.5 s later and returns true at once.
     */
    public boolean restartDfu() {
        boolean result = false;
        final BluetoothDevice device = dfuDevice;
        if (device != null) {
            ExecutorManager.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    startDfu(device);
                }
            }, 1500);
            result = true;
        }
        return result;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Removes the listeners first so no callback posts to handler while the scan is stopped and
     * the thread shuts down.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        DebugLog.logDebug("onCleared----------->");
        setListening(false);
        stopBleScan();
        releaseDfuThread();
    }

    /**
     * Drops every pending timeout before quitting, so no timeout is left queued. quitSafely lets a
     * message already due finish.
     */
    private void releaseDfuThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dfuThread != null) {
            dfuThread.quitSafely();
        }
    }

    /**
     * Entry point for the update; the result comes later through the state LiveData.
     */
    public void checkAndStartDfu() {
        initDfuMode();
    }
}
