/*
 * Receives each parsed heart-rate value, in addition to the BleCallback events.
 */
package bluetooth.heartrate;

import app.ble.BleCallback;

public interface HeartRateListener extends BleCallback {
	void onHeartRate(int heartRate);
}
