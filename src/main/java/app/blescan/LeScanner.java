/*
 * Wraps the platform BluetoothLeScanner for BleScanner's non-Nordic path: it scans in low-latency
 * mode and forwards each result's device, RSSI and raw record bytes to a single
 * ScanResultListener.
 */
package app.blescan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.List;

/**
 * 原生 BLE 扫描封装
 */
@SuppressLint("NewApi")
public class LeScanner extends ScanCallback {

  private BluetoothAdapter adapter;

  private BluetoothLeScanner scanner;

  private List<ScanFilter> filters;

  private ScanSettings settings;

  private ScanResultListener listener;

  public LeScanner(BluetoothAdapter adapter) {
    // settings is always built here, so startScan uses the filters-and-settings overload, passing
    // the filter list that this class never assigns.
    this.adapter = adapter;

    ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
    settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
    settings = settingsBuilder.build();
  }

  public void setListener(ScanResultListener listener) {
    this.listener = listener;
  }

  @SuppressLint("NewApi")
  public boolean startScan() {
    final BluetoothAdapter localAdapter = adapter;
    // Fails without touching the scanner when the adapter is missing or Bluetooth is off.
    if (localAdapter == null || !localAdapter.isEnabled()) {
      return false;
    }
    // The scanner is fetched again on every start, and stopScan uses the most recent one.
    scanner = adapter.getBluetoothLeScanner();
    if (filters == null && settings == null) {
      scanner.startScan(this);
    } else {
      scanner.startScan(filters, settings, this);
    }
    return true;
  }

  public boolean stopScan() {
    final BluetoothAdapter localAdapter = adapter;
    final BluetoothLeScanner localScanner = scanner;
    // Returns false if no scan was ever started or Bluetooth is now off, and then the platform
    // stopScan is not called.
    if (localAdapter == null || localScanner == null || !localAdapter.isEnabled()) {
      return false;
    }
    localScanner.stopScan(this);
    return true;
  }

  @Override
  public void onScanResult(int callbackType, ScanResult result) {
    // Results lacking a device or a scan record never reach the listener.
    if (result == null) {
      return;
    }
    BluetoothDevice device = result.getDevice();
    if (device == null) {
      return;
    }
    ScanRecord scanRecord = result.getScanRecord();
    if (scanRecord == null) {
      return;
    }
    byte[] data = scanRecord.getBytes();
    final ScanResultListener localListener = listener;
    if (localListener != null) {
      localListener.onScanResult(device, result.getRssi(), data);
    }
  }
}
