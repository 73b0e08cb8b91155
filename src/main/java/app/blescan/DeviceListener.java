/*
 * Receives each ScanResultData that DeviceScanFilter builds from an accepted advertisement.
 */
package app.blescan;

import app.ble.ScanResultData;

public interface DeviceListener {
  void onDeviceParsed(ScanResultData data);
}
