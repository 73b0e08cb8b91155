/*
 * Describes a known device: name, BLE and SPP addresses, vendor and type, connection and binding
 * flags, battery, versions and current channel. Identity rests on the BLE MAC address alone.
 */
package com.zaltarix.data;

import java.io.Serializable;

/**
 * 设备model
 */

public class DeviceModel implements Serializable {
    public String deviceName; //设备名
    public String macAddress; //ble的mac地址
    public String sppMacAddress; //spp的mac地址

    /**
     * Default vendor string applied to every new instance.
     */
    public String company = "livall"; //设备厂商
    public int deviceType; //设备类型

    public boolean isConn; //判断这个设备是否已连接
    public boolean isBound; //判断这个设备是否为已绑定过设备列表
    public boolean isSppConn; //判断SPP(托管)是否连接
    /**
     * -1 stands for no reading yet, as the field comment says; callers must treat it apart from
     * real levels.
     */
    public int battery = -1; //当前电量 ,默认显示-1
    public boolean isHeadset; //是否是耳机
    public boolean isOnlyBleConnHelmet; //是否只是连接上了头盔BLE

    public String hardwareV;
    public String softwareV;
    public Channel freq;


    public DeviceModel() {
    }

    /**
     * Only macAddress is compared, so the same device with a changed name, state or sppMacAddress
     * still matches; two devices with null addresses are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceModel that = (DeviceModel) o;

        return macAddress != null ? macAddress.equals(that.macAddress) : that.macAddress == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: a null address hashes to 0.
        return macAddress != null ? macAddress.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DeviceModel{" +
                "DeviceName='" + deviceName + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", sppMacAddress='" + sppMacAddress + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", company='" + company + '\'' +
                ", isConn=" + isConn +
                ", isBound=" + isBound +
                ", isSppConn=" + isSppConn +
                ", battery=" + battery +
                ", isHeadset=" + isHeadset +
                ", isOnlyBleConnHelmet=" + isOnlyBleConnHelmet +
                ", freq=" + freq +
                ", freq_rx=" + freq +
                '}';
    }
}
