package scan;

import com.zaltarix.data.DeviceModel;

import app.presenter.BaseView;

/**
 * The scan screen: told of the first device found, or that the scan ran out of time.
 */
public interface ScanView extends BaseView {
    void onDeviceFound(DeviceModel model);

    void onScanTimeout();
}
