/*
 * Manages one Android GATT client connection: it opens the link, runs service discovery, works
 * through a subclass-built queue of characteristic reads, writes and notification enables, and
 * forwards connection, battery and error events to a BleCallback. connect() asks the subclass for
 * a GattCallback and hands it to connectGatt. That callback then moves through
 * onConnectionStateChange, onServicesDiscovered, a battery read or notify, and
 * processNextOperation until the queue is empty and onDeviceReady fires. The outer and inner
 * classes share isConnected, mConnectionState, the flags that choose between reconnecting and
 * closing, and mBluetoothGatt, which is guarded by lock in connect, disconnectGatt and close. A
 * main-looper handler enforces a 35 s connect timeout and runs the delayed service discovery.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.zaltarix.broadcast.SafeBroadcastReceiver;

import app.ble3.BleDataFormatter;
import app.ble3.GattStatusText;
import app.ble3.HexUtils;
import app.ble3.TaggedLogger;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description :
 * 包括蓝牙连接，读写设备等行为
 */

public abstract class BleManager2<T extends BleCallback> {

    /**
     * These are the values getConnectionState() returns. The state moves to STATE_CONNECTING in
     * connect(), to STATE_CONNECTED on a successful link, and to STATE_DISCONNECTED or
     * STATE_LINK_LOST on timeout, user disconnect, adapter off or link drop.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * 连接建立后又断开
     */
    private static final int STATE_LINK_LOST = 3;

    /**
     * service UUID
     */
    private static final UUID batteryServiceUuid = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    /**
     * characteristic UUID
     */
    private static final UUID batteryLevelUuid = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor. Writing ENABLE_NOTIFICATION_VALUE to it is
     * what makes the peripheral actually send notifications, in both setBatteryNotification and
     * enableNotification.
     */
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * logger is built from this initial value during field initialization, before the constructor
     * replaces tag with the subclass's simple name.
     */
    protected String tag = "BleManager";

    /**
     * Current GATT client. It is null before the first connect and after close(), and connect,
     * disconnectGatt and close read and replace it while holding lock.
     */
    protected BluetoothGatt mBluetoothGatt;
    private Context mContext;
    /**
     * Started by initHandlers and quit by releaseHandlers. mControlHandler is bound to the main
     * looper, not to this thread.
     */
    private HandlerThread mHandlerThread;
    /**
     * Set true only in onConnectionStateChange on GATT_SUCCESS with STATE_CONNECTED. connect()
     * does nothing while it is true, and disconnectGatt uses it to choose between an asynchronous
     * disconnect() and an immediate close().
     */
    private boolean isConnected;

    /**
     * Main-thread handler carrying message 100, the connect timeout that closes the client, and
     * the delayed discoverServices runnable. It is null until initHandlers runs and again after
     * releaseHandlers.
     */
    public Handler mControlHandler;
    public TaggedLogger logger = new TaggedLogger(tag);
    public T callback;
    private int mConnectionState = STATE_DISCONNECTED;

    private final Object lock = new Object();
    /**
     * isForceDisconnected is set when a notification carries F4, and at the next link drop it
     * turns that drop into a user disconnect. isUserDisconnected decides whether a dropped link is
     * closed and reported as onDisconnected, or left open and reported as onAbnormalDisconnect.
     */
    public boolean isForceDisconnected, isUserDisconnected;
    /**
     * True from the first successful battery read until a disconnect request, the adapter turning
     * off, or a notification carrying 00. A link drop while this and isConnected are both set
     * raises onAlarmTriggered unless the status is one of the two excluded codes.
     */
    public boolean isSessionActive;
    /**
     * Static, so all manager instances share one cached thread pool, which the first sendCommand
     * call creates.
     */
    public static ExecutorService writeExecutor;

    /**
     * Set by connect() when isAutoConnect() is true. On the next drop, onConnectionStateChange
     * calls connect() again, and connect() then reuses the existing client with gatt.connect()
     * instead of opening a new one; close() clears the flag.
     */
    private boolean isReconnecting = false;
    //重连标记符号信息

    protected BleManager2(final Context context) {
        // The application context is what the adapter-state receiver registers against and what
        // connectGatt receives.
        this.mContext = context.getApplicationContext();
        this.isUserDisconnected = false;
        tag = getClass().getSimpleName();
    }

    /**
     * Decides isUserDisconnected and isReconnecting in connect(). It is not passed to connectGatt,
     * whose autoConnect argument is always false.
     */
    protected abstract boolean isAutoConnect();

    /**
     * 连接设备
     */
    public void connect(BluetoothDevice device) {
        logger.error("connect----------isConnected ==" + isConnected + "; isHelmetConnecting =");
        // Connect is ignored when the link is already up, when device is null, or when its address
        // fails the adapter's format check.
        if (!isConnected && device != null && BluetoothAdapter.checkBluetoothAddress(device.getAddress())) {
            // The handlers must exist before the timeout message is posted at the end of this
            // method.
            initHandlers();
            logger.error("connect----------" + device.getAddress() + "; ==" + device.getName());

            synchronized (lock) {
                // An existing client means either a pending reconnect, which reuses that same
                // client, or a stale client that is closed before connectGatt creates a new one.
                // The adapter-state receiver is registered only on the path with no previous
                // client.
                if (mBluetoothGatt != null) {
                    if (isReconnecting) {
                        logger.error("重连设备----");
                        isReconnecting = false;
                        mBluetoothGatt.connect();
                        return;
                    } else {
                        try {
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                            logger.error("connect----------close Gatt");
                            try {
                                logger.error(" 等待200ms 关闭Gatt");
                                // This pause is taken while holding lock and leaves time between
                                // closing the old client and creating the new one.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    registerStateReceiver();
                }
            }

            final boolean autoConnect = isAutoConnect();
            // With autoConnect true the user flag stays false, so a later drop is reported as
            // abnormal and triggers a reconnect.
            this.isUserDisconnected = !autoConnect; // if not autoConnect -> direct connection invoked by user (do not try to reconnect)

            mConnectionState = STATE_CONNECTING;
            logger.error("connecting-------------autoConnect ==" + autoConnect + "; isUserDisconnected ==" + isUserDisconnected);
            if (autoConnect) {
                isReconnecting = true;
            }
            // The subclass supplies a new callback object on each connect, so each fresh client
            // starts with its own operation queue and pending-ready flag.
            mBluetoothGatt = device.connectGatt(mContext, false, createGattCallback());
            // 35s 内未连接成功则关闭
            mControlHandler.sendEmptyMessageDelayed(100, 35000);
        }
    }

    /**
     * @return True if the device is connected to the sensor, false otherwise.
     */
    public boolean isConnected() {
        return isConnected;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * @return The device connection state.
     */
    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * 获取连接设备的Mac地址
     */
    public String getDeviceAddress() {
        // Returns null when there is no client. The address stays available after a disconnect
        // until close() clears mBluetoothGatt.
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothDevice device = mBluetoothGatt.getDevice();
        if (device != null) {
            return device.getAddress();
        }
        return null;
    }

    protected void initHandlers() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("BleManager", Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
        }

        if (mControlHandler == null) {
            // Only message 100 is handled. onConnectionStateChange and disconnect() remove it, so
            // it fires only if no connection state change arrives within 35000 ms of connectGatt.
            mControlHandler = new Handler(Looper.getMainLooper()){
                public void handleMessage(Message msg){
                    if(msg.what == 100){
                        mConnectionState = STATE_DISCONNECTED;
                        close();
                    }
                }
            };
        }
    }

    /**
     * 断开蓝牙连接
     *
     * @return always true
     */
    public boolean disconnect() {
        // Marking the disconnect as user-initiated before the GATT call makes the following
        // STATE_DISCONNECTED callback close the client and report onDisconnected instead of
        // onAbnormalDisconnect.
        isUserDisconnected = true;
        mConnectionState = STATE_DISCONNECTED;
        if(mControlHandler != null) {
            mControlHandler.removeMessages(100);
        }
        // This also drops any pending delayed discoverServices runnable. Afterwards
        // mControlHandler is null, so onConnectionStateChange skips its handler work, and
        // connect() must run initHandlers again.
        releaseHandlers();
        // When disconnectGatt closed the client on the spot instead of starting an asynchronous
        // disconnect, execution falls through to the log line.
        if (disconnectGatt()) {
            return true;
        }
        logger.error("disconnect========");
        return true;
    }

    private void releaseHandlers() {
        if (mControlHandler != null) {
            mControlHandler.removeCallbacksAndMessages(null);
            mControlHandler = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    protected boolean disconnectGatt() {
        // Clearing the session first keeps the resulting STATE_DISCONNECTED callback from raising
        // onAlarmTriggered.
        isSessionActive = false;

        if (this.callback != null) {
            callback.onDisconnecting();
        }
        synchronized (lock) {
            if (mBluetoothGatt != null) {
                logger.error("mBluetoothGatt  disconnect========");
                // Disconnect from the device
                if (isConnected) {
                    isConnected = false;
                    mBluetoothGatt.disconnect(); // -> onGattCallback#onConnectionStateChange
                    return true;
                } else {
                    // already disconnected?
                    logger.error("mBluetoothGatt close========");
                    try {
                        mBluetoothGatt.close();
                        this.mBluetoothGatt = null;
                        unregisterStateReceiver();
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("disconnect========" + e.getMessage());
                    }
                }
            }
            // true means an asynchronous disconnect is in flight. false means there was no client,
            // or it was closed here.
            return false;
        }
    }

    /**
     * 关闭蓝牙 Gatt
     */

    public void close() {
        // The receiver is unregistered on every close, so connect() registers it again when it
        // next finds no client.
        unregisterStateReceiver();
        synchronized (lock) {
            this.isForceDisconnected = false;
            // Clearing this is what stops a reconnect: a user disconnect calls close() inside
            // onConnectionStateChange before the isReconnecting check, so that check then sees
            // false.
            this.isReconnecting = false;
            isConnected = false;
            try {
                if (this.mBluetoothGatt != null) {
                    this.logger.error("mBluetoothGatt  close ==============");
                    this.mBluetoothGatt.close();
                    this.mBluetoothGatt = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Registered only when connect() creates a client from scratch. It listens for adapter state
     * changes only.
     */
    private void registerStateReceiver() {
        bluetoothStateReceiver.registerBroadcastReceiver(getContext(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }


    private void unregisterStateReceiver() {
        bluetoothStateReceiver.unregisterBroadcastReceiver(getContext());
    }


    /**
     * Only the adapter being off or turning off is acted on; other states fall through the switch
     * with no effect.
     */
    private final SafeBroadcastReceiver bluetoothStateReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    isSessionActive = false;
                    // Link-lost callbacks fire only if the link was up and the adapter was not
                    // already going off. When TURNING_OFF is followed by OFF, the loss is reported
                    // once, because the second broadcast has TURNING_OFF as its previous state and
                    // close() has already cleared isConnected.
                    if (isConnected && previousState != BluetoothAdapter.STATE_TURNING_OFF && previousState != BluetoothAdapter.STATE_OFF) {
                        mConnectionState = STATE_LINK_LOST;
                        // Subclass disconnect handling runs on a GattCallback freshly obtained
                        // from createGattCallback(), since the manager holds no field referencing
                        // the one passed to connectGatt.
                        final BleManager2<T>.GattCallback gattCallback = createGattCallback();
                        if (gattCallback != null)
                            gattCallback.onDisconnected();
                        if (callback != null)
                            callback.onDisconnected();
                    }
                    // Runs for both off states even when nothing was connected, releasing the
                    // client and the receiver.
                    close();
                    break;
            }
        }

    };

    /**
     * 发送消息
     */

    public void sendCommand(String[] commands, BluetoothGattCharacteristic characteristic) {
        // Writes run on the shared pool, so the 20 ms pauses between them do not block the caller.
        // A null characteristic returns before any task is queued.
        if (characteristic == null) return;
        if (writeExecutor == null) {
            writeExecutor = Executors.newCachedThreadPool();
        }
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (final String cmd : commands) {
                    logger.error("sendCommand ===" + cmd + "; ==" + commands.length+ ": value==" +cmd.length());
                    // Each command is a hex string, and 40 hex characters are 20 bytes. A longer
                    // command is cut into 40-character pieces, and each piece is written
                    // separately with WRITE_TYPE_NO_RESPONSE after a 20 ms pause.
                    if (cmd.length() <= 40) {
                        SystemClock.sleep(20);
                        writeCharacteristicValue(characteristic, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, HexUtils.hexStringToBytes(cmd));
                    } else {
                        // 超过40个字符的命令分段发送
                        int split = (cmd.length() % 40 == 0) ? (cmd.length() / 40) : (cmd.length() / 40 + 1);
                        // Example: a 90-character command gives split = 90/40 + 1 = 3, with pieces
                        // of 40, 40 and 10 characters. The last piece takes whatever is left.
                        String[] infos = new String[split];
                        for (int i = 0; i < split; i++) {
                            if (i == split - 1) {
                                infos[i] = cmd.substring(i * 40, cmd.length());
                            } else {
                                infos[i] = cmd.substring(i * 40, (i + 1) * 40);
                            }
                        }
                        for (String info : infos) {
                            SystemClock.sleep(20);
                            writeCharacteristicValue(characteristic, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, HexUtils.hexStringToBytes(info));
                        }
                    }

                }
            }
        });
    }

    /**
     * Uses the standard Battery Service level characteristic: it is read if readable, and
     * notifications are enabled otherwise. It returns false when the client, service or
     * characteristic is missing, and onServicesDiscovered then starts the operation queue straight
     * away.
     */
    public final boolean readBatteryLevel() {
        if (mBluetoothGatt == null)
            return false;

        final BluetoothGattService batteryService = mBluetoothGatt.getService(batteryServiceUuid);
        if (batteryService == null)
            return false;

        final BluetoothGattCharacteristic batteryLevelCharacteristic = batteryService.getCharacteristic(batteryLevelUuid);
        if (batteryLevelCharacteristic == null)
            return false;

        final int rxProperties = batteryLevelCharacteristic.getProperties();
        final boolean readable = (rxProperties & BluetoothGattCharacteristic.PROPERTY_READ) != 0;

        // Not readable: fall back to notifications
        if (!readable)
            return setBatteryNotification(true);

        // A started read continues in onCharacteristicRead, which then turns on battery
        // notifications.
        return readCharacteristic(batteryLevelCharacteristic);
    }

    /**
     * Succeeds only for a notify-capable battery characteristic that has a configuration
     * descriptor. A true result means a descriptor write is pending, and its outcome arrives in
     * onDescriptorWrite.
     */
    public boolean setBatteryNotification(final boolean enable) {
        if (mBluetoothGatt == null)
            return false;

        final BluetoothGattService batteryService = mBluetoothGatt.getService(batteryServiceUuid);
        if (batteryService == null)
            return false;

        final BluetoothGattCharacteristic batteryCharacteristic = batteryService.getCharacteristic(batteryLevelUuid);
        if (batteryCharacteristic == null)
            return false;

        final int rxProperties = batteryCharacteristic.getProperties();
        final boolean notify = (rxProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;

        if (!notify)
            return false;

        // Local subscription alone only routes incoming notifications to the callback; the
        // descriptor write below is what asks the peripheral to send them.
        mBluetoothGatt.setCharacteristicNotification(batteryCharacteristic, enable);

        final BluetoothGattDescriptor descriptor = batteryCharacteristic.getDescriptor(clientConfigUuid);
        if (descriptor != null) {
            if (enable)
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            else
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return mBluetoothGatt.writeDescriptor(descriptor);
            // -> onGattCallback#onDescriptorWrite
        }
        return false;
    }

    /**
     * 设置function 监听回调
     */
    public void setCallback(T callback) {
        // May be null; each use of callback in this class checks for null first.
        this.callback = callback;
    }

    /**
     * 监听蓝牙设备返回
     */
    public abstract class GattCallback extends BluetoothGattCallback {

        /**
         * Set once the required services are accepted and cleared by processNextOperation when the
         * queue runs dry, so onDeviceReady fires once per discovery.
         */
        private boolean isPendingReady;
        /**
         * Built by the subclass after discovery and consumed one request at a time. The next
         * request starts only from the previous one's completion callback, since Android GATT
         * handles one outstanding operation at a time.
         */
        private Queue<GattCharacteristicRequest> operationQueue;

        protected GattCallback() {
        }

        /**
         * Returns true if the connected device has all required services and characteristics.
         */
        protected abstract boolean hasRequiredService(BluetoothGatt gatt);

        /**
         * Override this method and return true if one of services and characteristics may or may
         * not present on the connected device.
         */
        protected boolean hasOptionalService(BluetoothGatt gatt) {
            return false;
        }

        /**
         * ONLY required services and characteristics should be pushed to the operation queue.
         */
        protected abstract Queue<GattCharacteristicRequest> createOperationQueue(BluetoothGatt gatt);

        /**
         * 设备断开连接时调用
         */
        protected abstract void onDisconnected();

        /**
         * 收到已开启通知的特征数据
         *
         * @param gatt           gatt client invoked CharacteristicChanged
         * @param characteristic 发生变化的特征
         */
        protected abstract void onNotificationValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);


        /**
         * 数据写入成功时触发
         *
         * @param gatt           gatt client invoked CharacteristicWrite
         * @param characteristic 写入值
         */
        protected void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

        /**
         * 收到电量值时触发
         */
        protected void onBatteryLevel(int level) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            logMessage("onConnectionStateChange-----------status ==" + GattStatusText.describe(status) + "----newState ==" + newState);
            // Any state change, successful or not, cancels the 35 s connect timeout.
            if (mControlHandler != null) {
                mControlHandler.removeMessages(100);
            }
            if (status == BluetoothGatt.GATT_SUCCESS && BluetoothProfile.STATE_CONNECTED == newState) {
                // The flags are set before discovery starts, so a disconnect() during discovery
                // takes the asynchronous disconnect path.
                isConnected = true;
                mConnectionState = STATE_CONNECTED;

                // Wait some time before starting service discovery
                if (mControlHandler != null) {
                    // Service discovery starts 500 ms after the link comes up and is retried once
                    // immediately if the first call is refused. If mControlHandler is null,
                    // discovery is not started at all.
                    mControlHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean b = gatt.discoverServices(); // <- continue with onServicesDiscovered(BluetoothGatt, int)
                            if (!b) {
                                gatt.discoverServices();
                            }
                            logMessage("discoverServices-----------b ==" + b);
                        }
                    }, 500); // wait 500ms
                }

                if (callback != null) {
                    callback.onConnected();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // An alarm is raised only when the link was up and a session had begun with the
                // first successful battery read.
                if (isConnected && isSessionActive) {
                    // 19: 远端用户断开, 22: 本机断开
                    if ((status != 19) && (status != 22)) {
                        logger.error("触发报警-----------------");
                        onAlarmTriggered();
                    }
                }
                // A previous F4 notification turns this drop into a user disconnect, so the client
                // is closed rather than reported as abnormal.
                if (isForceDisconnected) {
                    isUserDisconnected = true;
                }
                // Subclass cleanup runs before the flags change, so it still sees isConnected as
                // it was.
                onDisconnected();
                isConnected = false;
                mConnectionState = STATE_LINK_LOST;
                // close() clears isReconnecting, so a user disconnect never reaches the reconnect
                // branch below. An abnormal drop keeps the client open and, with autoConnect,
                // reconnects.
                if (isUserDisconnected) {
                    close();
                    if (callback != null) {
                        callback.onDisconnected();
                    }
                } else {
                    logMessage("异常断开连接------------");
                    if (callback != null)
                        callback.onAbnormalDisconnect();
                }

                if (isReconnecting) {
                    // isConnected is already false, so connect() passes its guard. Finding
                    // mBluetoothGatt with isReconnecting set, it calls connect() on that same
                    // client.
                    connect(gatt.getDevice());
                    return;
                } else {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        logMessage("Error state == " + status);
                        if (callback != null) {
                            // Only this one status is forwarded to onError; other non-success
                            // statuses on this path are only logged.
                            if (status == 0x85) {
                                callback.onError("Error state == " + status, status);
                            }
                        }
                    }
                }
            } else {
                //Gatt error
                close();
                // Any other combination, such as a failed status alongside a connected state,
                // closes the client before the error is reported.
                logMessage("Error state ==" + status + ";=====" + GattStatusText.describe(status));
                reportError("连接状态错误", status);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            logMessage("onServicesDiscovered status ==" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logMessage("onServicesDiscovered");
                // Validate the device
                final boolean servicesOk = hasRequiredService(gatt);
                if (servicesOk) {
                    logMessage("RequiredServiceFound----------");
                    final boolean optionalServicesFound = hasOptionalService(gatt);

                    if (optionalServicesFound) {
                        logMessage("OptionalServiceSupported----------");
                    }

                    if (callback != null) {
                        callback.onServicesDiscovered(optionalServicesFound);
                    }
                    // The queue is built before the battery step. If the battery read or notify
                    // starts, its completion callback moves on to the queue; if neither starts,
                    // the queue begins here.
                    operationQueue = createOperationQueue(gatt);
                    isPendingReady = true;
                    if (!readBatteryLevel()) {
                        processNextOperation();
                    }
                } else {
                    logMessage("不支持当前的service");
                    if (callback != null) {
                        callback.onUnsupportedService();
                    }
                    disconnect();
                }
            } else {
                logMessage("onServicesDiscovered error status ==" + status);
                reportError("onServicesDiscovered", status);
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor,
                                      final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A battery descriptor write advances the queue only when the written value starts
                // with 1, the enable value. Any other descriptor write advances it
                // unconditionally.
                if (isBatteryDescriptor(descriptor)) {
                    final byte[] value = descriptor.getValue();
                    if (value != null && value.length > 0 && value[0] == 1) {
                        logMessage("Battery Level notifications enabled");
                        processNextOperation();
                    } else {
                        logMessage("Battery Level notifications disabled");
                    }
                } else {
                    processNextOperation();
                }
            } else {
                // A failed descriptor write reports the error without advancing, so the rest of
                // the queue and onDeviceReady do not run.
                reportError("onDescriptorWrite fail", status);
                logMessage("onDescriptorWrite fail===" + status + ": descriptor ==" + descriptor.getUuid());
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                         final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (isBatteryCharacteristic(characteristic)) {
                    // The battery level is the first byte, read as an unsigned 8-bit value.
                    final int battery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    logMessage("电量 ====" + battery + "%");
                    onBatteryLevel(battery);
                    // The first successful battery read marks the session active, which arms the
                    // alarm for a later unexpected drop.
                    if(!isSessionActive){
                        isSessionActive = true;
                    }
                    if (callback != null)
                        callback.onBatteryChanged(battery);

                    // After the read, battery notifications are requested. If that cannot start,
                    // the queue continues here; otherwise onDescriptorWrite continues it.
                    if (!setBatteryNotification(true)) {
                        processNextOperation();
                    }
                } else {
                    // Reads of other characteristics go to the subclass hook before the next
                    // queued request starts.
                    onOtherCharacteristicRead(gatt, characteristic);
                    processNextOperation();

                }
            } else {
                // A failed read also stops the queue.
                reportError("onCharacteristicRead error status ==", status);
                logMessage("onCharacteristicRead error status ==" + status);
            }
        }


        protected void onOtherCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                          final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logMessage(
                        "Data written to " + characteristic.getUuid() + ", " +
                                "value: " + BleDataFormatter.bytesToHexDump(characteristic.getValue())
                );
                // Every successful write advances the queue, including writes that did not come
                // from it. Once the queue is empty and onDeviceReady has fired, that call does
                // nothing.
                onCharacteristicWritten(gatt, characteristic);
                processNextOperation();
            } else {
                logMessage("onCharacteristicWrite fail " + " status ==" + status);
                reportError("onCharacteristicWrite fail", status);

            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // The hex form is compared before the battery check, so the two control values are
            // recognised on any characteristic.
            String hex = BleDataFormatter.characteristicToHex(characteristic);
            if (hex.equals("(0x)00")) { //数据0 表示关机
                logger.error("用户手动关机=========");
                isSessionActive = false;
            } else if (hex.equals("(0x)F4")) {  //强制断开
                logger.error("用户强制断开连接=========");
                isForceDisconnected = true;
            }
            if (isBatteryCharacteristic(characteristic)) {
                final int battery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                logMessage("onCharacteristicChanged  电量 ====" + battery + "%");
                onBatteryLevel(battery);
                if (callback != null) {
                    callback.onBatteryChanged(battery);
                }
            } else {
                // The value is passed on unless the characteristic's configuration descriptor
                // holds a two-byte value whose first byte is not 1. A missing descriptor or a
                // value of another length counts as enabled.
                boolean notificationChanged = true;
                final BluetoothGattDescriptor act = characteristic.getDescriptor(clientConfigUuid);
                if (act != null) {
                    if (act.getValue() != null && act.getValue().length == 2) {
                        notificationChanged = act.getValue()[0] == 1;
                    }
                }
                if (notificationChanged) {
                    onNotificationValue(gatt, characteristic);
                } else {
                    logVerbose("onCharacteristicChanged  notifications ===false");
                }
                logVerbose("onCharacteristicChanged  notifications ===" + notificationChanged);
            }
            logVerbose("onCharacteristicChanged  uuid ==" + characteristic.getUuid() + "; --------value ==" + hex);
        }

        /**
         * Synchronized because several completion callbacks and onServicesDiscovered call it. Each
         * call starts at most one request, and requests that cannot start are skipped by
         * recursion. Example: for a queue of a read on a non-readable characteristic followed by a
         * notify enable, the read is skipped and the notify starts, and its onDescriptorWrite
         * calls back here.
         */
        private synchronized void processNextOperation() {
            final GattCharacteristicRequest operation = operationQueue == null ? null : operationQueue.poll();

            // If the queue is empty, operations are finished.
            if (operation == null) {
                if (isPendingReady) {
                    isPendingReady = false;
                    logMessage("onDeviceReady----------");
                    onDeviceReady();
                }
                return;
            }

            // Otherwise,execute the next operation.
            logMessage("onDeviceReady----------" + operationQueue.size());
            // 1: 写入, 2: 读取, 3: 开启通知
            boolean started = false;
            // Unknown request types leave started false and are skipped like requests that failed
            // to start.
            switch (operation.type) {
                case 1:
                    final BluetoothGattCharacteristic characteristic = operation.characteristic;
                    final byte[] command = operation.value;
                    // A null value writes whatever the characteristic already holds.
                    if (command != null) {
                        characteristic.setValue(command);
                    }
                    started = writeCharacteristic(characteristic);
                    break;
                case 2:
                    started = readCharacteristic(operation.characteristic);
                    break;
                case 3:
                    started = enableNotification(operation.characteristic);
                    break;
            }
            // No completion callback will arrive for a request that did not start.
            if (!started) {
                processNextOperation();
            }
        }

        protected void onDeviceReady() {
            if (callback != null) {
                callback.onDeviceReady();
            }
        }

        /**
         * 特征是否是电量特征
         */
        private boolean isBatteryCharacteristic(final BluetoothGattCharacteristic characteristic) {
            return characteristic != null && batteryLevelUuid.equals(characteristic.getUuid());
        }

        /**
         * 描述符是否属于电量特征
         */
        private boolean isBatteryDescriptor(final BluetoothGattDescriptor descriptor) {
            // Matches on the owning characteristic's UUID, so any descriptor of the battery
            // characteristic counts, not only the configuration descriptor.
            return descriptor != null && batteryLevelUuid.equals(descriptor.getCharacteristic().getUuid());
        }

        /**
         * 会话中连接意外断开时的通知
         */
        protected void onAlarmTriggered() {
        }

        /**
         * Errors go to both the callback and the log. Whether the queue stops is decided by the
         * caller, which does not advance it.
         */
        private void reportError(final String message, final int errorCode) {
            if (callback != null) {
                callback.onError(message, errorCode);
            }
            logMessage(message + "---------errCode==" + errorCode);
        }
    }

    /**
     * Returns false without sending when the characteristic lacks PROPERTY_READ, so a queued read
     * on it is skipped.
     */
    protected final boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        final int rxProperties = characteristic.getProperties();
        final boolean read = (rxProperties & BluetoothGattCharacteristic.PROPERTY_READ) != 0;

        if (!read) {
            return false;
        }
        return mBluetoothGatt.readCharacteristic(characteristic); // -> onGattCallback#onCharacteristicRead
    }

    protected final boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null)
            return false;

        // Check characteristic property.
        final int properties = characteristic.getProperties();
        // Either write property is accepted. The write type used is whatever the characteristic
        // currently has, which writeCharacteristicValue sets explicitly.
        final boolean write = (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
        if (!write)
            return false;

        return mBluetoothGatt.writeCharacteristic(characteristic);                            // -> onGattCallback#onCharacteristicWrite
    }

    private boolean writeCharacteristicValue(final BluetoothGattCharacteristic rxCharacteristic,
                                             final int writeType, final byte[] bytes) {
        if (rxCharacteristic == null || bytes == null)
            return false;

        final boolean result;
        // The platform write takes its type and data from the characteristic object, so both are
        // set on it just before writing.
        rxCharacteristic.setWriteType(writeType);
        rxCharacteristic.setValue(bytes);
        result = writeCharacteristic(rxCharacteristic);

        return result;
    }

    /**
     * Same two-step subscribe as setBatteryNotification, but enable only. It returns false when
     * the characteristic cannot notify or has no configuration descriptor, and
     * processNextOperation treats that as not started.
     */
    protected final boolean enableNotification(final BluetoothGattCharacteristic tx) {
        if (mBluetoothGatt == null || tx == null)
            return false;

        final int txProperties = tx.getProperties();
        final boolean notify = (txProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;

        if (!notify) {
            return false;
        }


        mBluetoothGatt.setCharacteristicNotification(tx, true);

        final BluetoothGattDescriptor descriptor = tx.getDescriptor(clientConfigUuid);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return mBluetoothGatt.writeDescriptor(descriptor); // -> onGattCallback#onDescriptorWrite
        }
        return false;
    }

    /**
     * Called by connect() for each new client and by the adapter-state receiver on link loss. The
     * result is an inner GattCallback bound to this manager.
     */
    protected abstract BleManager2<T>.GattCallback createGattCallback();

    public void logVerbose(String info) {
        logger.verbose(info);
    }

    /**
     * General messages go to the logger's error level, while per-notification detail goes through
     * logVerbose.
     */
    public void logMessage(String info) {
        logger.error(info);
    }
}
