/*
 * Holds one scan result as plain public fields, with identity defined by the address alone.
 */
package app.ble;

import java.util.Arrays;

public class ScanResultData {
    public String address;
    public String deviceName;
    public int deviceType;
    public boolean isOnlyBleHelmet;
    public boolean isV3TypeHelmetNotPair;
    public int rssi;
    public byte[] scanRecord;
    public String sppAddress;

    /**
     * Only address is compared, so two results for one address with rssi -60 and -80 are equal,
     * and a HashSet keeps whichever was added first. Two null addresses also count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ScanResultData scanResultData = (ScanResultData) obj;
        String str = this.address;
        String str2 = scanResultData.address;
        if (str != null) {
            z = str.equals(str2);
        } else if (str2 != null) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null address hashes to 0, and the other fields never affect the hash.
        String str = this.address;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "ScanResultData{deviceName='" + this.deviceName + '\'' + ", rssi=" + this.rssi + ", address='" + this.address + '\'' + ", sppAddress='" + this.sppAddress + '\'' + ", deviceType=" + this.deviceType + ", scanRecord=" + Arrays.toString(this.scanRecord) + ", isOnlyBleHelmet=" + this.isOnlyBleHelmet + ", isV3TypeHelmetNotPair=" + this.isV3TypeHelmetNotPair + '}';
    }
}
