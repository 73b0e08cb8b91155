/*
 * Tracks a single helmet device, turns Bluetooth broadcasts into callbacks for registered
 * DeviceStatusListeners, and drives reconnection. DeviceEventReceiver writes into the helmet
 * model, publishes connection state through ConnectionStateHolder and posts a change event on
 * RxBus. BluetoothStateReceiver reacts to adapter power changes. When the adapter turns on,
 * startConnectWork queues the helmet, and a ConnectWorker on a dedicated HandlerThread feeds each
 * queued DeviceConnector to BleManager, which scans for the device and then opens an SPP link on a
 * pool thread. The queue and the worker reference are guarded by the DeviceManager monitor, and no
 * events arrive until the register methods have run.
 */
package app.channel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.broadcast.SafeBroadcastReceiver;
import com.zaltarix.data.Channel;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.DeviceEvent;
import com.zaltarix.rxbus.event.RxEvent;

import app.ble.BleManager;
import app.prefs.AppSettings;
import app.prefs.PrefsHelper;
import app.blescan.ScanDeviceCallback;
import app.thread.ExecutorManager;
import app.thread.ThreadPoolFactory;
import app.util3.ChannelCodec;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;

public class DeviceManager {
    private TagLogger log = new TagLogger("DeviceManager");
    /**
     * The only device this manager tracks. setHelmetDevice sets it for type 1 and clearCache(1)
     * nulls it. DeviceEventReceiver writes its connection, battery, channel and version fields in
     * place, but only when it is non-null.
     */
    private DeviceModel helmetDevice;

    /**
     * startWorker and stopWorker set and clear workerThread and workerHandler together;
     * startWorker uses a null handler to decide whether a new thread is needed.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;


    private BluetoothStateReceiver stateReceiver;

    /**
     * Created by the first add call, and callbacks are delivered in list order. A listener must
     * not add or remove listeners from inside a callback, because the for-each over a LinkedList
     * would then throw ConcurrentModificationException.
     */
    private LinkedList<DeviceStatusListener> statusListeners;

    /**
     * Rebuilt by startConnectWork and drained by ConnectWorker.pollDevice, both of which hold the
     * DeviceManager monitor.
     */
    private LinkedList<DeviceConnector> connectQueue;
    /**
     * The current worker. A finishing ConnectWorker compares itself with this field to decide
     * whether it still owns the thread.
     */
    private ConnectWorker connectWorker;

    private DeviceEventReceiver eventReceiver;



    // Takes queued devices one by one and starts connecting each until the queue is empty.
    private final class ConnectWorker implements Runnable {

        /**
         * Volatile because stop() is called from other threads while run() reads the flag on the
         * BLE thread. The flag is only checked at the top of each pass, so a stop takes effect
         * within one 800 ms sleep.
         */
        volatile boolean running = true;

        void stop() {
            running = false;
        }

        /**
         * Stays on one connector until that connector is cancelled, either by its 10 s timeout or
         * by a scan match, and then polls the next one. With one helmet queued and a match at 3 s,
         * the pass at 3.2 s drops the connector and the pass at 4.0 s finds the queue empty and
         * exits.
         */
        @Override
        public void run() {
            log.errorIfDebug("ConnectWork start=============" + connectQueue.size());
            DeviceConnector current = null;
            while (running && connectQueue != null) {
                if (current == null) {
                    current = pollDevice();
                    if (current == null) {
                        break;
                    }
                }
                // A dropped connector still costs one sleep before the next poll, so consecutive
                // devices start at least 800 ms apart.
                if (current.cancelled) {
                    current = null;
                }
                // The connecting check stops the worker from restarting a scan that is still
                // running.
                if (current != null && !current.connecting) {
                    log.errorIfDebug("ConnectWork device=" + current.device);
                    current.connect();
                }
                SystemClock.sleep(800);
                log.errorIfDebug("ConnectWork running=");
            }
            log.errorIfDebug("ConnectWork finished=============");
            // Runs on the worker thread itself. quitSafely lets this run() return before the
            // looper stops. A worker that has been replaced leaves the thread to its successor.
            synchronized (DeviceManager.this) {
                if (connectWorker == this) {
                    stopWorker();
                }
            }
        }

        /**
         * Takes the monitor because startConnectWork may clear or refill the queue from another
         * thread.
         */
        private DeviceConnector pollDevice() {
            synchronized (DeviceManager.this) {
                return connectQueue.poll();
            }
        }

    }


    // Scans for the device; once it is found, connects over SPP on a pool thread.
    private static class DeviceConnector implements Runnable, ScanDeviceCallback {
        private final DeviceModel device;
        private Handler timeoutHandler;
        /**
         * connecting is true from connect() until cancelConnection runs. cancelled marks the
         * connector as finished, whether by timeout or by a match, and ConnectWorker reads it to
         * move on.
         */
        private boolean connecting;
        private boolean cancelled;

        /**
         * new Handler() binds to the Looper of the thread that constructs it, so the connector
         * must be created on a thread that has one, and the timeout later runs there.
         */
        DeviceConnector(DeviceModel item) {
            device = item;
            timeoutHandler = new Handler();
        }

        /**
         * Registers this connector as BleManager's scan listener, starts scanning and arms a 10
         * 000 ms timeout. The timeout only cancels if nothing has cancelled the connector first.
         */
        void connect() {

            if (!connecting) {
                cancelled = false;
                connecting = true;
                BleManager.getInstance().setListener(this);
                BleManager.getInstance().startScan();
                if (timeoutHandler != null){
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled && connecting) {
                                cancelConnection();
                            }
                        }
                    }, 1000 * 10);
                }
            }
        }

        /**
         * Synchronized because both the timeout Handler and the scan callback can enter it. The
         * connecting check makes any second call a no-op, so the scan is stopped only once.
         */
        private synchronized void cancelConnection() {

            if (connecting) {
                cancelled = true;
                connecting = false;
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
                BleManager.getInstance().stopScan();
                timeoutHandler = null;
            }
        }

        /**
         * Runs on a shared pool thread after a scan match and passes both stored addresses to
         * BleManager for the SPP connection.
         */
        @Override
        public void run() {
            BleManager ble = BleManager.getInstance();
            ble.connectSppTo(device.macAddress, device.sppMacAddress);
        }

        /**
         * The parameter shadows the field, hence this.device. A match cancels first, which stops
         * the scan and clears the timeout before the SPP connect is submitted.
         */
        @Override
        public void onDeviceScanned(BluetoothDevice device, int rssi, byte[] data) {
            if (device != null && device.getAddress().equals(this.device.macAddress)) {
                cancelConnection();
                ThreadPoolFactory.getSharedPool().submit(this);
            }
        }
    }

    private final class BluetoothStateReceiver extends SafeBroadcastReceiver {

        /**
         * A missing EXTRA_STATE reads as -1, which matches no case in handleAdapterState, so such
         * an intent changes nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            log.errorIfDebug("onReceive ==" + action);
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    log.errorIfDebug("onReceive =status=" + status);
                    handleAdapterState(status);
                    break;
                default:
            }

        }
    }


    private final class DeviceEventReceiver extends SafeBroadcastReceiver {

        /**
         * Only actions added in registerDeviceReceiver can reach this switch. Each case updates
         * helmetDevice where relevant and then informs the listeners.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            log.verbose("onReceive action ==" + action);
            switch (action) {
                case "com.zaltarix.ble.conn.EVENT_CONNECT_ERROR":
                    // A missing extra gives -1 as the code passed on to the listeners.
                    int errorCode = intent.getIntExtra("com.zaltarix_KEY_ERROR_CODE", -1);
                    notifyConnectError(errorCode);
                    break;
                case "com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_DISCONNECTED":
                    setConnected(false);
                    break;
                case "com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_CONNECTED":
                    // The connection state is not published here directly: initChannelManager
                    // loads the channel cache first and then calls setConnected(true) on the main
                    // thread.
                    initChannelManager();
                    break;
                case "com.zaltarix.ble.battery.EVENT_BLE_HELMET_BATTERY_INFO":
                    // A missing extra reads as 0. The value is still dispatched and a change event
                    // is still posted even when no helmet is tracked.
                    int battery = intent.getIntExtra("DEVICE_BATTERY_VALUE_KEY", 0);
                    log.errorIfDebug("onReceive mHelmetDevice == battery=" + battery);
                    if (helmetDevice != null) {
                        helmetDevice.battery = battery;
                    } else {
                        log.errorIfDebug("onReceive mHelmetDevice == null");
                    }
                    // 1: helmet
                    dispatchBatteryInfo(1, battery);
                    notifyDeviceChanged();
                    break;

                case "com.zaltarix.ble.helmet.EVENT_BLE_HELMET_TALK_INFO":
                    String data = intent.getStringExtra("BLE_HELMET_TALK_VALUE_KEY");
                    if (!TextUtils.isEmpty(data)) {
                        Channel channel = null;
                        // Parsed only for non-empty data. The listeners receive both the raw
                        // string and the parsed channel.
                        channel = ChannelCodec.parseChannelNotification(data);
                        if (helmetDevice != null) {
                            helmetDevice.freq = channel;
                        }
                        dispatchTalkInfo(data, channel);
                    }
                    break;
                case "com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN":
                    dispatchFallDown();
                    break;
                case "com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN_CANCEL":
                    dispatchFallDownCancel();
                    break;
                case "HEADSET_STATUS_NOT_FIND":
                    dispatchHeadsetNotFound();
                    break;
                case "com.zaltarix.ble.helmet.EVENT_HELMET_HEADSET_CONNECT":
                    BluetoothDevice device = intent.getParcelableExtra("BLE_HEADSET_DEVICE");
                    if (device != null) {
                        String address = device.getAddress();
                        // The headset address is only persisted; no listener is notified.
                        PrefsHelper.putStringPref(SkiApplication.instance, "KEY_BLE_HEADSET_ADDRESS", address);
                    }
                    break;
                case "com.zaltarix.ble.rocker.EVENT_BLE_CALL_DOWN":
                    // onCallEvent receives 1 for the call-down action and 2 for the call-up
                    // action.
                    handleCallEvent(1);
                    break;
                case "com.zaltarix.ble.rocker.EVENT_BLE_CALL_UP":
                    handleCallEvent(2);
                    break;
                case "com.zaltarix.ble.helmet.LOSS_EVENT":
                    dispatchLoss();
                    break;
                case "com.zaltarix.ble.helmet.FOCUS_DISCONNECT_EVENT":
                    // The reset runs before the listeners hear of the focus loss, so they already
                    // see helmetDevice as null and the stored device info and channel cache as
                    // cleared.
                    resetDeviceState();
                    dispatchFocusLost();
                    break;
                case "HELMET_DEVICE_SOFTWARE_VERSION":
                    String softwareVersion = intent.getStringExtra("HELMET_DEVICE_SOFTWARE_VERSION_DATA");
                    if (helmetDevice != null) {
                        // Version strings are only stored on the model; no listener or change
                        // event is notified.
                        helmetDevice.softwareV = softwareVersion;
                    }
                    break;
                case "HELMET_DEVICE_HARDWARE_VERSION":
                    String hardwareVersion = intent.getStringExtra("HELMET_DEVICE_HARDWARE_VERSION_DATA");
                    if (helmetDevice != null) {
                        helmetDevice.hardwareV = hardwareVersion;
                    }

                    break;
            }
        }

    }

    /**
     * Like the other dispatch methods, this returns when no listener list exists, and otherwise
     * calls each listener in list order on the caller's thread.
     */
    private void dispatchConnectError(int errorCode) {

        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onConnectError(errorCode);
            }
        }
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs, and class
     * initialization yields one instance across threads.
     */
    private static final class InstanceHolder {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Maps a battery percentage to one of three icons: up to 20 gives icon 1, 21 to 50 gives icon
     * 2 and above 50 gives icon 3. For example, 35 passes both <= tests as false and then gets
     * icon_help_battery_2. Negative values get the lowest icon.
     */
    public static int getBatteryIcon(int value) {
        int resId = R.drawable.icon_help_battery_1;
        if (value <= 5) {
            resId = R.drawable.icon_help_battery_1;
        } else if (value <= 20) {
            resId = R.drawable.icon_help_battery_1;
        } else {
            if (value <= 50) {
                resId = R.drawable.icon_help_battery_2;
            } else {
                resId = R.drawable.icon_help_battery_3;
            }
        }
        return resId;
    }

    /**
     * Must run on the main thread, because ConnectionStateHolder.setState uses LiveData.setValue.
     * The order is model flag, then LiveData, then listeners, then the RxBus change event.
     */
    private void setConnected(boolean connected) {
        if (helmetDevice != null) {
            helmetDevice.isConn = connected;
        }
        ConnectionStateHolder.getInstance().setState(connected);
        // 1: helmet
        dispatchConnectionState(1, connected);
        notifyDeviceChanged();
    }

    private void dispatchConnectionState(int deviceType, boolean connected) {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                if (connected) {
                    listener.onConnected(deviceType);
                } else {
                    listener.onDisconnected(deviceType);
                }
            }
        }
    }

    private void dispatchFocusLost() {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onFocusLost();
            }
        }
    }

    private void dispatchHeadsetNotFound() {
        log.errorIfDebug("dispatchHeadsetNotFind===========");

        // The toast is shown even when no listener is registered.
        ToastUtils.show(SkiApplication.instance,  R.string.common_no_bluetooth_device);
        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onHeadsetNotFound();
            }
        }
    }

    private void dispatchLoss() {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onLoss();
            }
        }
    }

    private void dispatchCallEvent(int callEvent) {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onCallEvent(callEvent);
            }
        }
    }

    private void dispatchFallDown() {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onFallDown();
            }
        }
    }

    private void dispatchTalkInfo(String talkValue, Channel channel) {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onTalkInfo(talkValue, channel);
            }
        }
    }

    private void dispatchBatteryInfo(int deviceType, int battery) {
        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onBatteryInfo(deviceType, battery);
            }
        }
    }

    private void dispatchFallDownCancel() {

        if (statusListeners != null && statusListeners.size() > 0) {
            for (DeviceStatusListener listener : statusListeners) {
                listener.onFallDownCancel();
            }
        }
    }

    /**
     * Returns the live model itself, so callers see later field writes made by the receiver.
     */
    public DeviceModel getHelmetDevice() {
        return helmetDevice;
    }

    private DeviceManager() {
    }

    /**
     * Creates the BLE thread only when no handler exists, so repeated calls reuse a running
     * thread.
     */
    private void startWorker() {
        if (workerHandler == null) {
            workerThread = new HandlerThread("BLE");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    /**
     * Loads area codes and channels into ChannelCache on an io thread, each only when absent, and
     * then switches to the main thread. setConnected(true) runs on both the value path and the
     * error path, so a failed load still reports the helmet as connected.
     */
    private void initChannelManager() {

        Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                if (!ChannelCache.getInstance().hasAreaCodes()) {
                    ChannelCache.getInstance().loadAreaCodes(SkiApplication.instance);
                }
                if (!ChannelCache.getInstance().hasChannels()) {
                    ChannelCache.getInstance().loadChannels(SkiApplication.instance);
                }
                e.onNext(1);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        log.errorIfDebug("initChannelManager ===" + integer);
                        setConnected(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.errorIfDebug("initChannelManager ===" + throwable.getMessage());
                        setConnected(true);
                    }
                });
    }


    /**
     * A null item is ignored. A device is queued only when its macAddress is empty or isSppConn is
     * false. Otherwise the queue stays empty and startConnectWork starts no worker.
     */
    private void enqueueDevice(DeviceModel item) {
        if (item == null) return;
        if (TextUtils.isEmpty(item.macAddress) || !item.isSppConn) {
            connectQueue.add(new DeviceConnector(item));
        }
    }


    /**
     * Returns at once if BleManager already reports a connection. Otherwise it waits 2000 ms and
     * then hands the work to ExecutorManager's pool executor.
     */
    public void scheduleConnect() {
        if (BleManager.getInstance().isConnected()) {
            return;
        }
        ExecutorManager.getInstance().executeDelayed(() -> connectInBackground(), 2000);
    }

    private static void connectInBackground() {
        ExecutorManager.getInstance().getPoolExecutor().execute(DeviceManager::connectCachedDevice);
    }

    /**
     * Checks the connection again because it may have come up during the 2 s delay. Does nothing
     * when no helmet is tracked.
     */
    private static void connectCachedDevice() {
        if (BleManager.getInstance().isConnected()) {
            return;
        }
        DeviceModel device = DeviceManager.getInstance().getHelmetDevice();
        if (device != null) {
            BleManager.getInstance().connect(device.macAddress, device.deviceType, false, false);
        }
    }

    /**
     * STATE_TURNING_OFF has no break, so it logs and then runs the same teardown as STATE_OFF: the
     * worker is told to stop and the BLE thread is quit. Only STATE_ON starts a new connect cycle.
     */
    private void handleAdapterState(int status) {
        switch (status) {
            case BluetoothAdapter.STATE_TURNING_OFF:
                log.errorIfDebug("BluetoothAdapter is turning off.");
            case BluetoothAdapter.STATE_OFF:
                log.errorIfDebug("BluetoothAdapter is off.");
                releaseConnectWorker();
                stopWorker();
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                log.errorIfDebug("BluetoothAdapter is turning on.");
                break;
            case BluetoothAdapter.STATE_ON:
                startConnectWork();

                break;

        }
    }

    private void handleCallEvent(int callEvent) {
        dispatchCallEvent(callEvent);
    }

    /**
     * The worker finishes its current pass before stopping. With the reference cleared, it then
     * sees connectWorker != this and leaves the thread to any successor.
     */
    private void releaseConnectWorker() {
        if (connectWorker != null) {
            connectWorker.stop();
            connectWorker = null;
        }
    }

    /**
     * Clears the persisted device info, forgets the helmet model, then empties ChannelCache
     * through disconnectHeadset.
     */
    private void resetDeviceState() {
        clearStorage(SkiApplication.instance);
        clearCache(1);
        disconnectHeadset();
    }

    /**
     * Holding the monitor keeps the queue rebuild and the worker swap from interleaving with
     * pollDevice or with a finishing worker's ownership check.
     */
    private synchronized void startConnectWork() {
        if (helmetDevice == null) return;
        if (!BleManager.getInstance().isAdapterAvailable()) {
            return;
        }

        if (connectQueue == null) connectQueue = new LinkedList<>();
        else connectQueue.clear();

        enqueueDevice(helmetDevice);

        // The old worker is stopped first. Because workers share one looper, the new one, posted
        // 200 ms later, can only start after the old run() has returned.
        releaseConnectWorker();
        if (connectQueue.size() > 0) {
            startWorker();
            connectWorker = new ConnectWorker();
            workerHandler.postDelayed(connectWorker, 200);
        }
    }

    /**
     * Removes pending posts, such as a worker still in its 200 ms delay, and quits the looper
     * after the current message. Clearing both fields lets startWorker build a fresh thread next
     * time.
     */
    private void stopWorker() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
        }
    }
    private void notifyConnectError(int errorCode) {
        dispatchConnectError(errorCode);
    }



    /**
     * While the receiver is registered, a second call finds it already set and does nothing.
     */
    public void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver();
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            stateReceiver.registerBroadcastReceiver(SkiApplication.instance, filter);
        }

    }

    /**
     * A new case in DeviceEventReceiver's switch also needs a matching addAction line here, or the
     * action never arrives.
     */
    public void registerDeviceReceiver() {
        if (eventReceiver == null) {
            log.errorIfDebug("registerDeviceBroadcastReceiver");
            eventReceiver = new DeviceEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltarix.ble.conn.EVENT_CONNECT_ERROR");
            filter.addAction("com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_DISCONNECTED");
            filter.addAction("com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_CONNECTED");
            filter.addAction("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_TALK_INFO");

            filter.addAction("com.zaltarix.ble.battery.EVENT_BLE_HELMET_BATTERY_INFO");

            filter.addAction("com.zaltarix.ble.data.EVENT_DISCONNECT_ROCK_BLE");
            filter.addAction("com.zaltarix.ble.data.EVENT_DISCONNECT_CADENCE_BLE");

            filter.addAction("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN");
            filter.addAction("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN_CANCEL");
            filter.addAction("HEADSET_STATUS_NOT_FIND");
            filter.addAction("com.zaltarix.ble.helmet.EVENT_HELMET_HEADSET_CONNECT");
            filter.addAction("com.zaltarix.ble.rocker.EVENT_BLE_CALL_DOWN");
            filter.addAction("com.zaltarix.ble.rocker.EVENT_BLE_CALL_UP");
            filter.addAction("com.zaltarix.ble.helmet.LOSS_EVENT");
            filter.addAction("com.zaltarix.ble.helmet.FOCUS_DISCONNECT_EVENT");
            filter.addAction("HELMET_DEVICE_SOFTWARE_VERSION");
            filter.addAction("HELMET_DEVICE_HARDWARE_VERSION");
            eventReceiver.registerBroadcastReceiver(SkiApplication.instance, filter);
        }
    }

    /**
     * Listeners already present, by equals, are skipped. New listeners go to the end and are
     * called last.
     */
    public void addStatusListener(DeviceStatusListener listener) {
        if (statusListeners == null) {
            statusListeners = new LinkedList<>();
            log.errorIfDebug("registerDeviceStatusEvent---------");
            statusListeners.add(listener);
        } else if (!statusListeners.contains(listener)) {
            log.errorIfDebug("registerDeviceStatusEvent---------");
            statusListeners.addLast(listener);
        }
    }

    /**
     * Puts a new listener at the front so it is called before earlier ones. A listener that is
     * already present keeps its position.
     */
    public void addFirstStatusListener(DeviceStatusListener listener){
        if (statusListeners == null) {
            statusListeners = new LinkedList<>();
            log.errorIfDebug("registerDeviceStatusEvent---------");
            statusListeners.add(listener);
        } else if (!statusListeners.contains(listener)) {
            log.errorIfDebug("registerDeviceStatusEvent---------");
            statusListeners.addFirst(listener);
        }
    }
    /**
     * Only empties ChannelCache.
     */
    public void disconnectHeadset() {


        ChannelCache.getInstance().clearCache();

    }

    /**
     * Only saves the model through AppSettings; no BleManager call is made here.
     */
    public void connectDevice(Context context, DeviceModel item) {
        AppSettings.getInstance().saveDeviceModel(context, item);
    }


    /**
     * Called after connection-state and battery updates so RxBus subscribers can refresh from the
     * model.
     */
    void notifyDeviceChanged() {
        RxEvent rxEvent = new DeviceEvent();
        rxEvent.code = 100;
        RxBus.get().postObj(rxEvent);
    }

    /**
     * model must be non-null, because deviceType is read without a check. Any type other than 1 is
     * ignored and the current helmet is kept.
     */
    public void setHelmetDevice(DeviceModel model) {
        // 1: helmet
        if (model.deviceType == 1) {
            helmetDevice = model;
        }
    }

    public void unregisterStateReceiver() {
        if (stateReceiver != null) {
            stateReceiver.unregisterBroadcastReceiver(SkiApplication.instance);
            stateReceiver = null;
        }
    }

    /**
     * The reference is kept if unregistering reports failure, so a later call retries, and
     * registerDeviceReceiver does nothing until then.
     */
    public void unregisterDeviceReceiver() {
        if (eventReceiver != null) {
            log.errorIfDebug("unregisterDeviceBroadcastReceiver");
            boolean unregistered = eventReceiver.unregisterBroadcastReceiver(SkiApplication.instance);
            if (unregistered) {
                eventReceiver = null;
            }
        }
    }

    /**
     * A missing listener or a missing list makes this a no-op.
     */
    public void removeStatusListener(DeviceStatusListener listener) {

        if (statusListeners != null && statusListeners.contains(listener)) {
            log.errorIfDebug("unregisterDeviceStatusEvent---------");
            statusListeners.remove(listener);
        }
    }

    /**
     * Other device types are only logged.
     */
    public void clearCache(int deviceType) {
        // 1: helmet
        if (deviceType == 1) {
            helmetDevice = null;
        }

        log.errorIfDebug("clearCache  type ==" + deviceType);
    }

    public void clearStorage(Context context) {
        AppSettings.getInstance().clearDeviceInfo(context);
    }

}
