/*
 * Drives one target Bluetooth headset from discovery through pairing to connected A2DP and HEADSET
 * profiles, as a process-wide singleton on which init must be called before the other methods.
 * startScan registers scanReceiver and starts discovery, and onDeviceFound keeps the strongest
 * unbonded device with an expected name in scanDevice. connect stops discovery, then either picks
 * a bonded device by name and connects its profiles, or starts pairing the scanned device; in that
 * case bondStateReceiver and onBondStateChanged connect the profiles once bonding completes.
 * Profile proxies arrive asynchronously and are cached in a2dp and headset, and outcomes are
 * announced as broadcast intents whose action is a status string.
 */
package app.headset;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BaseBundle;
import android.util.Log;

import com.zaltarix.broadcast.SafeBroadcastReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class HeadsetManager {
    /**
     * Lazily created shared instance, so every caller of getInstance works on the same scanDevice
     * and proxies.
     */
    private static HeadsetManager instance;

    /**
     * Application context set by init; until then sendStatus drops every status and the ensure
     * methods return early.
     */
    private Context context;
    private BluetoothAdapter adapter;

    private BluetoothDevice scanDevice;
    /**
     * Strongest RSSI seen in the current discovery, where 0 means no candidate yet; RSSI is a
     * negative dBm value, so a larger number is a stronger signal, e.g. -60 beats -75.
     */
    private int bestRssi;

    /**
     * Proxies delivered asynchronously through ServiceListener callbacks; null until a callback
     * arrives, and null again after closeA2dp, closeHeadset or a service disconnect.
     */
    private BluetoothA2dp a2dp;
    private BluetoothHeadset headset;

    public static HeadsetManager getInstance() {
        if (instance == null) {
            instance = new HeadsetManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // The adapter is fetched only once, so repeated init calls refresh the context but keep
        // the first adapter.
        if (adapter == null) {
            BluetoothManager bm = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = bm.getAdapter();
        }
    }

    /**
     * 确保A2DP代理已建立
     */
    public void ensureA2dpProxy() {
        // getProfileProxy only requests the proxy, and a2dp is filled later in onServiceConnected,
        // so it can still be null when this returns; startScan calls it early so a2dp can be ready
        // before connectScanDevice tests it.
        if (a2dp == null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (BluetoothProfile.A2DP == profile) {
                        log("onServiceConnected  A2DP====");
                        a2dp = (BluetoothA2dp) proxy;
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (BluetoothProfile.A2DP == profile) {
                        log("onServiceDisconnected  A2DP====");
                        a2dp = null;
                    }
                }
            }, BluetoothProfile.A2DP);
        }
    }

    public boolean isA2dpConnected() {
        // False whenever no target is chosen or the A2DP proxy has not connected yet, even if the
        // device itself is connected.
        if (scanDevice != null && a2dp != null && a2dp.getConnectionState(scanDevice) == BluetoothProfile.STATE_CONNECTED) {
            return true;
        }
        return false;
    }


    public BluetoothDevice getScanDevice() {
        return scanDevice;
    }

    public void setScanDevice(BluetoothDevice scanDevice) {
        // Lets a caller choose the target directly; connect then treats it like a scanned device
        // and starts pairing.
        this.scanDevice = scanDevice;
    }

    public boolean startScan() {
        if (adapter != null && adapter.isEnabled()) {
            //有线耳机设备
            if (isWiredHeadsetOn(context)) {
                // A plugged-in wired headset blocks the scan, so false is returned before any
                // receiver is registered.
                return false;
            }
            log("start scan");
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            ensureA2dpProxy();
            // scanDevice and bestRssi are reset before the receiver is registered, so the best
            // device is chosen only from results of this discovery; false is returned when the
            // adapter is missing or turned off.
            scanDevice = null;
            bestRssi = 0;
            registerScanReceiver(context);
            adapter.startDiscovery();
            return true;
        }
        return false;
    }

    /**
     * 耳机开始连接，这里主动连接。
     */
    public void connect() {
        log("connect ==");
        // stopScan unregisters the scan receiver and cancels discovery, and returns true only when
        // the adapter exists and is enabled; it leaves scanDevice untouched, so a device chosen
        // during the scan survives.
        if (stopScan()) {//开始连接蓝牙
            if (scanDevice == null) {
                //先在已配对的设备里找一下
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                // The first bonded device with a matching name wins, in whatever order the set
                // yields; the two plain names compare case-insensitively, and the pattern also
                // accepts the first name followed by a parenthesised alphanumeric suffix.
                for (BluetoothDevice d : devices) {
                    if (d == null) {
                        continue;
                    }
                    String name = d.getName();
                    if (name != null && (name.equalsIgnoreCase("Helmetphone-RS")
                            || name.matches("(Helmetphone-RS\\([A-Za-z0-9]+\\))")
                            || name.equalsIgnoreCase("Helmet Headset-RS1"))) {//找到指定的设备
                        scanDevice = d;
                        break;
                    }
                }
                // With no bonded match either, the A2DP proxy is released and a not-found status
                // is broadcast.
                if (scanDevice == null) {//还是没找到配对的设备
                    log("mScanDevice == null");
                    closeA2dp();
                    sendStatus("HEADSET_STATUS_NOT_FIND");
                    return;
                }
                log("mScanDevice == device ==" + scanDevice.getAddress() + "; name===" + scanDevice.getName());
                //连接已配对的设备
                connectScanDevice();
            } else {//扫描到的设备，开始配对
                log("connect device bondDevice");
                // A device picked by onDeviceFound is unbonded, because only BOND_NONE devices are
                // kept there, so pairing is started first and the profiles connect later from
                // onBondStateChanged.
                connectDeviceNoBond();
            }
        } else {
            //蓝牙未打开
            closeA2dp();
            // Reached when stopScan reports the adapter missing or disabled; the same not-found
            // status as a failed search is sent.
            sendStatus("HEADSET_STATUS_NOT_FIND");
            log("mBluetoothAdapter == null || mBluetoothAdapter.isEnable = false");
        }
    }

    /**
     * 配对的情况下的连接：A2DP已连接则通知已连接，否则连接A2DP和耳机。
     */
    public void connectScanDevice() {
        // If A2DP is already connected, the proxy is released and a connected status sent;
        // otherwise both profile connects are requested and their results are only logged, so no
        // status broadcast follows on that path.
        if (scanDevice != null && a2dp != null && a2dp.getConnectionState(scanDevice) == BluetoothProfile.STATE_CONNECTED) {
            log("蓝牙耳机已连接-----------");
            closeA2dp();
            sendStatus("HEADSET_STATUS_CONNECTED");
        } else {
            ensureA2dpConnected(scanDevice);
            ensureHeadsetConnected(scanDevice);
        }
    }

    /**
     * 处理配对的时候的连接动作
     */
    public void connectDeviceNoBond() {
        if (scanDevice != null) {
            log("connectDeviceNoBond" + " =mScanDevice=" + scanDevice);
            // The bond receiver is registered before createBond so no state change from this
            // pairing is missed; the createBond result is ignored, and progress arrives only
            // through onBondStateChanged.
            registerBondReceiver(context);
            BondHelper.createBond(scanDevice);//开始配对
        } else {
            log("connectDeviceNoBond" + " =mScanDevice=" + " null");
        }
    }

    /**
     * 让手机和蓝牙耳机连接起来
     */
    public void ensureHeadsetConnected(BluetoothDevice device) {
        if (device == null || context == null || adapter == null) {
            return;
        }

        AudioManager m = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // As in startScan, a plugged-in wired headset suppresses the HEADSET connect.
        if (m != null && m.isWiredHeadsetOn()) {
            return;
        }

        updateHeadsetProxy(true, device);
    }


    /**
     * 断开耳机连接
     *
     * @param cancelPair 是否同时取消配对
     */
    public void disconnect(boolean cancelPair) {
        // Does nothing without a target, so receivers and proxies stay as they are when scanDevice
        // is null.
        if (scanDevice != null) {
            log("disconnect ===" + scanDevice);
            unregisterScanReceiver(context);
            unregisterBondReceiver(context);
            // Unpairing also disconnects both profiles through their proxies, each closing its
            // proxy afterwards; a plain disconnect only closes the proxies without calling
            // disconnect on either profile.
            if (cancelPair) {
                //取消配对
                log("cancelPairDevice==" + scanDevice.getAddress());
                BondHelper.removeBond(scanDevice);
                ensureHeadsetDisconnected(scanDevice);
                ensureA2dpDisconnected(scanDevice);
            } else {//只断开连接
                closeA2dp();
                closeHeadset();
            }
            // With the target cleared, a later connect searches bonded devices again unless a new
            // scan picks one.
            scanDevice = null;
        }
    }


    private final SafeBroadcastReceiver scanReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                // Only discovery results are handled; any other action is just logged.
                if (BluetoothDevice.ACTION_FOUND.equals(intentAction)) {// 每搜索到一个设备就会发送一个该广播
                    onDeviceFound(intent);
                } else {
                    log("SafeBroadcastReceiver action ==" + intentAction);
                }
            }
        }
    };
    private final SafeBroadcastReceiver bondStateReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intentAction)) {//配对状态
                    // The intent may carry any device, not only scanDevice, and onBondStateChanged
                    // ignores devices other than scanDevice.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onBondStateChanged(device);
                } else {
                    log("mBondStateChangeReceiver  ===" + intentAction);
                }
            }
        }
    };


    private void log(String msg) {
        Log.e("HeadsetClient", msg);
    }

    private void registerBondReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bondStateReceiver.registerBroadcastReceiver(context, intentFilter);
    }

    private void registerScanReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        scanReceiver.registerBroadcastReceiver(context, intentFilter);
    }

    /**
     * 发送耳机状态。
     */
    private void sendStatus(String action) {
        // The status is a broadcast whose action string is the status name, with no extras; it is
        // dropped when init has not run.
        if (context != null) {
            Intent notifyIntent = new Intent(action);
            log("sendNotify ===" + action);
            context.sendBroadcast(notifyIntent);
        }
    }

    private boolean stopScan() {
        // bestRssi is reset and the scan receiver unregistered even when the adapter is off, so
        // later discovery results no longer reach onDeviceFound; the return value tells callers
        // whether Bluetooth is usable.
        bestRssi = 0;
        unregisterScanReceiver(context);
        if (adapter != null && adapter.isEnabled()) {
            log("stop scan");
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            return true;
        }
        return false;
    }


    private void unregisterBondReceiver(Context context) {
        bondStateReceiver.unregisterBroadcastReceiver(context);
    }

    private void unregisterScanReceiver(Context context) {
        scanReceiver.unregisterBroadcastReceiver(context);
    }


    private void onDeviceFound(Intent intent) {
        BaseBundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // Name and RSSI come from any extra key containing "NAME" or "RSSI", the last matching key
        // winning, and are turned into strings with String.valueOf.
        Object[] objs = bundle.keySet().toArray();
        String deviceName = null;
        String deviceRssi = null;
        for (Object obj : objs) {
            String key = obj.toString();
            //根据信号找到最好的那个。
            if (key.contains("RSSI")) {
                deviceRssi = String.valueOf(bundle.get(key));
            } else if (key.contains("NAME")) {
                deviceName = String.valueOf(bundle.get(key));
            }
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device != null) {
            // Only unbonded devices that report both a name and an RSSI are candidates; the name
            // test here is a case-sensitive substring match, so longer names containing an
            // expected name also qualify.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                if (deviceName != null && deviceRssi != null) {
                    if (deviceName.contains("Helmetphone-RS")
                            || deviceName.matches("(Helmetphone-RS\\([A-Za-z0-9]+\\))")
                            || deviceName.contains("Helmet Headset-RS1")) {
                        //连三种可能的设备。
                        if (bestRssi == 0) {
                            // 0 is the no-candidate sentinel, so the first candidate must have a
                            // negative RSSI. Example: -70 is taken, then -60 replaces it because
                            // -70 < -60, while a later -80 is ignored.
                            if (Integer.valueOf(deviceRssi) < 0) {
                                bestRssi = Integer.valueOf(deviceRssi);
                                scanDevice = device;
                            }
                        } else if (bestRssi < Integer.valueOf(deviceRssi)) {
                            bestRssi = Integer.valueOf(deviceRssi);
                            scanDevice = device;
                        }
                    }
                }
            }
        }
    }

    private void onBondStateChanged(BluetoothDevice d) {
        // Bond changes for other devices are ignored; a null device skips this check and is only
        // logged.
        if (d != null && !d.equals(scanDevice)) {
            return;
        }
        if (d != null) {
            switch (d.getBondState()) {
                case BluetoothDevice.BOND_BONDING:
                    log("BOND_BONDING");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    log("BOND_BONDED");
                    //配对通知。
                    unregisterBondReceiver(context);
                    // With pairing done, the bond receiver is removed first and discovery stopped;
                    // then HEADSET and A2DP connects are requested for the bonded device.
                    stopScan();
                    ensureHeadsetConnected(d);
                    ensureA2dpConnected(d);
                    break;
                case BluetoothDevice.BOND_NONE:
                    log("BOND_NONE");
                    //未配对，通知未找到耳机
                    unregisterBondReceiver(context);
                    // A fall back to BOND_NONE is reported as not found, and the bond receiver is
                    // removed so later changes are ignored.
                    sendStatus("HEADSET_STATUS_NOT_FIND");
                    break;
            }
        } else {
            log("device  === null");
        }
    }

    private void updateA2dpProxy(final boolean connect, final BluetoothDevice device) {
        // Without a cached proxy, one is requested and the connect or disconnect runs in
        // onServiceConnected with the captured arguments; with a cached proxy it runs at once.
        if (a2dp == null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (BluetoothProfile.A2DP == profile) {
                        log("onServiceConnected  A2DP====" + connect);
                        a2dp = (BluetoothA2dp) proxy;
                        if (connect) {
                            connectA2dp(device);
                        } else {
                            disconnectA2dp(device);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (BluetoothProfile.A2DP == profile) {
                        log("onServiceDisconnected  A2DP====");
                        a2dp = null;
                    }
                }
            }, BluetoothProfile.A2DP);
        } else {
            if (connect) {
                connectA2dp(device);
            } else {
                disconnectA2dp(device);
            }
        }
    }

    private void updateHeadsetProxy(final boolean connect, final BluetoothDevice device) {
        // Same pattern as updateA2dpProxy for the HEADSET profile, caching the proxy in headset.
        if (headset == null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (BluetoothProfile.HEADSET == profile) {
                        log("onServiceConnected  HEADSET====");
                        headset = (BluetoothHeadset) proxy;
                        if (connect) {
                            connectHeadset(device);
                        } else {
                            disconnectHeadset(device);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    if (BluetoothProfile.HEADSET == profile) {
                        log("onServiceDisconnected  HEADSET====");
                        headset = null;
                    }
                }
            }, BluetoothProfile.HEADSET);
        } else {
            if (connect) {
                connectHeadset(device);
            } else {
                disconnectHeadset(device);
            }
        }
    }

    /**
     * 关闭A2DP代理
     */
    private void closeA2dp() {
        if (adapter != null && a2dp != null) {
            log("closeA2dp ------------");
            // The field is nulled after release so the next update requests a fresh proxy.
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            a2dp = null;
        }
    }

    private void closeHeadset() {
        if (adapter != null && headset != null) {
            log("closeHeadset ------------");
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            headset = null;
        }
    }

    private boolean isWiredHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    private void connectA2dp(BluetoothDevice device) {
        if (device == null || context == null) {
            return;
        }
        try {
            // connect is looked up on BluetoothA2dp by reflection; if it is absent the proxy is
            // closed, while access or invocation failures are only printed and the proxy is kept.
            Method m = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
            try {
                // The boolean result is only logged; no status is derived from it.
                Boolean returnValue = (Boolean) m.invoke(a2dp, device);
                log("connectA2dp bool ==" + returnValue);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            closeA2dp();
        }
    }

    private void connectHeadset(BluetoothDevice device) {
        try {
            // Any reflection failure here closes the headset proxy, so the next attempt requests a
            // new one.
            Boolean returnValue = (Boolean) BluetoothHeadset.class.getMethod("connect", BluetoothDevice.class).invoke(headset, device);
            log("connHeadset bool ==" + returnValue);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            closeHeadset();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            closeHeadset();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            closeHeadset();
        }
    }

    private void ensureA2dpConnected(BluetoothDevice device) {
        // Unlike ensureHeadsetConnected, this does not skip when a wired headset is plugged in.
        if (device == null || context == null) {
            return;
        }
        updateA2dpProxy(true, device);
    }

    private void disconnectHeadset(BluetoothDevice device) {
        try {
            Boolean returnValue = (Boolean) BluetoothHeadset.class.getMethod("disconnect", BluetoothDevice.class).invoke(headset, device);
            log("disconnectHeadset bool ==" + returnValue);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // The proxy is closed whatever the outcome, so each disconnect leaves headset null.
        closeHeadset();
    }


    private void ensureA2dpDisconnected(BluetoothDevice device) {
        if (device == null || context == null || adapter == null) {
            return;
        }
        // With no cached proxy, a new one is requested just to run the disconnect, after which
        // disconnectA2dp closes it again.
        updateA2dpProxy(false, device);
    }

    private void disconnectA2dp(BluetoothDevice device) {
        try {
            Method m = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
            try {
                Boolean returnValue = (Boolean) m.invoke(a2dp, device);
                log("disconnectA2dp bool ==" + returnValue);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Closed regardless of the outcome, as in disconnectHeadset.
        closeA2dp();
    }

    private void ensureHeadsetDisconnected(BluetoothDevice device) {
        if (device == null || context == null || adapter == null) {
            return;
        }
        updateHeadsetProxy(false, device);
    }

}
