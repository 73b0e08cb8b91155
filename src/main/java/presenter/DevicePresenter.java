package presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zaltarix.data.Channel;
import com.zaltarix.data.DeviceModel;

import app.ble.BleManager;
import app.channel.DeviceManager;
import app.channel.DeviceStatusListener;
import app.presenter.WeakPresenter;

/**
 * Drives the device page: connects the helmet chosen on the scan page (or reconnects the saved
 * one), follows it through DeviceManager's status events, renames and unbinds it. A connected
 * helmet is saved, so FunService reconnects it at the next start.
 */
public class DevicePresenter extends WeakPresenter<DeviceView> {
    private final Context context;
    private DeviceModel device;

    private final DeviceStatusListener listener = new DeviceStatusListener.DeviceStatusAdapter() {
        @Override
        public void onConnected(int deviceType) {
            DeviceView view = getView();
            if (deviceType != 1 || device == null) return;
            device.isConn = true;
            DeviceManager.getInstance().connectDevice(context, device);
            if (view != null) {
                view.dismissConnectingDialog();
                view.onDeviceUpdated(device);
                loadHelmetChannel(getChannelName());
            }
        }

        @Override
        public void onDisconnected(int deviceType) {
            if (device != null && deviceType == 1) device.isConn = false;
        }

        @Override
        public void onConnectError(int errorCode) {
            DeviceView view = getView();
            if (view != null) view.onScanFailed();
        }

        @Override
        public void onBatteryInfo(int deviceType, int battery) {
            DeviceView view = getView();
            if (view != null && deviceType == 1) view.onBatteryChanged(battery);
        }

        @Override
        public void onTalkInfo(String data, Channel channel) {
            loadHelmetChannel(getChannelName());
        }
    };

    public DevicePresenter(Context context) {
        this.context = context;
        DeviceManager.getInstance().addStatusListener(listener);
    }

    @Override
    public void detachView() {
        DeviceManager.getInstance().removeStatusListener(listener);
        super.detachView();
    }

    /**
     * A helmet from the scan page: the headset is paired first, then the helmet follows.
     */
    public void connectDevice(DeviceModel model) {
        device = model;
        DeviceManager.getInstance().setHelmetDevice(model);
        DeviceView view = getView();
        if (view != null) view.onDeviceUpdated(model);
        if (!BleManager.getInstance().isAdapterEnabled(context)) {
            if (view != null) view.onBluetoothDisabled();
            return;
        }
        if (view != null) view.showConnectingDialog();
        if (!BleManager.getInstance().connect(model.macAddress, model.deviceType, false, false) && view != null) {
            view.onScanFailed();
        }
    }

    public void retryScan() {
        if (device != null) connectDevice(device);
    }

    /**
     * The helmet already known to DeviceManager; reconnects it when the link is down.
     */
    public void bindDevice(DeviceModel model) {
        device = model;
        DeviceManager.getInstance().setHelmetDevice(model);
        if (!BleManager.getInstance().isConnected()) {
            BleManager.getInstance().connectSppTo(model.macAddress, model.sppMacAddress);
        }
    }

    public void unbindDevice() {
        BleManager.getInstance().disconnect(1);
        DeviceManager.getInstance().clearStorage(context);
        DeviceManager.getInstance().clearCache(1);
        device = null;
        DeviceView view = getView();
        if (view != null) {
            view.onDeviceReset();
            view.finishScreen();
        }
    }

    /**
     * The helmet's radio channel (its transmit frequency), or null before the helmet reported one.
     */
    public String getChannelName() {
        DeviceModel helmet = DeviceManager.getInstance().getHelmetDevice();
        Channel channel = helmet == null ? null : helmet.freq;
        return channel == null ? null : channel.channel_tx;
    }

    public void loadHelmetChannel(String channelName) {
        DeviceView view = getView();
        if (view != null && !TextUtils.isEmpty(channelName)) view.setStatusText(channelName + " MHz");
    }

    /**
     * 0: no helmet.
     */
    public void setDeviceState(int state) {
        DeviceView view = getView();
        if (state == 0 && view != null) view.onDeviceReset();
    }

    /**
     * Sends the new name (at most 20 bytes, cut by the page) to the helmet and saves it.
     */
    public void saveDeviceName(String name) {
        BleManager.getInstance().sendData(false, name, 1);
        if (device != null) {
            device.deviceName = name;
            DeviceManager.getInstance().connectDevice(context, device);
        }
    }
}
