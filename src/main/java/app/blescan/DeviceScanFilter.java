/*
 * Turns raw scan results into ScanResultData for a DeviceListener, throttled to one result per 15
 * ms. Each result is classified by the 16-bit service UUIDs it advertises, and only type 1 passes
 * on; for those, parseMac walks the advertisement to the manufacturer-specific structure and pulls
 * out a flag and a MAC. parseMac reports through the fields helmetOn and pendingMac, which
 * processScanResult reads right after the call, so they must be read right after the call that set
 * them.
 */
package app.blescan;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import app.ble.ScanResultData;
import app.ble3.BleDataFormatter;
import app.ble3.HexUtils;
import app.ble3.TaggedLogger;

import java.util.List;
import java.util.UUID;

public class DeviceScanFilter implements ScanDeviceCallback {
  private DeviceListener listener;
  private TaggedLogger logger = new TaggedLogger("AcmeScanFilter");
  /**
   * Set by parseMac: true when a 12-digit MAC was taken from a long enough record, false for the
   * flag 57 case or a short record.
   */
  private boolean pendingMac;
  private boolean helmetOn;
  private long lastScanTime;

  public DeviceScanFilter(DeviceListener listener) {
    this.listener = listener;
  }

  private void processScanResult(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
    if (listener == null) {
      return;
    }

    int deviceType = detectDeviceType(scanRecord);
    // Both bounds are 1, so types 2 to 4 from detectDeviceType are logged and dropped just like
    // type 0.
    if (!(deviceType >= 1
        && deviceType <= 1)) {
      logInfo("filter 不支持的设备类型 type ===" + deviceType);
      return;
    }

    String deviceName = BleDataFormatter.getDeviceName(scanRecord);
    if (TextUtils.isEmpty(deviceName)) {
      deviceName = "unKnown";
    }
    // Reset before parsing so isOnlyBleHelmet starts false and is set true only by parseMac's flag
    // 57 case.
    helmetOn = false;
    ScanResultData deviceBean = new ScanResultData();
    deviceBean.deviceName = deviceName;
    deviceBean.address = bleDevice.getAddress();
    deviceBean.rssi = rssi;
    deviceBean.scanRecord = scanRecord;
    deviceBean.sppAddress = "";
    deviceBean.deviceType = deviceType;
    deviceBean.isOnlyBleHelmet = helmetOn;
    deviceBean.isV3TypeHelmetNotPair = false;
    if (1 == deviceType) {
      String mac = parseMac(scanRecord, deviceType);
      deviceBean.isOnlyBleHelmet = helmetOn;
      // Three outcomes follow from parseMac: a nonzero MAC gives a colon-formatted sppAddress;
      // flag 57 or a short record (pendingMac false) passes the bean with an empty sppAddress; an
      // all-zero MAC from a long record marks isV3TypeHelmetNotPair and stores the zeros as
      // sppAddress.
      if (!"000000000000".equals(mac) && pendingMac) {
        pendingMac = false;
        // Inserts a colon after each pair of hex digits except the last, e.g. A1B2C3D4E5F6 becomes
        // A1:B2:C3:D4:E5:F6, because the non-boundary check fails at the end of the string.
        String spp_mac = mac.replaceAll("(.{2}+)\\B", "$0:");
        deviceBean.sppAddress = spp_mac;
        logger.error("spp_mac=========" + spp_mac);
        listener.onDeviceParsed(deviceBean);
      } else if (!pendingMac) {
        logger.error("has55 false=========");
        listener.onDeviceParsed(deviceBean);
      } else {
        logger.error("no action =========" + pendingMac);
        if (pendingMac) {
          deviceBean.isV3TypeHelmetNotPair = true;
          deviceBean.sppAddress = mac;
          listener.onDeviceParsed(deviceBean);
        }
      }
    } else {
      listener.onDeviceParsed(deviceBean);
    }
  }

  /**
   * Checks run in priority order, so a record listing both a3a0 and 180d is type 1; no match gives
   * 0.
   */
  private int detectDeviceType(byte[] scanRecord) {
    int type = 0;
    List<UUID> uuidList = BleDataFormatter.parseServiceUuids(scanRecord);
    logger.info("getDeviceType uuids ==" + uuidList.toString());
    if (hasServiceA3a0(uuidList)) {
      type = 1;
    } else if (hasServiceA2a0(uuidList)) {
      type = 2;
    } else if (hasHeartRateUuid(uuidList)) {
      type = 3;
    } else if (hasSensorUuid(uuidList)) {
      type = 4;
    }
    return type;
  }

  private String parseMac(final byte[] data, int deviceType) {
    String mac;
    final String TAG = "AcmeScanFilter";
    String getHexString = HexUtils.bytesToHex(data);
    logger.verbose("getHexString=" + getHexString);

    // Skip advertising structures until the one whose type byte is FF
    while (getHexString.length() > 1) {
      String HexString = getHexString.substring(2);
      if (!HexString.startsWith("FF") && !getHexString.matches("[0]+")) {
        String aLLLength = getHexString.substring(0, 2);
        int AbstractiveLength = Integer.valueOf(aLLLength, 16);
        // Each structure is one length byte plus that many bytes, so it spans (length + 1) * 2 hex
        // digits; e.g. 0201060BFF... skips 020106 and stops at 0BFF because the text after that
        // length byte starts with FF.
        int index = (AbstractiveLength + 1) * 2;
        // A length that reaches past the end leaves nothing to parse, which later yields the
        // all-zero MAC.
        if (index >= getHexString.length()) {
          getHexString = "";
          break;
        }
        getHexString = getHexString.substring(index);
      } else {
        break;
      }
    }
    logger.verbose("subString=" + getHexString);

    String helmetFlag;
    // After the loop the string starts at the structure's length byte and type FF, so hex digits 8
    // and 9 are the third data byte.
    if (getHexString.length() > 12) {
      String s = getHexString.substring(8);
      helmetFlag = s.substring(0, 2);
      logger.verbose("helmetFlag=" + helmetFlag);
      if ("57".equals(helmetFlag) && 1 == deviceType) {
        helmetOn = true;
        pendingMac = false;
        return "000000000000";
      }
    }

    // A MAC needs hex digits 10 to 21, i.e. data bytes 3 to 8; an all-zero remainder such as
    // padding counts as no MAC.
    if (getHexString.length() >= 22 && !getHexString.matches("[0]+")) {
      logger.verbose(getHexString);
      if (getHexString.endsWith("6")) {
        Log.d(TAG, "当前的头盔是心率盔---------------------");
      }
      mac = getHexString.substring(10).substring(0, 12);
      // processScanResult only calls this with deviceType 1, so here the flag always ends up true.
      pendingMac = !mac.equals("000000000000")
          || (1 == deviceType);
      logger.verbose("s ==" + mac + ": flag ==" + pendingMac);
    } else {
      mac = "000000000000";
      pendingMac = false;
    }

    return mac;
  }

  private boolean hasSensorUuid(List<UUID> uuidList) {
    for (int i = 0; i < uuidList.size(); i++) {
      UUID uuid = uuidList.get(i);
      String s = uuid.toString();
      // UUID.toString gives lowercase hex, and characters 4 to 7 hold the 16-bit short UUID, e.g.
      // 0000180d-0000-1000-8000-00805f9b34fb yields 180d.
      String subStr = s.substring(4, 8);
      if (subStr.equals("1816") || subStr.equals("a5a0")) {
        return true;
      }
    }
    return false;
  }

  private boolean hasHeartRateUuid(List<UUID> uuidList) {
    for (int i = 0; i < uuidList.size(); i++) {
      UUID uuid = uuidList.get(i);
      String s = uuid.toString();
      String subStr = s.substring(4, 8);
      if (subStr.equals("180d")) {
        return true;
      }
    }
    return false;
  }

  private boolean hasServiceA3a0(List<UUID> uuidList) {
    for (int i = 0, size = uuidList.size(); i < size; i++) {
      UUID uuid = uuidList.get(i);
      String s = uuid.toString();
      String subStr = s.substring(4, 8);
      if (subStr.equals("a3a0")) {
        return true;
      }
    }
    return false;
  }

  private boolean hasServiceA2a0(List<UUID> uuidList) {
    for (int i = 0; i < uuidList.size(); i++) {
      UUID uuid = uuidList.get(i);
      String s = uuid.toString();
      String subStr = s.substring(4, 8);
      if (subStr.equals("a2a0")) {
        return true;
      }
    }
    return false;
  }

  private void logInfo(String info) {
    Log.i("AcmeScanFilter", info);
  }

  @Override
  public void onDeviceScanned(BluetoothDevice device, int rssi, byte[] scanRecord) {
    long curTime = System.currentTimeMillis();
    // The throttle is shared across all devices: after a result accepted at 100 ms, one at 110 ms
    // is dropped and one at 116 ms is accepted.
    if (curTime - lastScanTime > 15) {
      lastScanTime = curTime;
      logInfo("scanResult ===device==" + device.getName() + "; addr ==" + device.getAddress()
          + "; rssi ==" + rssi);
      processScanResult(device, rssi, scanRecord);
    }
  }
}
