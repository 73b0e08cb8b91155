package ble;

/** The maker's BLE SDK bean, written from its callers: a device the helmet reports, with its signal and battery level. */
public class VirtualDevice {
    public String address;
    public String name;
    public int rssi;
    public int level;
}
