/*
 * Keeps one shared primary and one secondary VirtualDevice, reached through getInstance, which
 * creates the store on first call. The level setters change whichever device is stored and quietly
 * do nothing for an empty slot, for example after clearDevices.
 */
package app.helmet.spp;

import app.ble3.VirtualDevice;

public class DeviceStateStore {

    private static volatile DeviceStateStore instance;

    public static DeviceStateStore getInstance() {
        if (instance == null)
            instance = new DeviceStateStore();
        return instance;
    }

    private VirtualDevice primaryDevice;
    private VirtualDevice secondaryDevice;

    public void clearDevices() {
        primaryDevice = null;
        secondaryDevice = null;
    }

    public void setSecondaryDevice(VirtualDevice secondaryDevice) {
        this.secondaryDevice = secondaryDevice;
    }

    public void setPrimaryDevice(VirtualDevice primaryDevice) {
        this.primaryDevice = primaryDevice;
    }

    public void setSecondaryLevel(int level) {
        if(secondaryDevice != null)
            secondaryDevice.level = level;
    }

    public void setPrimaryLevel(int level) {
        if(primaryDevice != null)
            primaryDevice.level = level;
    }
}
