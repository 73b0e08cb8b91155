/*
 * Holds an upgrade reply: the need-upgrade flag, versions, prompt type, download url and id, all
 * as strings.
 */
package com.zaltarix.data;

/**
 * 设备更新使用
 */

public class DeviceUpgradeBean {
    /**
     * Kept as text; this class does not turn it into a boolean.
     */
    public String is_need_upgrade;
    public String hardware_version;
    public String soft_version;
    public String prompt_type;
    public String url;
    public String id;

    public DeviceUpgradeBean() {
    }

    @Override
    public String toString() {
        return "DeviceUpgradeBean{" +
                "is_need_upgrade='" + is_need_upgrade + '\'' +
                ", hardware_version='" + hardware_version + '\'' +
                ", soft_version='" + soft_version + '\'' +
                ", prompt_type='" + prompt_type + '\'' +
                ", url='" + url + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
