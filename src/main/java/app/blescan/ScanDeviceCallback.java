/*
 * Receives each scan result BleScanner delivers: device, signal strength and raw advertisement
 * bytes.
 */
package app.blescan;

import android.bluetooth.BluetoothDevice;

public interface ScanDeviceCallback {
  void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord);
}
