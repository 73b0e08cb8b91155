/*
 * Manages one helmet's Bluetooth link, using the A2DP profile to bring up the audio side before
 * the serial connection that the base class owns. It relays what the helmet reports to the rest of
 * the app as broadcast intents. connectDevice(String) checks the address and fetches the A2DP
 * proxy, which may arrive later through a callback. connectToDevice then either opens the serial
 * link directly or first connects the headset under a 10-second timeout. Incoming bytes go to a
 * CharacteristicParser that calls back into the DeviceCallback methods here. Those callbacks parse
 * battery, heart-rate, cadence, button and fall events into broadcasts. Once the helmet reports
 * in, a single-thread executor resends setup commands until replies cancel them. State is shared
 * between the handler, the broadcast receiver and that executor thread. init must run first, or
 * nothing is broadcast.
 */
package app.helmet.spp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import app.ble.BleManager;
import app.ble.DeviceCallback;
import app.ble3.CommandBuilder;
import app.ble3.HexUtils;
import app.ble3.TaggedLogger;
import app.ble3.VirtualDeviceParser;
import app.bluetooth.cadence.BinaryReader;
import app.bluetooth.cadence.CadenceFrameParser;
import app.headset.HeadsetManager;

import com.zaltarix.broadcast.SafeBroadcastReceiver;
import app.ble3.VirtualDevice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton bridging the base class's serial-connection hooks (onSessionEnd, onDeviceConnected,
 * onConnectionLost, onDataReceived, onAfterMessage) and the parser's DeviceCallback hooks. Several
 * callbacks do something other than their names suggest, so read their bodies rather than their
 * names.
 */
public class HelmetSppManager extends BaseSppManager implements DeviceCallback {
    TaggedLogger log = new TaggedLogger("HelmetSppManager");
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only way to obtain
     * an instance.
     */
    private static volatile HelmetSppManager instance;
    /**
     * Allows exactly one delayed reconnect in onSessionEnd. It is cleared again by each
     * connectToDevice and by onConnectionLost.
     */
    private boolean retried;
    private boolean connecting;
    /**
     * 手机连接的头盔地址
     */
    String connectedAddress;
    /**
     * Null until the asynchronous proxy request in ensureA2dpProfile completes. connectToDevice
     * refuses to proceed while it is null, and closeA2dpProxy releases it.
     */
    BluetoothA2dp a2dpProfile;
    /**
     * 配对耳机状态
     * 0：未连接 1：找到已经连接的头盔
     * 4:开始尝试连接头盔
     */
    private int headsetState = 0;

    /**
     * -1 means no report yet. A parsed two-hex-digit value is always between 0 and 255, so the
     * first report after a reset always differs and is broadcast.
     */
    private int jetBattery = -1;
    private int cadenceBattery = -1;
    private int helmetBattery = -1;

    /**
     * Guards onUnpaired so the connected broadcast and command queue happen once per session;
     * resetState clears it.
     */
    private boolean helmetConnected;
    private boolean jetConnected;
    /**
     * jetStopRequested and cadenceStopRequested make onReset and onScanStopped act only on their
     * first call after resetState. onTimeoutOccurred clears the matching connected flags but not
     * these.
     */
    private boolean jetStopRequested;
    private boolean cadenceConnected;
    private boolean cadenceStopRequested;
    private boolean heartRateReceived;
    /**
     * When true, the three connection lifecycle hooks return at once: no retry, no state reset and
     * no broadcasts. Parsed data callbacks still run.
     */
    private boolean ignoreDeviceEvents;
    private boolean nameChangePending;
    /**
     * Chooses between headsetState 0 (user-requested disconnect) and 3 (lost link) in
     * onConnectionLost. Connecting again clears it.
     */
    private boolean manualDisconnect;

    /**
     * Created lazily by startCommandQueue, and shut down and dropped in onConnectionLost so the
     * next session gets a fresh thread.
     */
    private ExecutorService commandExecutor;
    private CommandQueueRunner commandSender;
    /**
     * Both entries are read by the executor thread and cancelled from parser callbacks;
     * startCommandQueue replaces them and resetState nulls them.
     */
    private CommandEntry cadenceCommand;
    private CommandEntry jetCommand;
    private CharacteristicParser dataParser;
    /**
     * Sliding window of at most three raw cadence readings used by filterCadence; resetState
     * discards it.
     */
    private ArrayList<Integer> cadenceHistory;


    private HelmetSppManager() {
    }

    /**
     * Called on a user disconnect and when the current device is found unbonded after a link loss.
     * After that, A2DP and adapter broadcasts are no longer handled until connectToDevice
     * registers again.
     */
    private void unregisterConnReceiver() {
        log.error("unregisterConnBroadcastReceiver");
        connReceiver.unregisterBroadcastReceiver(context);
    }

    /**
     * Marks a pending name change; onTimeoutOccurred later clears the flag and logs it as
     * completed.
     */
    @Override
    public void onSyncStarted() {
        if (!nameChangePending) {
            nameChangePending = true;
        }
    }

    /**
     * Each of the three flags is acted on only if set, so repeated calls do not repeat a
     * disconnect broadcast.
     */
    @Override
    public void onTimeoutOccurred() {
        if (jetConnected) {
            jetConnected = false;
            log.error("断开ble 连接的闪控");
            sendAppBroadcast(new Intent("com.zaltarix.ble.data.EVENT_DISCONNECT_ROCK_BLE"));
        }

        if (cadenceConnected) {
            cadenceConnected = false;
            log.error("断开ble 连接的踏频");
            sendAppBroadcast(new Intent("com.zaltarix.ble.data.EVENT_DISCONNECT_CADENCE_BLE"));
        }

        if (nameChangePending) {
            nameChangePending = false;
            log.error("修改名称成功------------");
        }
    }

    /**
     * Marks the helmet as connected, sets headsetState 2, broadcasts that and starts the command
     * queue. The helmetConnected check makes this happen once per session, until resetState clears
     * the flag.
     */
    @Override
    public void onUnpaired() {
        connecting = false;
        if (!helmetConnected) {
            log.error("interaction  ==========");
            helmetConnected = true;
            headsetState = 2;
            sendAppBroadcast(new Intent("com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_CONNECTED"));
            log.error("通知 头盔已连接");
            startCommandQueue();
        }
    }

    /**
     * The device-name or stop command is queued before the cadence command, so the runner sends
     * them in that order. Each call builds a new runner but reuses an existing executor.
     */
    private void startCommandQueue() {
        LinkedList<CommandEntry> list = new LinkedList<>();
        BleManager bleManager = BleManager.getInstance();
        enqueueDeviceNameCommand(list, bleManager);
        enqueueCadenceCommand(list, bleManager);
        if (list.size() > 0) {
            commandSender = new CommandQueueRunner(list);
            if (commandExecutor == null) {
                commandExecutor = Executors.newSingleThreadExecutor();
            }
            commandExecutor.submit(commandSender);
        }
    }

    /**
     * The new entry replaces the field, so onHardwareVersion and onScanStopped cancel this
     * session's command. The bleManager parameter is not read.
     */
    private void enqueueCadenceCommand(LinkedList<CommandEntry> list, BleManager bleManager) {
        cadenceCommand = new CommandEntry();
        enqueueCommand(list, CommandBuilder.getCommandStart(true), cadenceCommand);
    }

    /**
     * If BleManager holds a non-empty value for info index 2, an address command built from it is
     * queued. Otherwise a stop command takes the same slot, so jetCommand is always queued.
     */
    private void enqueueDeviceNameCommand(LinkedList<CommandEntry> list, BleManager bleManager) {
        jetCommand = new CommandEntry();
        String rockName = bleManager.getDeviceInfo(2);
        if (!TextUtils.isEmpty(rockName)) {
            enqueueCommand(list, CommandBuilder.buildAddressCommand(true, rockName), jetCommand);
        } else {
            enqueueCommand(list, CommandBuilder.getCommandStop(true), jetCommand);
        }
    }

    private void enqueueCommand(LinkedList<CommandEntry> list, String command, CommandEntry entry) {
        // With the runner's 2.5-second pause, 10 repeats keep one command going for about 25
        // seconds unless a reply cancels it.
        entry.repeatCount = 10;
        entry.cancelled.set(false);
        entry.command = command;
        list.add(entry);
    }

    private void bindDevice(BluetoothDevice device) {
        HeadsetManager headsetManager = HeadsetManager.getInstance();
        headsetManager.init(context);
        headsetManager.setScanDevice(device);
    }

    /**
     * Acts only when the A2DP device is the one chosen by connectDevice, which screens out other
     * headsets. If isChannelReady, it moves to state 1 and connects with the device object.
     * Otherwise it goes back through connectDevice(String), whose exceptions are printed and
     * dropped here.
     */
    private void onA2dpConnected(BluetoothDevice device) {
        if (device == null) return;
        String newConnectAddress = device.getAddress();
        log.error("a2dpConnected  address ==" + newConnectAddress + ": mCurrConnAddress ==" + connectedAddress);
        //如果没有连接的地址，就不做连接配对
        if (connectedAddress == null) return;
        // 是当前连接的设备
        if (connectedAddress.equals(newConnectAddress)) {
            headsetState = 5;
            log.error("连接spp");
            if (isChannelReady()) {
                headsetState = 1;
                connectDevice(device);
            } else {
                try {
                    connectDevice(newConnectAddress);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void resetConnection() {
        closeConnection();
    }

    /**
     * Moves to state 4 and arms a 10-second timeout as message 8858. Removing any earlier 8858
     * first restarts the timer instead of stacking a second one. An A2DP STATE_CONNECTED or a
     * HEADSET_STATUS_NOT_FIND broadcast cancels the timeout. Bonded devices use connectScanDevice;
     * unbonded ones use connectDeviceNoBond.
     */
    private void connectHeadset(BluetoothDevice device, boolean isBond) {
        headsetState = 4;
        handler.removeMessages(8858);
        handler.sendEmptyMessageDelayed(8858, 10000L);
        HeadsetManager headsetManager = HeadsetManager.getInstance();
        headsetManager.init(context);
        headsetManager.setScanDevice(device);
        log.error("connectHeadset=--------isBond==" + isBond);
        if (isBond)
            headsetManager.connectScanDevice();
        else
            headsetManager.connectDeviceNoBond();
    }

    /**
     * Handles the headset timeout armed in connectHeadset. The broadcast it sends is also caught
     * by connReceiver, which resets the state again and removes any remaining 8858 messages.
     */
    @Override
    protected void onAfterMessage(Message msg) {
        if (msg.what == 8858) {
            headsetState = 0;
            sendAppBroadcast(new Intent("HEADSET_STATUS_NOT_FIND"));
        }
    }

    /**
     * Keeps the application context so the singleton does not hold a shorter-lived one. It must be
     * called before connecting, because registering the receiver and sending broadcasts both need
     * it.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Nulling the field makes the next ensureA2dpProfile request a new proxy rather than returning
     * true.
     */
    private void closeA2dpProxy() {
        if (adapter != null && a2dpProfile != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
            a2dpProfile = null;
        }
    }

    /**
     * Returns true when a proxy is already held, or when the adapter is null, and the caller then
     * continues synchronously. Otherwise it requests the proxy and returns false. The listener
     * then repeats the caller's final steps (clear manualDisconnect, store the address,
     * connectToDevice) through the handler. The address is captured at request time, so a later
     * connectDevice call while the proxy is pending does not change it.
     */
    private boolean ensureA2dpProfile(String newConnectAddress) {
        if (adapter != null && a2dpProfile == null) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    log.error("onServiceConnected ====" + profile);
                    if (BluetoothProfile.A2DP == profile) {
                        a2dpProfile = (BluetoothA2dp) proxy;
                        log.error("a2dp service 绑定成功-------");
                        handler.post(() -> {
                            manualDisconnect = false;
                            connectedAddress = newConnectAddress;
                            BluetoothDevice device = adapter.getRemoteDevice(newConnectAddress);
                            connectToDevice(device);
                        });
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    log.error("onServiceDisconnected ====" + profile);
                    if (BluetoothProfile.A2DP == profile) {
                        // Dropping the reference makes connectToDevice stop early, and lets a
                        // later ensureA2dpProfile request a new proxy.
                        a2dpProfile = null;
                    }
                }
            }, BluetoothProfile.A2DP);
            return false;
        }
        return true;
    }

    /**
     * The receiver is registered before any connection attempt so that the resulting A2DP state
     * changes are seen. Bonded with A2DP already connected: the headset is bound and the serial
     * link starts at state 1. Bonded without A2DP: connectHeadset(true). Unbonded:
     * connectHeadset(false), which waits for A2DP to connect before onA2dpConnected continues.
     */
    final void connectToDevice(BluetoothDevice device) {
        if (device == null) {
            log.error("BluetoothDevice == null");
            return;
        }
        if (a2dpProfile == null) {
            log.error("mBluetoothA2dp == null");
            return;
        }
        connecting = true;
        retried = false;
        registerConnReceiver();
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            log.error("设备已绑定--------");
            final int connectionState = a2dpProfile.getConnectionState(device);
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                log.error("蓝牙耳机已连接 ,连接spp");
                bindDevice(device);
                headsetState = 1;
                connectDevice(device);
            } else {
                log.error("蓝牙耳机没有连接 ");
                connectHeadset(device, true);
            }
        } else {
            log.error("设备没有绑定=--------");
            connectHeadset(device, false);
        }
    }

    /**
     * Headset-profile changes are only logged; they do not affect the connection state.
     */
    private void onHeadsetStateChanged(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                log.error("BluetoothHeadset.STATE_CONNECTED  ===");
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                log.error("BluetoothHeadset.STATE_DISCONNECTING  ===");
                break;
            default:
                break;
        }
    }

    /**
     * Only STATE_TURNING_OFF acts, closing the serial connection while the adapter is going down.
     */
    private void onAdapterStateChanged(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                log.error("BluetoothAdapter is off.");
                break;
            case BluetoothAdapter.STATE_ON:
                log.error("BluetoothAdapter is on.");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                log.error("BluetoothAdapter is turning on.");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                log.error("BluetoothAdapter is turning off.");
                resetConnection();
                break;
            default:
                break;
        }
    }

    /**
     * STATE_CONNECTED cancels the headset timeout and continues the connection. STATE_DISCONNECTED
     * closes the serial link only for the current address; equals returns false when
     * connectedAddress is null. It clears connecting for any device.
     */
    private void onA2dpStateChanged(BluetoothDevice device, int state) {
        switch (state) {
            case BluetoothA2dp.STATE_CONNECTED:
                log.error("onA2dpStateChange STATE_CONNECTED");
                handler.removeMessages(8858);
                onA2dpConnected(device);
                break;
            case BluetoothA2dp.STATE_CONNECTING:
                log.error("onA2dpStateChange STATE_CONNECTING");
                break;
            case BluetoothA2dp.STATE_DISCONNECTED:
                if (device != null) {
                    final String diconnectedAddress = device.getAddress();
                    if (diconnectedAddress.equals(connectedAddress))
                        resetConnection();
                }
                connecting = false;
                log.error("onA2dpStateChange STATE_DISCONNECTED");
                break;
            case BluetoothA2dp.STATE_DISCONNECTING:
                log.error("onA2dpStateChange STATE_DISCONNECTING");
                break;
            default:
                break;
        }
    }

    /**
     * The A2DP and adapter states default to -1, which falls to the default branches and does
     * nothing. The headset state defaults to disconnected, which is only logged.
     */
    private final SafeBroadcastReceiver connReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    onA2dpStateChanged(device, state);
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    onAdapterStateChanged(state);
                } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                    onHeadsetStateChanged(state);
                } else if ("HEADSET_STATUS_NOT_FIND".equals(action)) {
                    headsetState = 0;
                    handler.removeMessages(8858);
                } else {
                    log.error("SafeBroadcastReceiver action ==" + action);
                }
            }
        }
    };

    /**
     * Connection-related actions routed to connReceiver, including the app's own
     * HEADSET_STATUS_NOT_FIND. Called each time connectToDevice runs.
     */
    public void registerConnReceiver() {
        log.error("registerConnBroadcastReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction("HEADSET_STATUS_NOT_FIND");
        connReceiver.registerBroadcastReceiver(context, intentFilter);
    }

    public static HelmetSppManager getInstance() {
        if (instance == null) {
            instance = new HelmetSppManager();
        }
        return instance;
    }

    /**
     * Maps a source type to a fixed action and puts the level under DEVICE_BATTERY_VALUE_KEY. Type
     * 2 is the level parsed in onDeviceNameChanged, sent under the action string as written. Any
     * type other than 1 to 4 broadcasts nothing.
     */
    private void broadcastBattery(int battery, int type) {
        final String action;
        switch (type) {
            case 1:
                action = "com.zaltarix.ble.battery.EVENT_BLE_HELMET_BATTERY_INFO";
                break;
            case 2:
                action = "com.zaltarix.ble.battery.EVENT_BLE_CONN_CADENCE_CONNECTED";
                break;
            case 3:
                action = "com.zaltarix.ble.battery.EVENT_BLE_HEART_RATE_BATTERY_INFO";
                break;
            case 4:
                action = "com.zaltarix.ble.battery.EVENT_BLE_CADENCE_BATTERY_INFO";
                break;
            default:
                action = null;
                break;
        }
        if (action != null) {
            final Intent intent = new Intent(action);
            intent.putExtra("DEVICE_BATTERY_VALUE_KEY", battery);
            sendAppBroadcast(intent);
        }
    }

    /**
     * The level is the last two hex characters: a code ending in "5A" gives 90. A code shorter
     * than two characters or not hex there throws. The level is stored and broadcast as type 2
     * only when it changes.
     */
    @Override
    public void onDeviceNameChanged(String reponseCode) {
        log.error("parseJetBattery ===" + reponseCode);
        int battery = Integer.parseInt(reponseCode.substring(reponseCode.length() - 2, reponseCode.length()), 16);
        log.error("解析上报的闪控电量" + battery);
        if (jetBattery != battery) {
            jetBattery = battery;
            DeviceStateStore.getInstance().setPrimaryLevel(battery);
            broadcastBattery(battery, 2);
        }
    }

    /**
     * The cadence command is cancelled before the type check, so any reply stops its resending. A
     * reply of type A5A00C is split on that marker and parsed with argument 4. The result is
     * stored as the secondary device and announced.
     */
    @Override
    public void onHardwareVersion(String responseCode) {
        log.error("parseCadenceInfo ===" + responseCode);
        if (cadenceCommand != null)
            cadenceCommand.cancelled.set(true);
        if (!TextUtils.isEmpty(responseCode) && VirtualDeviceParser.isResponseType("A5A00C", responseCode)) {
            String[] split = responseCode.split("A5A00C");
            VirtualDevice device = VirtualDeviceParser.parseDevice(split, 4);
            DeviceStateStore.getInstance().setSecondaryDevice(device);
            log.error("parseCadenceInfo ===" + device);
            sendAppBroadcast(new Intent("com.zaltarix.ble.data.EVENT_CADENCE_FIND_SPP"));
        } else {
            log.error("没有连接踏频---------");
        }

    }

    /**
     * Same last-two-hex-digit parsing as onDeviceNameChanged. The value is stored as the secondary
     * level and broadcast as type 4 only when it changes.
     */
    @Override
    public void onTalkMessage(String reponseCode) {
        log.error("parseCadenceBattery ===" + reponseCode);
        int battery = Integer.parseInt(reponseCode.substring(reponseCode.length() - 2, reponseCode.length()), 16);
        log.error("解析上报的踏频电量" + battery);
        if (cadenceBattery != battery) {
            cadenceBattery = battery;
            DeviceStateStore.getInstance().setSecondaryLevel(battery);
            broadcastBattery(battery, 4);
        }
    }

    /**
     * Same parsing again, but the helmet level is only broadcast, as type 1, and not stored in
     * DeviceStateStore.
     */
    @Override
    public void onSerialNumber(String reponseCode) {
        log.error("parseHelmetBattery ===" + reponseCode);
        int battery = Integer.parseInt(reponseCode.substring(reponseCode.length() - 2, reponseCode.length()), 16);
        log.error("解析上报的头盔电量" + battery);
        if (helmetBattery != battery) {
            helmetBattery = battery;
            broadcastBattery(helmetBattery, 1);
        }
    }

    /**
     * The first failure schedules one reconnect to connectedAddress 500 ms later. A second failure
     * before retried is reset gives up: state 0, an error broadcast and resetState.
     */
    @Override
    protected void onSessionEnd() {
        log.error("onDeviceConnectionFail =========");
        if (ignoreDeviceEvents)
            return;
        if (!retried) {
            retried = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean reconnect = connectAddress(connectedAddress);
                    log.error("reconnect  ==" + reconnect + ";  address ==" + connectedAddress);
                }
            }, 500L);
        } else {
            connecting = false;
            headsetState = 0;
            sendAppBroadcast(new Intent("com.zaltarix.ble.conn.EVENT_CONNECT_ERROR"));
            resetState();
        }
    }

    /**
     * Clears the previous session's state before anything arrives. A ping follows 2 seconds later,
     * unless onConnectionLost clears the handler first.
     */
    @Override
    protected void onDeviceConnected(String address, String name) {
        log.error("onDeviceConnected =========");
        if (ignoreDeviceEvents)
            return;
        resetState();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendText(CommandBuilder.getPingCommand(), false);
            }
        }, 2000L);
    }

    /**
     * Clearing connectedAddress makes later A2DP callbacks for that device ignored by
     * onA2dpConnected and onA2dpStateChanged. The unbind flag is passed to HeadsetManager.
     */
    public void disconnectDevice(boolean unbind) {
        log.error("disconnectDevice ==========");
        // Set before closeConnection() so onDeviceDisconnected reports state 0. The proxy is closed, so
        // the next connectDevice requests it again.
        manualDisconnect = true;
        connectedAddress = null;
        heartRateReceived = false;
        headsetState = 0;
        unregisterConnReceiver();
        HeadsetManager.getInstance().disconnect(unbind);
        closeA2dpProxy();
        closeConnection();
    }

    /**
     * Returns all per-session data to its starting values so the next connection begins fresh.
     */
    private void resetState() {
        if (cadenceHistory != null) {
            cadenceHistory.clear();
            cadenceHistory = null;
        }
        DeviceStateStore.getInstance().clearDevices();
        if (commandSender != null) {
            // This only sets the runner's flag; its thread leaves the loop after the current
            // 2.5-second sleep.
            commandSender.stop();
            commandSender = null;
        }
        cadenceCommand = null;
        this.jetCommand = null;
        nameChangePending = false;
        helmetConnected = false;
        jetConnected = false;
        jetStopRequested = false;
        cadenceConnected = false;
        cadenceStopRequested = false;
        heartRateReceived = false;
        resetBatteryLevels();
    }

    private void resetBatteryLevels() {
        jetBattery = -1;
        cadenceBattery = -1;
        helmetBattery = -1;
    }

    /**
     * If the device is no longer bonded, stops listening for connection broadcasts; a bonded
     * device keeps its receiver for a later reconnect. It then reports the loss and tears down the
     * session.
     */
    @Override
    protected void onConnectionLost() {
        log.error("onDeviceDisconnected =========");
        if (ignoreDeviceEvents)
            return;
        if (adapter != null && connectedAddress != null) {
            BluetoothDevice remoteDevice = adapter.getRemoteDevice(connectedAddress);
            if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                log.error("当前的设备没有绑定----------");
                unregisterConnReceiver();
            } else {
                log.error("当前的设备绑定状态----------");
            }
        }
        headsetState = manualDisconnect ? 0 : 3;
        sendAppBroadcast(new Intent("com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_DISCONNECTED"));
        connecting = false;
        retried = false;
        // Removes every pending handler task, including a scheduled reconnect, the delayed ping
        // and the 8858 timeout.
        handler.removeCallbacksAndMessages(null);
        resetState();
        // The next onDataReceived builds a fresh parser, so no partial input carries over between
        // sessions.
        dataParser = null;
        if (commandExecutor != null) {
            // SystemClock.sleep does not end early on interrupt, so the runner actually exits
            // through the running flag that resetState clears.
            commandExecutor.shutdownNow();
            commandExecutor = null;
        }
    }

    /**
     * An invalid address produces the not-found broadcast and returns. The same address while
     * connected does nothing. A different address closes the current link first. createConnection
     * and startListening(false) run before the A2DP proxy is known. If ensureAdapter fails, an
     * IllegalStateException is thrown.
     */
    public void connectDevice(String macAddress) throws Exception {
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            sendAppBroadcast(new Intent("HEADSET_STATUS_NOT_FIND"));
            return;
        }
        if (hasConnection()) {
            if (macAddress.equals(connectedAddress)) {
                log.error("connectDevice =macAddress=" + macAddress + "; mCurrConnAddress=" + connectedAddress);
                return;
            }
            log.error("connectDevice ===断开已连接的设备");
            closeConnection();
        }
        if (ensureAdapter()) {
            log.error("开始连接设备------------");
            createConnection();
            startListening(false);
            if (ensureA2dpProfile(macAddress)) {

                manualDisconnect = false;
                connectedAddress = macAddress;
                BluetoothDevice device = adapter.getRemoteDevice(macAddress);
                connectToDevice(device);
            } else {
                log.error("a2dpProfile == null");
            }
        } else {
            throw new IllegalStateException("初始化 BluetoothAdapter 失败");
        }
    }

    // 保留最近三次踏频值，返回其中最新的非零值
    private int filterCadence(int cadenceValue) {
        if (cadenceHistory == null)
            cadenceHistory = new ArrayList<>();
        // Once full, the oldest reading is dropped so the window always holds the latest three.
        if (cadenceHistory.size() < 3) {
            cadenceHistory.add(cadenceValue);
        } else {
            cadenceHistory.remove(0);
            cadenceHistory.add(cadenceValue);
        }
        // Searching from newest to oldest: after readings 80, 0, 0 the window is [80, 0, 0] and 80
        // is returned. One more 0 gives [0, 0, 0] and 0. Up to two zero readings in a row are
        // therefore replaced by the last non-zero value.
        for (int i = cadenceHistory.size() - 1; i >= 0; i--) {
            if (cadenceHistory.get(i) != 0) {
                return cadenceHistory.get(i);
            }
        }
        return 0;
    }

    // 依次发送队列中的指令，每条每 2.5 秒重发一次，直到次数用完或被取消
    private final class CommandQueueRunner implements Runnable {
        /**
         * The command being resent. It persists across loop iterations and is null between
         * commands.
         */
        private CommandEntry current;
        /**
         * Sends left for current, loaded from its repeatCount.
         */
        private AtomicInteger remaining = new AtomicInteger();
        final LinkedList<CommandEntry> commandQueue;
        volatile boolean running = true;

        CommandQueueRunner(LinkedList<CommandEntry> commandQueue) {
            this.commandQueue = commandQueue;
        }

        /**
         * Synchronized so polling the shared list is serialized on this runner.
         */
        private synchronized CommandEntry nextCommand() {
            return commandQueue.poll();
        }

        private void sendCommand(String command) {
            boolean success = sendText(command, false);
            log.error("send  command ===" + command + "; success ==" + success + "; count" + remaining.get());
        }


        void stop() {
            running = false;
        }

        /**
         * With repeatCount 10, getAndDecrement yields 10 down to 1 for ten sends, then 0 drops
         * current. Each loop pass sleeps 2.5 seconds, including the pass that drops a command, so
         * moving to the next command costs one extra pause. A cancelled entry is dropped on its
         * next pass.
         */
        @Override
        public void run() {
            while (commandQueue != null && running) {
                if (current == null) {
                    current = nextCommand();
                    if (current == null) {
                        log.error("break==========");
                        // When the queue is empty, the three stop commands go out 100 ms apart in
                        // modes 1, 2 and 4, and the runner ends.
                        sendStopCommands(1);
                        SystemClock.sleep(100);
                        sendStopCommands(2);
                        SystemClock.sleep(100);
                        sendStopCommands(4);
                        break;
                    } else {
                        remaining.set(current.repeatCount);
                    }
                }
                if (remaining.getAndDecrement() > 0 && !current.cancelled.get()) {
                    sendCommand(current.command);
                } else {
                    current = null;
                }
                SystemClock.sleep(2500);
            }
            log.error("finish==================");
        }
    }

    private static class CommandEntry {
        /**
         * Atomic because parser callbacks set it while the runner thread reads it.
         */
        AtomicBoolean cancelled = new AtomicBoolean(false);
        int repeatCount;
        String command;
    }

    /**
     * The parser is created lazily with this object as its callback and is kept until
     * onConnectionLost drops it.
     */
    @Override
    protected void onDataReceived(byte[] data, String flowType) {
        if (dataParser == null)
            dataParser = new CharacteristicParser(this);
        dataParser.onCommand(data, flowType);
    }

    /**
     * The first call marks cadence connected and cancels its command. Later calls do nothing until
     * resetState.
     */
    @Override
    public void onScanStopped() {
        if (!cadenceStopRequested) {
            cadenceStopRequested = true;
            cadenceConnected = true;
            if (cadenceCommand != null) {
                log.error("终止踏频发送指令--------------------");
                cadenceCommand.cancelled.set(true);
            }
        }
    }

    /**
     * The heart rate is hex characters 10 and 11: "48" there gives 72. A non-empty code shorter
     * than 12 characters throws.
     */
    @Override
    public void onPinCode(String responseCode) {
        if (!TextUtils.isEmpty(responseCode)) {
            String hrHex = responseCode.substring(10, 12);
            int hr = Integer.parseInt(hrHex, 16);
            heartRateReceived = true;
            Intent intent = new Intent("com.zaltarix.ble.data.EVENT_BLE_HELMET_HEART_RATE_DATA_INFO");
            intent.putExtra("com.zaltarix_HEART_RATE_VALUE_KEY", hr);
            sendAppBroadcast(intent);
            log.verbose("receivedHrValue  ===" + hr);
        } else {
            log.error("receivedHrValue  fail");
        }
    }

    /**
     * Counterpart of onScanStopped for the jet command and jetConnected.
     */
    @Override
    public void onReset() {
        if (!jetStopRequested) {
            jetStopRequested = true;
            jetConnected = true;
            if (jetCommand != null) {
                log.error("终止闪控发送指令--------------------");
                jetCommand.cancelled.set(true);
            }
        }
    }

    /**
     * Hex characters 14 to 25 give six bytes. They are reframed by CadenceFrameParser and parsed,
     * and crankCadence is truncated to an int. The result is smoothed by filterCadence before
     * broadcasting. The code must be at least 26 characters long.
     */
    @Override
    public void onFirmwareVersion(String responseCode) {
        String hex = responseCode.substring(14, 26);
        byte[] cadenceRaw = HexUtils.hexStringToBytes(hex);
        byte[] cadenceData = CadenceFrameParser.encodeFrame(cadenceRaw);
        BinaryReader cadenceReader = new BinaryReader(cadenceData);
        CadenceFrameParser cadenceParser = CadenceFrameParser.getInstance();
        int cadenceValue = (int) cadenceParser.parse(cadenceReader).crankCadence;
        cadenceValue = filterCadence(cadenceValue);
        Intent intent = new Intent("com.zaltarix.ble.data.EVENT_BLE_CADENCE_DATA_INFO");
        intent.putExtra("com.zaltarix_CADENCE_VALUE_KEY", cadenceValue);
        sendAppBroadcast(intent);
        log.verbose("receivedCadenceValue ===" + cadenceValue);
    }

    /**
     * These button callbacks each send one fixed action with no extras.
     */
    @Override
    public void onFallDownDetected() {
        log.error("onTalkUp==========");
        sendAppBroadcast(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CALL_UP"));
    }

    @Override
    public void onSyncStopped() {
        log.error("onTalkDown==========");
        sendAppBroadcast(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CALL_DOWN"));
    }

    @Override
    public void onPaired() {
        log.error("onCameraUp==========");
        sendAppBroadcast(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CAMERA_UP"));
    }

    @Override
    public void onScanStarted() {
        log.error("onCameraDown==========");
        sendAppBroadcast(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CAMERA_DOWN"));
    }

    /**
     * A code of 2 selects the UP action; any other value selects DOWN. The other rocker callbacks
     * below follow the same rule.
     */
    @Override
    public void onRockerLeft(int responseCode) {
        log.error("onClickLeft==========");
        String action = (2 == responseCode) ? "com.zaltarix.ble.rocker.EVENT_BLE_LEFT_UP" :
                "com.zaltarix.ble.rocker.EVENT_BLE_LEFT_DOWN";
        sendAppBroadcast(new Intent(action));
    }

    @Override
    public void onRockerRight(int responseCode) {
        log.error("onClickRight==========");
        String action = (2 == responseCode) ? "com.zaltarix.ble.rocker.EVENT_BLE_RIGHT_UP" :
                "com.zaltarix.ble.rocker.EVENT_BLE_RIGHT_DOWN";
        sendAppBroadcast(new Intent(action));
    }

    @Override
    public void onRockerHome(int responseCode) {
        log.error("onClickHome==========");
        String action = (2 == responseCode) ? "com.zaltarix.ble.rocker.EVENT_BLE_HOME_UP" :
                "com.zaltarix.ble.rocker.EVENT_BLE_HOME_DOWN";
        sendAppBroadcast(new Intent(action));
    }

    @Override
    public void onRockerUp(int responseCode) {
        log.error("onClickUp==========");
        String action = (2 == responseCode) ? "com.zaltarix.ble.rocker.EVENT_BLE_UP_UP" :
                "com.zaltarix.ble.rocker.EVENT_BLE_UP_DOWN";
        sendAppBroadcast(new Intent(action));
    }

    @Override
    public void onRockerDown(int responseCode) {
        log.error("onClickDown==========");
        String action = (2 == responseCode) ? "com.zaltarix.ble.rocker.EVENT_BLE_DOWN_UP" :
                "com.zaltarix.ble.rocker.EVENT_BLE_DOWN_DOWN";
        sendAppBroadcast(new Intent(action));
    }

    /**
     * The code is only logged; the fall-down broadcast carries no details.
     */
    @Override
    public void onErrorMessage(String responseCode) {
        log.error("sosEvent  ====" + responseCode);
        sendAppBroadcast(new Intent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN"));
    }

    @Override
    public void onAddressChanged(String responseCode) {
        log.error("cancelSos  ===" + responseCode);
        sendAppBroadcast(new Intent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN_CANCEL"));
    }

    /**
     * Reads the field once so the null check and the cancel act on the same entry. Any reply stops
     * resending, while only A2A00C replies are parsed with argument 2 and stored as the primary
     * device.
     */
    @Override
    public void onDeviceFound(String responseCode) {
        CommandEntry cmd = jetCommand;
        if (cmd != null) {
            cmd.cancelled.set(true);
        }
        if (!TextUtils.isEmpty(responseCode) && VirtualDeviceParser.isResponseType("A2A00C", responseCode)) {
            String[] split = responseCode.split("A2A00C");
            VirtualDevice virtualDevice = VirtualDeviceParser.parseDevice(split, 2);
            DeviceStateStore.getInstance().setPrimaryDevice(virtualDevice);
            sendAppBroadcast(new Intent("com.zaltarix.ble.data.EVENT_ROCK_FIND_SPP"));
            log.error("parseJetInfo ===" + virtualDevice);
        } else {
            log.error("没有连接闪控=============");
        }
    }

    /**
     * Nothing is broadcast before init has set context.
     */
    private void sendAppBroadcast(Intent intent) {
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public void setIgnoreDeviceEvents(boolean ignore) {
        ignoreDeviceEvents = ignore;
    }

    /**
     * Returns true only when a connection exists and the mode is 1 or 2. The result does not
     * reflect whether sendText succeeded.
     */
    public boolean sendLampCommand(int mode) {
        if (hasConnection()) {
            String command = "";
            switch (mode) {
                case 1:
                    command = HexUtils.buildLengthPrefixedHex("55AA100201041002");
                    sendText(command, true);
                    return true;
                case 2:
                    command = HexUtils.buildLengthPrefixedHex("55AA100201051002");
                    sendText(command, true);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Modes 1, 2 and 4 each send a different fixed command, and any other mode sends nothing. The
     * command runner calls all three in turn once its queue is empty.
     */
    public void sendStopCommands(int mode) {
        String command = "";
        switch (mode) {
            case 1:
                command = HexUtils.buildLengthPrefixedHex("55AA04000102");
                sendText(command, true);
                break;
            case 2:
                command = CommandBuilder.getCommandQuery(true);
                sendText(command, true);
                break;
            case 4:
                command = CommandBuilder.getCommandReset(true);
                sendText(command, true);
                break;
            default:

                break;
        }
    }

    /**
     * Modes 2 and 4 build the command with buildCommandHex. Mode 1 and any other mode keep the
     * buildFramedHex result. Every mode's command is length-prefixed before sending.
     */
    public void sendRenameCommand(String name, int mode) {
        String command = HexUtils.buildFramedHex(name);
        switch (mode) {
            case 1:
                command = command.replaceFirst("55AA", "55AA");
                break;
            case 2:
            case 4:
                command = HexUtils.buildCommandHex(name, mode);
                break;
            default:
                break;
        }
        command = HexUtils.buildLengthPrefixedHex(command);
        log.error("修改设备名指令= " + command);
        sendText(command, false);
    }
}
