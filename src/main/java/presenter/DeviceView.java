package presenter;

import com.zaltarix.data.DeviceModel;

import app.presenter.BaseView;

/**
 * The device page: connection progress, the helmet's details and battery, and what to do when
 * Bluetooth is off or no device answers. Calls may come from any thread.
 */
public interface DeviceView extends BaseView {
    void showConnectingDialog();

    void dismissConnectingDialog();

    void onScanFailed();

    void onBluetoothDisabled();

    void finishScreen();

    void onDeviceUpdated(DeviceModel helmetModel);

    void onBatteryChanged(int battery);

    void onDeviceReset();

    void setStatusText(String status);
}
