package scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltarix.data.DeviceModel;

import app.ble.BleManager;
import app.ble.ScanResultData;
import app.blescan.DeviceListener;
import app.blescan.DeviceScanFilter;
import app.presenter.WeakPresenter;

/**
 * Scans for devices through BleManager's scanner. DeviceScanFilter classifies each hit; the first
 * device it passes ends the scan and goes to the view as a DeviceModel. With none found in 10 s the
 * scan stops and the view is told of the timeout.
 */
public class ScanPresenter extends WeakPresenter<ScanView> implements DeviceListener {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The scanner holds its listener weakly, so the filter is kept here for the scan's length.
    private DeviceScanFilter filter;
    private final Runnable timeout = () -> {
        stopScan();
        ScanView view = getView();
        if (view != null) view.onScanTimeout();
    };

    public ScanPresenter(Context context) {
        this.context = context;
    }

    /**
     * Throws when the phone has no Bluetooth LE.
     */
    public void initBluetooth() throws Exception {
        BleManager.getInstance().init(context);
        BleManager.getInstance().initScanner();
    }

    public boolean isBluetoothEnabled() {
        return BleManager.getInstance().isAdapterEnabled(context);
    }

    public void startScan() {
        stopScan();
        filter = new DeviceScanFilter(this);
        BleManager.getInstance().setListener(filter);
        BleManager.getInstance().startScan();
        handler.postDelayed(timeout, 10000);
    }

    public void stopScan() {
        handler.removeCallbacks(timeout);
        BleManager.getInstance().stopScan();
        filter = null;
    }

    @Override
    public void onDeviceParsed(ScanResultData data) {
        // Hits already queued behind the first one are dropped.
        if (filter == null) return;
        stopScan();
        DeviceModel model = new DeviceModel();
        model.deviceName = data.deviceName;
        model.macAddress = data.address;
        model.sppMacAddress = data.sppAddress;
        model.deviceType = data.deviceType;
        model.isOnlyBleConnHelmet = data.isOnlyBleHelmet;
        ScanView view = getView();
        if (view != null) view.onDeviceFound(model);
    }
}
