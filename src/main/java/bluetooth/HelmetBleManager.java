/*
 * Runs one BLE connection to a helmet and links it to a classic Bluetooth headset. connectDevice
 * either connects the headset first and connects the helmet only when a headset-connected event
 * arrives, or, in bond-only mode, connects the helmet at once while receivers watch bond and A2DP
 * state. During GATT discovery, gattCallback caches the command, notify, heart-rate and model
 * characteristics and queues notification enables and reads. Device-information reads go one at a
 * time through commandQueue. Notifications are routed by characteristic and by their 3-byte header
 * to fall-down handling, talk info or CharacteristicParser, whose DeviceCallback events come back
 * here and go out as broadcast Intents.
 */
package bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.ble.BleManager;
import app.ble.BleManager2;
import app.ble.DeviceCallback;
import app.ble.GattCharacteristicRequest;
import app.ble3.BleDataFormatter;
import app.ble3.CommandBuilder;
import app.ble3.HexUtils;
import app.ble3.VirtualDeviceParser;
import app.headset.HeadsetManager;
import app.helmet.spp.CharacteristicParser;
import app.helmet.spp.DeviceStateStore;

import com.zaltarix.broadcast.SafeBroadcastReceiver;
import app.ble3.VirtualDevice;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * Process-wide singleton from getInstance. It is its own DeviceCallback, so the
 * CharacteristicParser built in handleNotifiedData reports parsed events to the on... methods
 * below, which mostly rebroadcast them as parameterless Intents.
 */
public class HelmetBleManager extends BleManager2<BluetoothListener> implements DeviceCallback {
    /**
     * Device given to connectDevice. Each headset-connected event calls connect on it, and
     * disconnect nulls it so such events stop starting GATT connects.
     */
    private BluetoothDevice headsetDevice;
    HeadsetManager headsetManager;
    /**
     * Set by setHeadsetAddress and used once by connectHeadset, which clears it at the end. A
     * later call then scans unless a new address has been set.
     */
    private String headsetAddress;
    private BroadcastReceiver headsetReceiver;
    /**
     * Standard Device Information characteristics holding hardware and software revision strings;
     * they are read through commandQueue, software first.
     */
    static final UUID hardwareRevisionUuid = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
    static final UUID softwareRevisionUuid = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    private final static UUID deviceInfoServiceUuid = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    /**
     * Frame sets written whole by HelmetFallDownPoller on each step: pollCommands, then
     * alertCommands, then pollCommands again; every array element is sent.
     */
    private static final String[] pollCommands = {"55AA120D010000960096012C003F03FF000002","55AA120D010100960096012C003F03FF000002"};
    private static final String[] alertCommands = {"55AA120D010001C201C2012C003F03FF000002","55AA120D010101C201C2012C003F03FF000002"};
    /**摇杆**/
    static final UUID rockerServiceUuid = UUID.fromString("0000a3a0-0000-1000-8000-00805f9b34fb");
    private final static UUID auxServiceUuid = UUID.fromString("0000a1a4-0000-1000-8000-00805f9b34fb");
    static final UUID commandCharUuid = UUID.fromString("0000a3a3-0000-1000-8000-00805f9b34fb");
    static final UUID notifyCharUuid = UUID.fromString("0000a3a4-0000-1000-8000-00805f9b34fb");
    /**Model**/
    static final UUID modelServiceUuid = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    /**
     * Same service UUID as deviceInfoServiceUuid, so the model number and both revisions are read
     * from one standard service.
     */
    static final UUID modelNumberUuid = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
    /**心率**/
    static final UUID heartRateServiceUuid = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    /**心率特征值**/
    static final UUID heartRateMeasurementUuid  = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    /**
     * Looked up only by ensureRockerCharacteristic after connecting, never during discovery, and
     * cached in rockerChar.
     */
    private static final UUID helmetServiceUuid = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    private static final UUID helmetCharUuid = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    /**
     * Future of the current poller on writeExecutor. A new mode-1 fall frame cancels and replaces
     * it, so polls restart rather than stack.
     */
    Future<?> fallDownPollTask;
    HelmetFallDownPoller fallDownPoller;
    BluetoothGattCharacteristic modelNumberChar;
    BluetoothGattCharacteristic commandChar;
    BluetoothGattCharacteristic notifyChar;
    BluetoothGattCharacteristic heartRateChar;
    private BluetoothGattCharacteristic rockerChar;

    /**
     * Records whether the heart-rate service was found at discovery; onDisconnected resets it to
     * false.
     */
    boolean optionalServiceSupported;
    private BluetoothGattCharacteristic hardwareRevisionChar;
    private BluetoothGattCharacteristic softwareRevisionChar;
    /**
     * Runs revision reads one at a time: a task ends only when onTaskDone is called.
     * onDisconnected and onAlarmTriggered quit and null it, and readDeviceInfo recreates it.
     */
    TaskQueueThread commandQueue = new TaskQueueThread();
    private static volatile HelmetBleManager instance;
    CharacteristicParser helmetDataParser;//头盔数据解析器
    /**
     * Starts at -1, which a two-hex-digit value (0 to 255) can never equal, so the first report is
     * always stored and broadcast; later ones only when changed.
     */
    private int batteryLevel = -1;
    private boolean bondOnlyMode;
    private DfuModeListener connectionListener;
    /**
     * 耳机是否连接
     */
    volatile boolean headsetA2dpConnected;
    /**
     * 头盔断开时耳机仍处于连接状态
     */
    boolean headsetReconnectPending;
    /**
     * 1: 摔倒后需要轮询发送命令, 2: 摔倒后直接发送命令
     */
    int fallDownMode = 2;

    /**
     * Registered only in bond-only mode and removed in disconnect. It keeps headsetA2dpConnected
     * current and reacts to the headset-not-found broadcast.
     */
    private final SafeBroadcastReceiver headsetStateReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "HEADSET_STATUS_NOT_FIND"://经典蓝牙耳机没有扫描到
                        logger.info("未发现蓝牙耳机------------");
                        //主动断开
                        sendHeadsetDisconnectCommand();
                        break;
                    case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                        // A missing state extra gives -1, which matches no case in handleA2dpState
                        // and is ignored.
                        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        handleA2dpState(device, state);
                        break;
                }
            }
        }
    };

    /**
     * Registered only in bond-only mode. handleBondState unregisters it once bonding ends as
     * BONDED or NONE, so only the first outcome is acted on.
     */
    private final SafeBroadcastReceiver bondStateReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    handleBondState(device);
                } else {
                    logMessage("mBondStateChangeReceiver  ===" + action);
                }
            }
        }
    };

    /**
     * 经典蓝牙耳机广播接收
     */
    private final class HeadsetStateReceiver extends BroadcastReceiver {

        /**
         * Used on the normal (not bond-only) path via registerHeadsetReceiver. It follows A2DP
         * changes only for devices whose name contains one of two fixed headset names, logs
         * adapter changes, and treats the custom connected broadcast as the cue to connect the
         * helmet.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                logger.debug("onReceive =action=" + action);
                switch (action) {
                    case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            String deviceName = device.getName();
                            if (TextUtils.isEmpty(deviceName)) {
                                // A nameless device ends onReceive entirely, not just this case.
                                return;
                            }
                            if (deviceName.contains("Helmetphone-RS") || deviceName.contains("Helmet Headset-RS1")) {
                                // A missing extra defaults to 0, the value of
                                // BluetoothHeadset.STATE_DISCONNECTED, so it is handled like a
                                // disconnect.
                                int bluetoothHeadsetState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                                logger.debug("bluetoothHeadsetState  ===" + bluetoothHeadsetState);
                                handleHeadsetConnectionState(bluetoothHeadsetState, device);
                            }
                        }
                        break;
                    }
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                    {
                        // -1 for a missing extra matches no case in handleAdapterState; all cases
                        // there only log.
                        int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        logger.debug("onReceive =status=" + adapterState);
                        handleAdapterState(adapterState);
                        break;
                    }
                    case "HEADSET_STATUS_CONNECTED":
                    {
                        if (headsetDevice != null) {
                            //连接耳机，再去连接头盔
                            connect(headsetDevice);
                        }
                        // Reports the device HeadsetManager holds as its scan device;
                        // connectHeadset sets it from headsetAddress when the address is valid.
                        if (headsetManager != null && callback != null) {
                            callback.onHeadsetConnected( headsetManager.getScanDevice());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 注册蓝牙绑定状态广播接收器
     * @param context 上下文
     */
    private void registerBondStateReceiver(final Context context) {
        // A null context skips registration without any log.
        if (context != null) {
            final IntentFilter bondFilter = new IntentFilter();
            bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            bondStateReceiver.registerBroadcastReceiver(context, bondFilter);
            logger.debug("registerBondStateChangeReceiver");
        }
    }

    /**
     * 注册耳机蓝牙广播接收器
     */
    private void registerHeadsetReceiver() {
        // The field guard keeps repeated connectDevice calls to one registration;
        // unregisterHeadsetReceiver nulls it so it can be registered again.
        if (headsetReceiver == null) {
            final Context context = getContext();
            if (context != null) {
                logger.debug("registerHeadsetBroadcastReceiver");
                headsetReceiver = new HeadsetStateReceiver();
                final IntentFilter headsetFilter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
                headsetFilter.addAction("HEADSET_STATUS_CONNECTED");
                headsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.registerReceiver(headsetReceiver, headsetFilter);
            }
        }
    }

    private void registerHeadsetStateReceiver(final Context context) {
        // Unlike registerHeadsetReceiver, this does not add the custom connected action, so on the
        // bond-only path the helmet connect comes from connectDevice itself.
        final IntentFilter headsetFilter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        headsetFilter.addAction("HEADSET_STATUS_NOT_FIND");
        headsetStateReceiver.registerBroadcastReceiver(context, headsetFilter);
    }

    @Override
    public void onDeviceFound(final String message) {
        logger.debug("parseJetInfo========" + message);
        // Only messages VirtualDeviceParser recognises as response type A2A00C are handled; empty
        // or other messages are only logged.
        if (!TextUtils.isEmpty(message) && VirtualDeviceParser.isResponseType("A2A00C", message)) {
            //解析设备信息
            String  [] spInfo = message.split("A2A00C");
            // The pieces after splitting on the marker go to parseDevice, and the result becomes
            // the primary device in DeviceStateStore.
            final VirtualDevice device = VirtualDeviceParser.parseDevice(spInfo,2);
            DeviceStateStore.getInstance().setPrimaryDevice(device);
            //已有连接时先清除当前连接
            String ble = BleManager.getInstance().getDeviceInfo(2);
            // A non-empty entry from BleManager means another connection is present, so a
            // disconnect event is broadcast before the find event.
            if (!TextUtils.isEmpty(ble)){
                logger.debug("清除当前连接的闪控====");
                broadcastIntent(new Intent("com.zaltarix.ble.data.EVENT_DISCONNECT_ROCK_BLE"));
            }
            logger.debug("parseJetInfo ===" + device);
            // With no mControlHandler, the find broadcast and battery query are dropped, not run
            // at once.
            if (mControlHandler!=null)
               mControlHandler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       broadcastIntent(new Intent("com.zaltarix.ble.data.EVENT_ROCK_FIND_SPP"));
                       // Runs 600 ms after the find broadcast and returns early if the helmet is
                       // no longer connected.
                       requestBatteryStatus();
                   }
               },600);
        }else{
            logger.debug("没有连接闪控=============");
        }
    }

    @Override
    public void onScanStarted() {
        logger.debug("onCameraDown========");
        // Broadcast with no extras, like the other parser-event forwards below.
        broadcastIntent(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CAMERA_DOWN"));
    }

    @Override
    public void onScanStopped() {
        logger.debug("helmetReceivedCad========");
    }

    @Override
    public void onSyncStarted() {
        logger.debug("helmetReceivedNewName========");
    }

    @Override
    public void onSyncStopped() {
        logger.debug("onTalkDown========");
        broadcastIntent(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CALL_DOWN"));
    }

    /**
     * 把设备电量广播给app
     */
    private void broadcastBatteryLevel(int batteryValue, int type) {
        String intentAction = null;
        switch (type) {
            case 1:
                intentAction = "com.zaltarix.ble.battery.EVENT_BLE_HELMET_BATTERY_INFO";
                break;
            case 2:
                intentAction = "com.zaltarix.ble.battery.EVENT_BLE_CONN_CADENCE_CONNECTED";
                break;
            case 3:
                intentAction = "com.zaltarix.ble.battery.EVENT_BLE_HEART_RATE_BATTERY_INFO";
                break;
            case 4:
                intentAction = "com.zaltarix.ble.battery.EVENT_BLE_CADENCE_BATTERY_INFO";
                break;
            default:
                break;
        }
        if (intentAction != null) {
            final Intent intent = new Intent(intentAction);
            intent.putExtra("DEVICE_BATTERY_VALUE_KEY", batteryValue);
            broadcastIntent(intent);
        }
    }

    /**
     * Every broadcast here goes through this method; with no context the event is dropped.
     */
    private void broadcastIntent(Intent intent) {
        final Context context = getContext();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Writes one fixed frame through sendCommand. It is used when no headset is found, when a bond
     * ends as NONE, and when a bonded headset is still unconnected 500 ms into connectHeadset.
     */
    final void sendHeadsetDisconnectCommand() {
        logger.debug("sendDisconnectedHeadsetCommand");
        sendCommand("88AA1E0201015D02");
    }
    /**
     * Called from onOtherCharacteristicRead with the revision text prefixed by V; for example,
     * stored text 1.2 is broadcast as V1.2.
     */
    final void broadcastHardwareVersion(final String version) {
        Intent intent1 = new Intent("HELMET_DEVICE_HARDWARE_VERSION");
        intent1.putExtra("HELMET_DEVICE_HARDWARE_VERSION_DATA", version);
        broadcastIntent(intent1);
    }
    final void broadcastSoftwareVersion(final String version) {
        Intent intent2 = new Intent("HELMET_DEVICE_SOFTWARE_VERSION");
        intent2.putExtra("HELMET_DEVICE_SOFTWARE_VERSION_DATA", version);
        broadcastIntent(intent2);
    }

    /**
     * Sends the query from CommandBuilder.getCommandQuery(false) on commandChar.
     */
    private void requestBatteryStatus() {
        if (!isConnected()) {
            return;
        }
        String statusQuery = CommandBuilder.getCommandQuery(false);
        sendCommand(new String[]{statusQuery}, commandChar);
    }

    /**
     * Bit 0 of the Heart Rate Measurement flags byte selects a 16-bit value. Flags 0x01 gives
     * true; 0x16 has bit 0 clear and gives false, so a UINT8 is read.
     */
    final boolean isUint16Flag(byte flag) {
        return (flag & 1) != 0;
    }
    /**
     * 读取设备信息服务的特征值
     */
    final void readDeviceInfo(BluetoothGatt bluetoothGatt){
        // bluetoothGatt must be non-null. Without the service, nothing is queued and no version
        // broadcast follows.
        BluetoothGattService service = bluetoothGatt.getService(deviceInfoServiceUuid);
        if (service != null) {
            hardwareRevisionChar = service.getCharacteristic(hardwareRevisionUuid);
            softwareRevisionChar = service.getCharacteristic(softwareRevisionUuid);
            // Recreated because disconnect and alarm handling quit and null the queue; without
            // this a later refresh would queue nothing.
            if (commandQueue == null) {
                commandQueue = new TaskQueueThread();
            }
            // Each read is queued separately, and the queue starts the second only after the first
            // calls onTaskDone, since only one GATT read may be outstanding.
            enqueueCharacteristicRead(bluetoothGatt, softwareRevisionChar);
            enqueueCharacteristicRead(bluetoothGatt, hardwareRevisionChar);
        }
    }
    /**
     * 把读取特征值的操作加入任务队列
     * @param bluetoothGatt
     * @param characteristic
     */
    private void enqueueCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic) {
        // Read into a local so a concurrent quit-and-null of the field cannot happen between the
        // null check and addTask. A null characteristic (revision absent) is skipped.
        final TaskQueueThread queue = commandQueue;
        if (queue == null || characteristic == null) {
            return;
        }
        Log.d(tag, "readCharacteristic addTask:" + characteristic.getUuid().toString());
        // The queued task calls performCharacteristicRead when the queue reaches it. The queue
        // moves on only through onTaskDone, from onOtherCharacteristicRead after a revision result
        // or from the failure branch below.
        queue.addTask(() -> performCharacteristicRead(characteristic, bluetoothGatt));
    }
    /**
     * 读取
     * @param characteristic
     * @param bluetoothGatt
     */
    private void performCharacteristicRead(final BluetoothGattCharacteristic characteristic, final BluetoothGatt bluetoothGatt) {
        Log.d(tag, "readCharacteristic start:" + characteristic.getUuid().toString());
        // False means the read was not started. The read is queued again at the back, and
        // onTaskDone releases the queue so the retry can run. Retries have no count limit; they
        // stop only once the queue has been quit and nulled.
        if (!bluetoothGatt.readCharacteristic(characteristic)) {
            Log.d(tag, "readCharacteristic fail:" + characteristic.getUuid().toString());
            //如果读取失败再次把读取特征值添加到任务队列中
            enqueueCharacteristicRead(bluetoothGatt, characteristic);
            //如果读取失败还要继续任务队列分发任务
            final TaskQueueThread queue = commandQueue;
            if (queue != null) {
                queue.onTaskDone();
            }
        } else {
            Log.d(tag, "readCharacteristic success:" + characteristic.getUuid().toString());
        }
    }

    /**
     * 上键按下松开
     * @param value (2 松开, 其他为按下)
     */
    @Override
    public void onRockerUp(int value) {
        logger.debug("onClickUp========");
        // Value 2 picks the _UP action, any other value _DOWN; for example, 1 broadcasts
        // EVENT_BLE_UP_DOWN. The other four rocker handlers follow the same rule.
        String action = (2 == value) ? "com.zaltarix.ble.rocker.EVENT_BLE_UP_UP" : "com.zaltarix.ble.rocker.EVENT_BLE_UP_DOWN";
        broadcastIntent(new Intent(action));
    }
    /**
     * 下键按下松开
     * @param value (2 松开, 其他为按下)
     */
    @Override
    public void onRockerDown(int value) {
        logger.debug("onClickDown========");
        String action = (2 == value) ? "com.zaltarix.ble.rocker.EVENT_BLE_DOWN_UP" : "com.zaltarix.ble.rocker.EVENT_BLE_DOWN_DOWN";
        broadcastIntent(new Intent(action));
    }
    /**
     * 左键按下松开
     * @param value (2 松开, 其他为按下)
     */
    @Override
    public void onRockerLeft(int value) {
        logger.debug("onClickLeft========");
        String action = (value == 2) ? "com.zaltarix.ble.rocker.EVENT_BLE_LEFT_UP" : "com.zaltarix.ble.rocker.EVENT_BLE_LEFT_DOWN";
        broadcastIntent(new Intent(action));
    }
    /**
     * 右键按下松开
     * @param value (2 松开, 其他为按下)
     */
    @Override
    public void onRockerRight(int value) {
        logger.debug("onClickRight========");
        String action = (value == 2) ? "com.zaltarix.ble.rocker.EVENT_BLE_RIGHT_UP" : "com.zaltarix.ble.rocker.EVENT_BLE_RIGHT_DOWN";
        broadcastIntent(new Intent(action));
    }
    /**
     * 主页键按下松开
     * @param value (2 松开, 其他为按下)
     */
    @Override
    public void onRockerHome(int value) {
        logger.debug("onClickHome========");
        String action = (value == 2) ? "com.zaltarix.ble.rocker.EVENT_BLE_HOME_UP" : "com.zaltarix.ble.rocker.EVENT_BLE_HOME_DOWN";
        broadcastIntent(new Intent(action));
    }

    @Override
    public void onFirmwareVersion(String message) {
        // Only logged; no state changes and no broadcast, as with the other log-only callbacks
        // here.
        logger.debug("receivedCadenceValue========"+message);
    }

    @Override
    public void onHardwareVersion(String message) {
        logger.debug("parseCadenceInfo========"+message);
    }

    /**
     * 解析上报的电量
     * @param message
     */
    @Override
    public void onDeviceNameChanged(String message) {
        logger.debug("parseJetBattery========"+message);
        // The level is the last two hex characters read in base 16; a message ending in 5A gives
        // 90. A message under two characters makes substring throw, and a non-hex tail makes
        // parseInt throw NumberFormatException.
        int position = message.length() - 2;
        int length = message.length();
        String substring = message.substring(position, length);
        int batteryValue = Integer.parseInt(substring,16);
        logger.debug("解析上报的闪控电量"+batteryValue);
        // Only a change is stored in DeviceStateStore and broadcast; repeated equal reports are
        // silent.
        if (batteryLevel!= batteryValue){
            batteryLevel = batteryValue;
            DeviceStateStore.getInstance().setPrimaryLevel(batteryValue);
            broadcastBatteryLevel(batteryValue,2);
        }
    }

    @Override
    public void onReset() {
        logger.debug("helmetReceivedJet========");
    }

    @Override
    public void onFallDownDetected() {
        logger.debug("onTalkUp========");
        broadcastIntent(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CALL_UP"));
    }

    @Override
    public void onPaired() {
        logger.debug("onCameraUp========");
        broadcastIntent(new Intent("com.zaltarix.ble.rocker.EVENT_BLE_CAMERA_UP"));
    }

    @Override
    public void onUnpaired() {
        logger.debug("interaction========");
    }

    @Override
    public void onSerialNumber(String message) {
        logger.debug("parseHelmetBattery========"+message);
    }

    @Override
    public void onPinCode(String message) {
        logger.debug("receivedHrValue========"+message);
    }

    @Override
    public void onTalkMessage(String message) {
        logger.debug("parseCadenceBattery========"+message);
    }

    @Override
    public void onAddressChanged(String message) {
        logger.debug("cancelSos========"+message);
    }

    @Override
    public void onTimeoutOccurred() {
        logger.debug("saveComplete========");
    }

    @Override
    public void onErrorMessage(String message) {
        logger.debug("triggerSos========"+message);
    }

    /**
     * 根据当前gatt的Characteristic读取设备信息
     */
    public void refreshDeviceInfo() {
        logMessage("外部调用getDeviceInfoByCharacteristic--------------");
        // Re-reads both revisions on the current gatt, which must be non-null because
        // readDeviceInfo calls getService on it directly.
        readDeviceInfo(mBluetoothGatt);
    }

    @Override
    protected GattCallback createGattCallback() {
        // Returns the same instance on every call, so the fields it sets are shared across
        // connections.
        return gattCallback;
    }
    /**
     * The helmet-specific GATT hooks; the characteristic fields set here stay valid until its
     * onDisconnected clears them.
     */
    private final GattCallback gattCallback = new GattCallback() {
        @Override
        protected boolean hasRequiredService(BluetoothGatt bluetoothGatt) {
            logMessage("isRequiredServiceSupported--------------");
            // Both the command and notify characteristics of this service must exist. A missing
            // service leaves both fields as they were.
            BluetoothGattService service = bluetoothGatt.getService(rockerServiceUuid);
            if (service != null) {
                notifyChar = service.getCharacteristic(notifyCharUuid);
                commandChar = service.getCharacteristic(commandCharUuid);
            }
            if (commandChar != null && notifyChar != null) {
                return true;
            }
            return false;
        }

        @Override
        protected boolean hasOptionalService(BluetoothGatt bluetoothGatt) {
            logMessage("isOptionalServiceSupported--------------");
            //心率服务
            BluetoothGattService heartRateService = bluetoothGatt.getService(heartRateServiceUuid);
            if (heartRateService != null) {
                heartRateChar = heartRateService.getCharacteristic(heartRateMeasurementUuid);
                callback.onHeartRateSupported(true);//上报支持心率
                optionalServiceSupported = true;
            } else {
                callback.onHeartRateSupported(false);//上报不支持心率
                optionalServiceSupported = false;
            }
            //Model服务
            BluetoothGattService modelService = bluetoothGatt.getService(modelServiceUuid);
            if (modelService != null) {
                //Model的特征值
                modelNumberChar = modelService.getCharacteristic(modelNumberUuid);
            }
            //设备信息（硬件版本和固件版本）
            readDeviceInfo(bluetoothGatt);
            // True only when both the heart-rate measurement and model number characteristics are
            // set; a missing model service leaves modelNumberChar unchanged.
            return !(heartRateChar == null || modelNumberChar == null);
        }

        @Override
        protected Queue<GattCharacteristicRequest> createOperationQueue(BluetoothGatt bluetoothGatt) {
            //配置特征
            logMessage("initGatt--------------");
            // push adds at the head of the LinkedList, so the order is reversed: model read first,
            // then the heart-rate enable, then the notify enable last.
            final LinkedList<GattCharacteristicRequest> requests = new LinkedList<>();
            requests.push(GattCharacteristicRequest.newEnableNotificationRequest(notifyChar));
            if (heartRateChar != null) {
                requests.push(GattCharacteristicRequest.newEnableNotificationRequest(heartRateChar));
            }
            if (modelNumberChar != null) {
                requests.push(GattCharacteristicRequest.newReadRequest(modelNumberChar));
            }
            return requests;
        }

        @Override
        protected void onDeviceReady() {
            // 500 ms after ready, a fixed frame is written; after 2000 ms the headset connection
            // starts unless A2DP already reports connected. Without mControlHandler neither runs.
            super.onDeviceReady();
            if (mControlHandler!=null){
                mControlHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("onDeviceReady =="+headsetA2dpConnected);
                        if (!headsetA2dpConnected){
                            connectHeadset();
                        }
                    }
                },2000);
                mControlHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCommand("88AA04000102");
                    }
                },500);
            }
        }

        /**
         * 读取设备字符串信息：model,硬件版本，固件版本
         * @param bluetoothGatt
         * @param characteristic
         */
        @Override
        protected void onOtherCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            logMessage("onCharacteristicRead--------------");
            // The raw bytes are compared as hex against two fixed strings. The first selects mode
            // 1 (polling after a fall); the second and any other model select mode 2.
            if (modelNumberUuid.equals(characteristic.getUuid())) {
                String str = HexUtils.bytesToHex(characteristic.getValue());
                logMessage("onCharacteristicRead  model =="+str);
                if ("426C696E6748656C6D6574".equals(str)) {
                    fallDownMode = 1;
                } else if ("426C696E6748656C6D65742042483630".equals(str)) {
                    fallDownMode = 2;
                } else {
                    fallDownMode = 2;
                }
            }
            // Only revision reads call onTaskDone. The model read comes from the operation queue,
            // not commandQueue, so it must not advance commandQueue.
            if (hardwareRevisionUuid.equals(characteristic.getUuid())){//硬件版本
                logVerbose("onCharacteristicRead HARDWARE_REVISION_CHARACTERISTIC==" + HexUtils.bytesToHex(characteristic.getValue()));
                logVerbose("onCharacteristicRead HARDWARE_REVISION_CHARACTERISTIC==" + new String(characteristic.getValue()));
                // Bytes are decoded with the platform default charset and prefixed with V before
                // broadcasting.
                String vision = "V" + new String(characteristic.getValue());
                broadcastHardwareVersion(vision);
                //onTaskDone标志当前任务读完了，才能进行下一个任务
                if (commandQueue != null) {
                    commandQueue.onTaskDone();
                }
            }else if (softwareRevisionUuid.equals(characteristic.getUuid())){//固件版本
                logVerbose("onCharacteristicRead SOFTWARE_REVISION_CHARACTERISTIC==" + HexUtils.bytesToHex(characteristic.getValue()));
                logVerbose("onCharacteristicRead SOFTWARE_REVISION_CHARACTERISTIC==" + new String(characteristic.getValue()));
                String version = "V" + new String(characteristic.getValue());
                broadcastSoftwareVersion(version);
                //onTaskDone标志当前任务读完了，才能进行下一个任务
                if (commandQueue != null) {
                    commandQueue.onTaskDone();
                }
            }
        }

        @Override
        protected void onNotificationValue(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            logger.debug("onCharacteristicNotified--------------=="+fallDownMode);
            // notifyChar must still be set from discovery; it is compared first, so the heart-rate
            // and command branches apply only to other characteristics.
            if (notifyChar.getUuid().equals(characteristic.getUuid())) {//摇杆
                String value = HexUtils.bytesToHex(characteristic.getValue());
                //收到上报信息
                logger.debug("onCharacteristicNotified--------------value=="+value);
                //不足六位直接交给解析器
                if (6 <= value.length()) {
                    logger.debug("fall down value ==="+value);
                    // The first six hex characters form a 3-byte header, compared
                    // case-insensitively. A cancel header is handled in both modes, before
                    // fallDownMode is consulted.
                    if ("88AAB3".equalsIgnoreCase(value.substring(0, 6))) {
                        logger.debug("onFallDownCancelEvent=====");
                        callback.onFallDownCancelled();
                    } else if ("88AA21".equalsIgnoreCase(value.substring(0, 6))) {
                        // Byte 3 (characters 6 to 8) is read as a length and bytes 5 to 8
                        // (characters 10 to 18) as a channel, both only logged; the full hex goes
                        // to onTalkInfo. A frame under 9 bytes makes substring throw.
                        int dataLens = Integer.parseInt(value.substring(6, 8), 16);
                        logger.debug("onCharacteristicNotified ==dataLens="+dataLens);
                        logger.debug("onCharacteristicNotified ==value="+value+": len="+value.length());
                        String channelValue = value.substring(10, 18);
                        logger.debug("onCharacteristicNotified ==channelValue="+channelValue);
                        if (callback !=null)
                        callback.onTalkInfo(value);
                    }else {
                        // In mode 1 only header 88AAB0 counts as a fall; in mode 2 only 88AAB2.
                        // The other mode's header goes to the parser like any other frame.
                        if (fallDownMode == 1) {//摔倒后需要轮询发送命令
                            if ("88AAB0".equalsIgnoreCase(value.substring(0, 6))) {
                                logger.debug("fall down mode 1-------");
                                callback.onFallDown();
                                // SystemClock.sleep ignores interrupts, so cancel(true) alone
                                // would not stop the old loop; clearing running ends it at its
                                // next top-of-loop check.
                                stopFallDownPoll();
                                if (fallDownPollTask != null){
                                    fallDownPollTask.cancel(true);
                                    fallDownPollTask = null;
                                }
                                fallDownPoller = new HelmetFallDownPoller();
                                fallDownPollTask = writeExecutor.submit(fallDownPoller);
                            }else {//直接传递自定义数据格式
                                handleNotifiedData(characteristic, value);
                            }
                        } else if (fallDownMode == 2) {//直接发送摔倒命令
                            if ("88AAB2".equalsIgnoreCase(value.substring(0, 6))) {
                                logMessage("fall down mode 2-------");
                                callback.onFallDown();
                                // Mode 2 writes this single fixed frame once instead of starting a
                                // poller.
                                String[] commands = {"55AA10020101FF02"};
                                sendCommand(commands, commandChar);
                            }else {//直接传递自定义数据格式
                                handleNotifiedData(characteristic, value);
                            }
                        }
                    }
                } else {//直接传递自定义数据格式
                    handleNotifiedData(characteristic, value);
                }
            } else if (heartRateMeasurementUuid.equals(characteristic.getUuid())) {//心率
                int heartRate;
                // Byte 0 holds flags and the value starts at byte 1. Bytes 00 48 give 72 bpm;
                // bytes 01 48 00 give 72 read as little-endian UINT16.
                if (isUint16Flag(characteristic.getValue()[0])) {
                    heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                } else {
                    heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                }
                callback.onHeartRate(heartRate);
            }else if (commandChar != null && commandChar.getUuid().equals(characteristic.getUuid())) {
                String result = BleDataFormatter.characteristicToHex(characteristic);
                if (!TextUtils.isEmpty(result) && result.length()>3){
                    //解析返回
                    String endHex = result.substring(result.length()-2,result.length());
                    if ("88".equals(endHex)){
                        if (callback!=null) callback.onNotificationState(true);
                    }else {
                        if (callback!=null) callback.onNotificationState(false);
                    }
                }
            }
        }

        @Override
        protected void onBatteryLevel(int batteryLevel) {
            // Sets isSessionActive on a battery report; the level passed in is not stored here.
            if (!isSessionActive) {
                isSessionActive = true;
            }
        }

        @Override
        protected void onDisconnected() {
            // Quitting the queue stops pending revision reads and their retries; readDeviceInfo
            // builds a new queue on the next connection.
            if (commandQueue != null) {
                commandQueue.quit();
                commandQueue = null;
            }
            notifyChar = null;//摇杆特征值
            commandChar = null;//摇杆特征值
            modelNumberChar = null;
            heartRateChar = null;
            rockerChar = null;
            optionalServiceSupported = false;
            helmetDataParser = null;
            stopFallDownPoll();
            // Back to mode 2 until the next connection reads the model number.
            fallDownMode = 2;
            // After a user disconnect, the A2DP flag is reset and HeadsetManager.disconnect is
            // called with true through setHeadsetEnabled.
            if (isUserDisconnected) {
                headsetA2dpConnected = false;
                setHeadsetEnabled(true);
            }
            if (isForceDisconnected && callback != null) {
                callback.onForceDisconnected();
            }
        }

        @Override
        protected void onAlarmTriggered() {
            if (commandQueue != null) {
                commandQueue.quit();
                commandQueue = null;
            }
            // With the headset still on A2DP, reporting the helmet loss is deferred:
            // headsetReconnectPending makes handleA2dpState call onHelmetLost when the headset
            // later disconnects.
            if (!headsetA2dpConnected) {
                headsetReconnectPending = false;
                if (callback != null && !isUserDisconnected) {
                    callback.onHelmetLost();
                }
            }else {
                headsetReconnectPending = true;
                logger.debug("isHeadsetConnected true----");
            }
        }
    };

    /**
     * Three paths. A valid, bonded address ensures the A2DP proxy, then at 500 ms sends the
     * headset disconnect frame if no connection is seen, and at 900 ms calls connectScanDevice if
     * still unconnected. A valid but unbonded address calls HeadsetManager.connect at once. No
     * valid address scans and calls connect after 5000 ms.
     */
    final void connectHeadset() {
        logger.info("connectHeadset---");
        if (headsetManager == null) {
            headsetManager = HeadsetManager.getInstance();
        }
        // init runs on every call, before the address is examined.
        headsetManager.init(getContext());
        //判断当前地址合法
        if (!TextUtils.isEmpty(headsetAddress) && BluetoothAdapter.checkBluetoothAddress(headsetAddress)) {
            //根据设备的Mac地址，获取到远端、可以连接的蓝牙设备
            BluetoothDevice deviceByName = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headsetAddress);
            // Stored so the delayed connectScanDevice and the later onHeadsetConnected report
            // refer to this device.
            headsetManager.setScanDevice(deviceByName);
            //已绑定则去连接，否则交给connect处理
            if (BluetoothDevice.BOND_BONDED == deviceByName.getBondState()){
                //尝试连接耳机代理服务
                headsetManager.ensureA2dpProxy();
                if (mControlHandler!=null) {
                    mControlHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //已绑定但耳机没有连接上，发送断开耳机命令
                            if (!headsetManager.isA2dpConnected() && !headsetA2dpConnected){
                                logger.debug("当前已绑定，没有连接上");
                                sendHeadsetDisconnectCommand();
                            }
                        }
                    },500);
                    mControlHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked at run time because A2DP may have connected during the 900
                            // ms wait.
                            if (!headsetA2dpConnected)  headsetManager.connectScanDevice();
                        }
                    },900);
                }
            }else {
                headsetManager.connect();
            }
        } else {//没有可用地址，先扫描再连接
            headsetManager.startScan();
            if (mControlHandler!=null) {
                mControlHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        headsetManager.connect();
                    }
                },5000);
            }
        }
        //清空地址
        headsetAddress = null;
    }

    final void setHeadsetEnabled(boolean enable) {
        // A no-op until headsetManager is set, which in this class happens in connectHeadset.
        HeadsetManager manager = headsetManager;
        if (manager != null) {
            manager.disconnect(enable);
        }
    }

    public void setHeadsetAddress(String address) {
        headsetAddress = address;
        logger.debug("setHeadsetAddress ==" + address);
    }

    /**
     * 外部注册的监听
     * @param listener
     */
    public void setConnectionListener(DfuModeListener listener) {
        connectionListener = listener;
    }

    public void stopFallDownPoll() {
        // Only clears the flag. The poller sees it at the top of its next step, so up to one more
        // full step of sends (6.5 s of sleeps) can still go out.
        HelmetFallDownPoller poller = fallDownPoller;
        if (poller != null) {
            poller.running = false;
            fallDownPoller = null;
        }
    }

    public int getHeadsetModel() {
        // 1 or 2 per the model read; 2 before any model has been read and after a disconnect.
        return fallDownMode;
    }

    private void handleAdapterState(int status) {
        switch (status) {
            case BluetoothAdapter.STATE_OFF:
                logger.debug("BluetoothAdapter is off.");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                logger.debug("BluetoothAdapter is turning off.");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                logger.debug("BluetoothAdapter is turning on.");
                break;
            default:
                break;
        }
    }

    /**
     * DISCONNECTING and DISCONNECTED both disconnect the helmet GATT and null the reference, so a
     * second event finds null and does nothing. CONNECTED connects the helmet to headsetDevice and
     * reports the headset.
     */
    private void handleHeadsetConnectionState(int status, BluetoothDevice device) {
        switch (status) {
            case BluetoothHeadset.STATE_DISCONNECTING:
                logger.debug("BluetoothHeadset.STATE_DISCONNECTING  ===");
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
                break;
            case BluetoothHeadset.STATE_DISCONNECTED:
                logger.debug("BluetoothHeadset.STATE_DISCONNECTED  ===");
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
                break;
            case BluetoothHeadset.STATE_CONNECTED:
                logger.debug("BluetoothHeadset.STATE_CONNECTED  ===");
                //连接头盔
                if (headsetDevice != null) {
                    connect(headsetDevice);
                }
                if (callback != null) {
                    callback.onHeadsetConnected(device);
                }
                break;
        }
    }

    /**
     * No check on which device changed bond state, so the first BONDED or NONE event from any
     * device ends the watch. NONE also sends the headset disconnect frame.
     */
    private void handleBondState(BluetoothDevice device) {
        if (device != null) {
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDED:
                    logger.debug("BOND_BONDED");
                    unregisterBondStateReceiver(getContext());
                    break;
                case BluetoothDevice.BOND_BONDING:
                    logger.debug("BOND_BONDING");
                    break;
                case BluetoothDevice.BOND_NONE:
                    logger.debug("BOND_NONE");
                    //主动断开
                    sendHeadsetDisconnectCommand();
                    unregisterBondStateReceiver(getContext());
                    break;
            }
        }else {
            logMessage("device  === null");
        }
    }

    private void unregisterBondStateReceiver(Context context) {
        logger.debug("unregisterBondStateChangeReceiver");
        bondStateReceiver.unregisterBroadcastReceiver(context);
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            final Context context = getContext();
            if (context != null) {
                logger.debug("unregisterHeadsetBroadcastReceiver");
                context.unregisterReceiver(headsetReceiver);
                headsetReceiver = null;
            }
        }
    }

    private void unregisterHeadsetStateReceiver(Context context) {
        headsetStateReceiver.unregisterBroadcastReceiver(context);
    }

    @Override
    public boolean disconnect() {
        // Cleared first, so a headset-connected event arriving during teardown no longer calls
        // connect; then both headset receivers are removed and the base class disconnects.
        headsetDevice = null;
        unregisterHeadsetStateReceiver(getContext());
        unregisterHeadsetReceiver();
        return super.disconnect();
    }

    final void handleNotifiedData(final BluetoothGattCharacteristic characteristic, final String value) {
        logger.debug("onCharacteristicNotified =="+value);
        // Created on first use and reused until onDisconnected nulls it. It receives both the raw
        // bytes and their hex form.
        if (helmetDataParser == null) {
            helmetDataParser = new CharacteristicParser(this);
        }
        helmetDataParser.onCommand(characteristic.getValue(), value);
    }

    public void sendCommands(String[] commands) {
        sendCommand(commands, commandChar);
    }

    /**
     * Double-checked locking on the volatile field. Only the context from the first call is used;
     * later contexts are ignored.
     */
    public static HelmetBleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HelmetBleManager.class) {
                if (instance == null) {
                    instance = new HelmetBleManager(context);
                }
            }
        }
        return instance;
    }

    private HelmetBleManager(Context context) {
        super(context);
    }

    /**
     * When false, the helmet connect waits for a headset-connected event after connectHeadset.
     * When true, state and bond receivers are registered and the helmet is connected at once.
     */
    public void connectDevice(BluetoothDevice device, boolean bondOnlyMode) {
        this.bondOnlyMode = bondOnlyMode;
        initHandlers();
        headsetDevice = device;
        if(!this.bondOnlyMode){
            registerHeadsetReceiver();
            connectHeadset();
        } else {
            registerHeadsetStateReceiver(getContext());
            registerBondStateReceiver(getContext());
            connect(headsetDevice);
        }
    }

    /**
     * 摔倒后循环发送命令，直到停止、断开或达到次数上限
     */
    final class HelmetFallDownPoller implements Runnable {
        /**
         * Counts completed steps. 100 steps of 6.5 s of sleeps cap polling at about 650 s, roughly
         * 11 minutes.
         */
        int step = 0;
        /**
         * volatile because stopFallDownPoll clears it from another thread while run sleeps on the
         * writeExecutor thread.
         */
        volatile boolean running = true;

        /**
         * Each step checks the connection before each of its three writes and once after the last
         * sleep. A lost connection clears running and ends the loop; a cleared running returns at
         * the next step.
         */
        @Override
        public void run() {
            while (step < 100) {
                if (running) {
                    if (isConnected()) {
                        sendCommand(pollCommands, commandChar);
                        SystemClock.sleep(1500);
                    } else {
                        running = false;
                        // Setting step to 100 with break ends the loop, and running false tells
                        // callers the poller is done.
                        step = 100;
                        break;
                    }
                    if (isConnected()) {
                        sendCommand(alertCommands, commandChar);
                        SystemClock.sleep(3000);
                    } else {
                        running = false;
                        step = 100;
                        break;
                    }
                    if (isConnected()) {
                        sendCommand(pollCommands, commandChar);
                        SystemClock.sleep(2000);
                    } else {
                        running = false;
                        step = 100;
                        break;
                    }
                    if (!isConnected()) {
                        running = false;
                        step = 100;
                        break;
                    }
                } else {
                    return;
                }
                step++;
            }
        }

    }

    private void handleA2dpState(BluetoothDevice device, int state) {

        // DISCONNECTING falls through to DISCONNECTED on purpose. Names are matched exactly here,
        // while HeadsetStateReceiver matches by substring.
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                logger.debug("onA2dpStateChange STATE_CONNECTED");
                if (device != null) {
                    //兼容两种耳机的设备名字
                    String deviceName = device.getName();
                    if ("Helmetphone-RS".equals(deviceName) || "Helmet Headset-RS1".equals(deviceName)) {
                        headsetA2dpConnected = true;
                    }
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                logger.debug("onA2dpStateChange STATE_DISCONNECTING");
                //断开中按已断开处理
            case BluetoothProfile.STATE_DISCONNECTED:
                logger.debug("onA2dpStateChange STATE_DISCONNECTED");
                if (device != null) {
                    //兼容两种耳机的设备名字
                    String deviceName = device.getName();
                    if ("Helmetphone-RS".equals(deviceName) || "Helmet Headset-RS1".equals(deviceName)) {
                        headsetA2dpConnected = false;
                        //主动断开, 需要走出连接监听
                        if (isUserDisconnected) {
                            isUserDisconnected = false;
                        } else if (headsetReconnectPending) {
                            headsetReconnectPending = false;
                            if (callback != null) {
                                callback.onHelmetLost();
                            }
                        }
                    }
                } else {
                    // A null device still clears the flag but skips the loss handling.
                    headsetA2dpConnected = false;
                }
                break;
            case BluetoothProfile.STATE_CONNECTING:
                logger.debug("onA2dpStateChange STATE_CONNECTING");
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isAutoConnect() {
        // Always true for this manager.
        return true;
    }

    public void sendCommand(String message) {
        sendCommand(new String[] { message }, commandChar);
    }

    public void sendHexCommand(String message) {
        // Frames the message with HexUtils, then replaces only the first 55AA with 88AA; for
        // example, 55AA0102 becomes 88AA0102. A null frame sends nothing.
        final String command = HexUtils.buildFramedHex(message);
        if (command != null) {
            final String buildCommand = command.replaceFirst("55AA", "88AA");
            String[] commands = {buildCommand};
            sendCommand(commands, commandChar);
        }
    }

    public void sendFormattedCommand(String message, int repeat) {
        // The builder's result is sent as a single command on commandChar; repeat is passed
        // through unchanged.
        String command = HexUtils.buildCommandHex(message, repeat);
        String[] commands = {command};
        sendCommand(commands, commandChar);
    }

    /**
     * Once found, the characteristic is kept until onDisconnected resets it. It needs a live
     * gatt the first time.
     */
    public boolean ensureRockerCharacteristic() {
        if (rockerChar != null) {
            return true;
        }
        // A failed lookup caches nothing, so a later call retries once the gatt is connected.
        if (mBluetoothGatt == null || !isConnected()) {
            return false;
        }
        final BluetoothGattService service = mBluetoothGatt.getService(helmetServiceUuid);
        if (service == null) {
            return false;
        }
        rockerChar = service.getCharacteristic(helmetCharUuid);
        return rockerChar != null;
    }
    public boolean enableNotifications() {
        boolean result = false;
        // Returns false and schedules nothing until ensureRockerCharacteristic has set rockerChar.
        // On success, a fixed two-byte write follows 1500 ms later.
        if (rockerChar != null) {
            result = enableNotification(rockerChar);
            logger.verbose("enableNotifications result=" + result);
            if (result && mControlHandler != null) {
                mControlHandler.postDelayed(() -> sendRockerNotifyEnable(), 1500);
            }
        }
        return result;
    }
    private void sendRockerNotifyEnable() {
        if (!isConnected()) {
            return;
        }
        // Set before the write so any following disconnect counts as user-initiated:
        // onAlarmTriggered reports no loss, and onDisconnected resets the headset state.
        isUserDisconnected = true;
        rockerChar.setValue(new byte[]{0x01,0x04});
        rockerChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        writeCharacteristic(rockerChar);
        // The listener hears onStartDfuMode right after the write is issued, without waiting for
        // its result.
        if (connectionListener != null) {
            connectionListener.onStartDfuMode();
        }
    }

}
