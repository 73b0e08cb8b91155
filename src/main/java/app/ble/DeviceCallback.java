/*
 * Declares the callbacks a device listener implements, covering scanning, rocker presses with an
 * int argument, identity strings such as name, address, firmware, hardware and serial number, sync
 * and pairing changes, fall detection, PIN codes and error messages.
 */
package app.ble;

public interface DeviceCallback {
    void onScanStarted();

    void onScanStopped();

    void onRockerLeft(int i);

    void onRockerUp(int i);

    void onRockerDown(int i);

    void onRockerHome(int i);

    void onRockerRight(int i);

    void onTalkMessage(String str);

    void onDeviceNameChanged(String str);

    void onAddressChanged(String str);

    void onSyncStarted();

    void onSyncStopped();

    void onPaired();

    void onUnpaired();

    void onReset();

    void onDeviceFound(String str);

    void onTimeoutOccurred();

    void onFirmwareVersion(String str);

    void onHardwareVersion(String str);

    void onSerialNumber(String str);

    void onFallDownDetected();

    void onPinCode(String str);

    void onErrorMessage(String str);
}
