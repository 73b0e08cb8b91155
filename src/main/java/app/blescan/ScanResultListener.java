/*
 * Lets LeScanner hand device, RSSI and raw record bytes to BleScanner, which implements it.
 */
package app.blescan;

import android.bluetooth.BluetoothDevice;

public interface ScanResultListener {
  void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);
}
