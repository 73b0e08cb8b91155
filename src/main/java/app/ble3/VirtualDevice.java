package app.ble3;

/**
 * A helmet-side device (jet or cadence sensor) as parsed from a helmet message.
 */
public class VirtualDevice {
    public String address;
    public String name;
    public int rssi;
    public int level;

    @Override
    public String toString() {
        return "VirtualDevice{address='" + address + "', name='" + name + "', rssi=" + rssi + ", level=" + level + "}";
    }
}
