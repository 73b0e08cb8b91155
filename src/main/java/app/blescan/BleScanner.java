/*
 * Provides one shared BLE scanner that runs either the Nordic compat scanner or the
 * platform-backed LeScanner, chosen by useNordicScanner, and funnels results from both into
 * dispatchResult. Starting a scan also starts a HandlerThread, so results are posted to it and
 * handed to the weakly held ScanDeviceCallback under a lock. The scanning flag makes startScan and
 * stopScan act only on a change of state, and stopping clears the listener's reference, so
 * setListener must be called again before results reach anyone after a restart.
 */
package app.blescan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * 封装的BLE搜索.
 */

public class BleScanner extends ScanCallback implements ScanResultListener {
  private static BleScanner instance;
  /**
   * Held weakly, so a listener that nothing else references can be collected and its results are
   * then silently dropped.
   */
  private WeakReference<ScanDeviceCallback> listenerRef;
  private LeScanner nativeScanner;
  private boolean scanning;
  /**
   * Not reassigned in this class, so startScan takes the Nordic path and ignores its adapter
   * argument.
   */
  private boolean useNordicScanner = true;
  private Handler scanHandler;
  private HandlerThread scanThread;
  private final ReentrantLock lock = new ReentrantLock();

  private BleScanner() {
  }

  /**
   * Reads scanHandler once into a local so a concurrent stopScanThread cannot null it between the
   * check and the post; with no handler the listener runs on the scan callback's own thread.
   */
  private void dispatchResult(final int rssi, final BluetoothDevice device, final byte[] scanRecord) {
    final Handler handler = scanHandler;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          notifyListener(device, rssi, scanRecord);
        }
      });
    } else {
      notifyListener(device, rssi, scanRecord);
    }
  }

  /**
   * Creates the LeScanner only once; if its start fails (no adapter or Bluetooth off) scanning
   * stays false and no thread is started.
   */
  private boolean startNativeScan(final BluetoothAdapter adapter) {
    if (nativeScanner == null) {
      nativeScanner = new LeScanner(adapter);
      nativeScanner.setListener(this);
    }
    if (nativeScanner.startScan()) {
      scanning = true;
      startScanThread();
      return true;
    }
    return false;
  }

  private boolean stopNativeScan() {
    // The listener is cleared even when stopping fails.
    clearListener();
    if (nativeScanner != null && nativeScanner.stopScan()) {
      scanning = false;
      stopScanThread();
      return true;
    }
    return false;
  }

  private void clearListener() {
    WeakReference<ScanDeviceCallback> ref = listenerRef;
    if (ref != null) {
      ref.clear();
    }
  }

  public static BleScanner getInstance() {
    if (instance == null) {
      instance = new BleScanner();
    }
    return instance;
  }

  private void startScanThread() {
    scanThread = new HandlerThread("ScanThread");
    scanThread.start();
    // getLooper blocks until the thread's looper is ready; if it returns null, scanHandler stays
    // null and dispatchResult delivers inline.
    final Looper localLooper = scanThread.getLooper();
    if (localLooper != null) {
      scanHandler = new Handler(localLooper);
    }
  }

  private void notifyListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
    // tryLock drops a result instead of waiting while setListener or another delivery holds the
    // lock.
    if (!lock.tryLock()) {
      return;
    }
    try {
      WeakReference<ScanDeviceCallback> ref = listenerRef;
      if (ref != null) {
        ScanDeviceCallback listener = ref.get();
        if (listener != null) {
          listener.onDeviceScanned(device, rssi, scanRecord);
        }
      }
    } finally {
      lock.unlock();
    }
  }

  private boolean startNordicScan() {
    scanning = true;
    // Passes no filters, so every advertisement is reported, and turns hardware batching off so
    // results arrive one at a time.
    BluetoothLeScannerCompat.getScanner().startScan(null, new ScanSettings.Builder().setScanMode(
        ScanSettings.SCAN_MODE_LOW_LATENCY).setUseHardwareBatchingIfSupported(false).build(), this);
    startScanThread();
    return true;
  }

  private boolean stopNordicScan() {
    scanning = false;
    BluetoothLeScannerCompat.getScanner().stopScan(this);
    clearListener();
    stopScanThread();
    return true;
  }

  private void stopScanThread() {
    if (scanHandler != null) {
      // Discards results still queued for delivery before the thread quits.
      scanHandler.removeCallbacksAndMessages(null);
      scanHandler = null;
    }

    if (scanThread != null) {
      scanThread.quitSafely();
      scanThread = null;
    }
  }

  @Override
  public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
    dispatchResult(rssi, device, scanRecord);
  }

  @Override
  public void onScanResult(int callbackType, ScanResult result) {
    // Results without a device or scan record are dropped here, matching LeScanner's own checks.
    if (result == null) {
      return;
    }
    int rssi = result.getRssi();
    BluetoothDevice device = result.getDevice();
    ScanRecord scanRecord = result.getScanRecord();
    if (scanRecord == null || device == null) {
      return;
    }
    byte[] bytes = scanRecord.getBytes();
    dispatchResult(rssi, device, bytes);
  }

  /**
   * 设置搜索回调
   */
  public void setListener(ScanDeviceCallback listener) {
    lock.lock();
    try {
      if (listenerRef != null) {
        listenerRef.clear();
        listenerRef = null;
      }
      listenerRef = new WeakReference<ScanDeviceCallback>(listener);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Returns false when a scan is already running; otherwise it returns what the chosen backend's
   * start reports.
   */
  public boolean startScan(BluetoothAdapter adapter) {
    if (!scanning) {
      if (useNordicScanner) {
        return startNordicScan();
      } else {
        return startNativeScan(adapter);
      }
    }
    return false;
  }

  public boolean stopScan() {
    if (scanning) {
      if (useNordicScanner) {
        return stopNordicScan();
      } else {
        return stopNativeScan();
      }
    }
    return false;
  }
}
