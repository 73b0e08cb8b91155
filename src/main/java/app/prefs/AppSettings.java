/*
 * Process-wide settings object that reads and writes device, channel, unit, map, skiing and alert
 * preferences through PrefsHelper. Most getters read storage on every call. Channel region and
 * channel are cached in fields after their first read. The mile and temperature units live in
 * fields that loadPreferences fills and that the unit setters update along with storage. Call
 * loadPreferences before getMileUnit or getTemperatureUnit to see the stored values.
 */
package app.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.zaltarix.data.DeviceModel;

import app.util3.LocaleUtils;

public class AppSettings {

    /**
     * -1 marks the region as not yet loaded; getChannelRegion replaces it with the stored value,
     * or 2 when none is stored.
     */
    private int channelRegion = -1;
    private boolean temperatureUnit;
    private boolean mileUnit;
    private String channel;

    public static AppSettings getInstance() {
        // The holder class is initialized on first access, so the single instance is created
        // lazily, and JVM class initialization runs only once.
        return SingletonHolder.INSTANCE;
    }

    public void setDeviceName(Context context, String deviceName) {
        PrefsHelper.putStringPref(context, "device_name", deviceName);
    }

    //清楚储存的之前的设备信息
    public void clearDeviceInfo(Context context) {
        PrefsHelper.removeKey(context, "device_mac_address");
        PrefsHelper.removeKey(context, "device_spp_address");
        PrefsHelper.removeKey(context, "device_name");
    }

    private static final class SingletonHolder {
        static final AppSettings INSTANCE = new AppSettings();
    }

    public int getChannelRegion(Context context) {
        // Storage is read only once; after that, only setChannelRegion changes the returned value.
        if (channelRegion == -1) {
            channelRegion = PrefsHelper.getIntPref(context, "CHANNEL_REGION_KEY", 2);
        }
        return channelRegion;
    }

    public DeviceModel getDeviceModel(Context context) {
        String ble = PrefsHelper.getStringPref(context, "device_mac_address", "");
        String spp = PrefsHelper.getStringPref(context, "device_spp_address", "");
        String name = PrefsHelper.getStringPref(context, "device_name", "");
        // Only the BLE address decides whether a device is stored: a missing key reads as "",
        // which gives null, while an empty SPP address or name still yields a model.
        if (TextUtils.isEmpty(ble)) {
            return null;
        } else {
            DeviceModel device = new DeviceModel();
            device.macAddress = ble;
            device.sppMacAddress = spp;
            device.deviceName = name;
            return device;
        }
    }

    public long getIgnoreAppVersion(Context context) {
        return PrefsHelper.getLongPref(context, "KEY_IGNORE_CURR_NEW_APP_VERSION", 0);
    }

    public String getChannel(Context context) {
        // A null or empty channel falls back to the current language, which is then cached; for
        // example, setChannel("") makes the next call read the language again.
        if (TextUtils.isEmpty(channel)) {
            channel = LocaleUtils.getCurrentLanguage(context);
        }
        return channel;
    }

    public long getChannelRegionLastUpdate(Context context) {
        return PrefsHelper.getLongPref(context, "CHANNEL_REGION_LAST_UPDATE_KEY", 0);
    }

    public int getMapType(Context context) {
        return PrefsHelper.getIntPref(context, "map_type", -1);
    }

    public int getSkiingMode(Context context, int defaultMode) {
        return PrefsHelper.getIntPref(context, "skiing_mode", defaultMode);
    }

    public boolean readTemperatureUnit(Context context) {
        return PrefsHelper.getBooleanPref(context, "TEMPERATURE", false);
    }

    public void loadPreferences(Context context) {
        mileUnit = PrefsHelper.getBooleanPref(context, "keyMeasureUnitMile", false);
        // readTemperatureUnit reads storage directly, unlike getTemperatureUnit, which returns the
        // cached field.
        temperatureUnit = readTemperatureUnit(context);
    }

    public boolean getTemperatureUnit() {
        return temperatureUnit;
    }

    public boolean getMileUnit() {
        return mileUnit;
    }

    /**
     * Whether alerts are shown; defaults to true.
     *
     * @param context context
     * @return true / false
     */
    public boolean isShowAlert(Context context) {
        return PrefsHelper.getBooleanPref(context, "SHOW_ALERT", true);
    }

    /**
     * Writes the same three keys that getDeviceModel reads and clearDeviceInfo removes; device
     * must be non-null because its fields are read.
     */
    public void saveDeviceModel(Context context, DeviceModel device) {
        PrefsHelper.putStringPref(context, "device_mac_address",
                device.macAddress);
        PrefsHelper.putStringPref(context, "device_spp_address",
                device.sppMacAddress);
        PrefsHelper.putStringPref(context, "device_name",
                device.deviceName);
    }

    public void setChannelRegionLastUpdate(Context context, long time) {
        PrefsHelper.putLongPref(context, "CHANNEL_REGION_LAST_UPDATE_KEY", time);
    }

    public void setMapType(Context context, int mapType) {
        PrefsHelper.putIntPref(context, "map_type", mapType);
    }

    public void setTemperatureUnit(Context context, boolean temperatureUnit) {
        // Field and storage change together, so getTemperatureUnit matches storage without a
        // reload.
        this.temperatureUnit = temperatureUnit;
        PrefsHelper.putBooleanPref(context, "TEMPERATURE", temperatureUnit);
    }

    public void setChannelRegion(Context context, int region) {
        // Updating the cache here keeps getChannelRegion from returning the value it read earlier.
        channelRegion = region;
        PrefsHelper.putIntPref(context, "CHANNEL_REGION_KEY", region);
    }

    public void setShowAlert(Context context, boolean showAlert) {
        PrefsHelper.putBooleanPref(context, "SHOW_ALERT", showAlert);
    }

    public void setIgnoreAppVersion(Context context, long version) {
        PrefsHelper.putLongPref(context, "KEY_IGNORE_CURR_NEW_APP_VERSION", version);
    }

    public void setChannel(String channel) {
        // Only the in-memory field is set; nothing is stored, so the value lasts until the process
        // ends.
        this.channel = channel;
    }

    public void setMileUnit(Context context, boolean mileUnit) {
        this.mileUnit = mileUnit;
        PrefsHelper.putBooleanPref(context, "keyMeasureUnitMile", mileUnit);
    }

    public void setSkiingMode(Context context, int mode) {
        PrefsHelper.putIntPref(context, "skiing_mode", mode);
    }

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private AppSettings() {}
}
