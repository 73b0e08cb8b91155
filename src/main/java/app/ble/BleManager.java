package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import app.blescan.BleScanner;
import app.blescan.ScanDeviceCallback;
import app.ble2.BleDeviceController;
import app.ble2.ControlListener;
import app.ble3.TaggedLogger;
import app.bluetooth.cadence.CadenceListener;
import app.bluetooth.cadence.CadenceSensor;
import app.helmet.spp.HelmetSppManager;
import bluetooth.BluetoothListener;
import bluetooth.HelmetBleManager;
import bluetooth.heartrate.HeartRateListener;
import bluetooth.heartrate.HeartRateManager;

/**
 * Process-wide connection hub that holds one client and one callback per device type code (1, 2,
 * 3, 4).
 */
public class BleManager {

    private static BleManager instance;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanner scanner;

    private HelmetBleManager sppClient;
    private BleDeviceController jetClient;
    private CadenceSensor gattClient;
    private HeartRateManager type3Client;

    private HelmetEventDispatcher sppCallback;
    private RockerEventDispatcher gattCallback;
    private CadenceManager gattListener;
    private HeartRateEventDispatcher type3Listener;

    private BluetoothListener sppListenerSource;
    private ControlListener jetListenerSource;
    private CadenceListener gattListenerSource;
    private HeartRateListener type3ListenerSource;

    private String pendingAddress;
    private HelmetSppManager jetManager;
    private TaggedLogger logger = new TaggedLogger("BleClient");

    /**
     * Lazily created on first call. release() clears it, so the next call builds a fresh manager
     * that needs init() again.
     */
    public static BleManager getInstance(){
        if(instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Dispatchers built earlier keep the sources they were given; this only affects dispatchers
     * created afterwards.
     */
    public void clearHelpers() {
        type3ListenerSource = null;
        gattListenerSource = null;
        jetListenerSource = null;
        sppListenerSource = null;
    }

    /**
     * Runs once per instance. context is stored before the feature check, so after a failed check
     * later calls return early without throwing.
     */
    public void init(Context context) throws Exception {
        if(this.context != null){
            return;
        }
        this.context = context;


        //检测蓝牙功能
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            //不支持蓝牙4.0抛出错误，停止运行
            Log.e("BleManager", "当前设备不支持蓝牙4.0");
            throw new IllegalStateException("当前设备不支持蓝牙4.0");
        }
        //初始化适配器
        initAdapter(context);
    }

    public void initScanner() {
        if(scanner == null)
            scanner = BleScanner.getInstance();
    }

    /**
     * Only 0 and 1 map to a frame; any other value leaves command empty and nothing is sent.
     */
    public void sendStyleCommand(int arg){
        String command = "";
        switch(arg) {
            case 0:
                command = "88AA1901010102";
                break;
            case 1:
                command = "88AA1901010002";
                break;
        }
        // sendCommand drops the frame unless the BLE helmet client is connected.
        if(!TextUtils.isEmpty(command))
            sendCommand(command);
    }

    public void setListener(ScanDeviceCallback listener){
        if(scanner!=null)
            scanner.setListener(listener);
    }

    /**
     * Only 0, 1 and 2 map to a frame; other values send nothing.
     */
    public void sendModeCommand(int arg){
        String command = "";
        switch(arg) {
            case 0:
                command = "88AA2001010002";
                break;
            case 1:
                command = "88AA2001010202";
                break;
            case 2:
                command = "88AA2001010102";
                break;
        }
        if(!TextUtils.isEmpty(command))
            sendCommand(command);
    }

    /**
     * The BLE helmet client wins when connected. With it, only arg 1 or 2 is accepted, and the
     * frame depends on headset model 1 or 2. Any other model still returns true although nothing
     * is sent.
     */
    public boolean sendSwitchCommand(int arg){

        if(sppClient != null && sppClient.isConnected()){
            switch(arg) {
                case 1:
                    if(sppClient.getHeadsetModel() == 1) {
                        sppClient.sendCommands(new String[]{"55AA130B0100033F00C801F005FF3F0002"});
                    }else if(sppClient.getHeadsetModel() == 2){
                        sppClient.sendCommands(new String[]{"55AA100201041002"});
                    }
                    break;
                case 2:
                    if(sppClient.getHeadsetModel() == 1) {
                        sppClient.sendCommands(new String[]{"55AA130B0101033F00C801F005FF3F0002"});
                    }else if(sppClient.getHeadsetModel() == 2){
                        sppClient.sendCommands(new String[]{"55AA100201051002"});
                    }
                    break;

                default:
                    return false;
            }
            return true;
        }else if(isJetConnected() && isJetReady()){
            return HelmetSppManager.getInstance().sendLampCommand(arg);
        }
        return false;
    }

    /**
     * The dispatcher is built once and then reused, so the type and listener source from the first
     * connect stay in effect until disconnect(2) clears it.
     */
    private void connectJet(int type, BluetoothDevice device) {
        if (jetClient == null) {
            jetClient = BleDeviceController.getInstance(context);
        }
        logger.error("connect =  mJetManager=" + jetClient);
        if (gattCallback == null) {
            this.gattCallback = new RockerEventDispatcher(this.jetListenerSource, this.context, type);
        }
        jetClient.setCallback(this.gattCallback);
        jetClient.connect(device);
    }

    public void sendCommands(String[] hexData) {
        if (sppClient == null || !sppClient.isConnected()) {
            return;
        }
        sppClient.sendCommands(hexData);
    }

    /**
     * The SPP manager takes priority over the BLE helmet client. Returns false when neither can
     * send.
     */
    public boolean sendPollCommand(){
        if(jetManager!=null && jetManager.isChannelReady()){
            jetManager.sendText("04FF010100",true);
            return true;
        }else if(sppClient != null && sppClient.isConnected()){
            sppClient.sendCommand("04FF010100");
            return true;
        }
        return false;
    }

    public boolean canScan(){
        return scanner!=null && scanner.startScan(bluetoothAdapter);
    }

    public boolean isScanRunning(){
        return scanner!=null && scanner.stopScan();
    }

    private void initAdapter(Context context) {
        //initialize BluetoothAdapter
        if(bluetoothAdapter == null){
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if(bluetoothManager!=null){
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
    }

    public boolean isAdapterAvailable(){
        return bluetoothAdapter!=null;
    }

    /**
     * Fetches the adapter itself when init() has not set one.
     */
    public boolean isAdapterEnabled(Context context){
        if(bluetoothAdapter == null){
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter!=null && bluetoothAdapter.isEnabled();
    }

    public boolean connect(String address,int type,boolean isSpp, boolean fromReConnect){
        logger.error("connect ===" + address +
                "; type ==" + type +
                "; isSpp ==" + isSpp +
                "; ==" + (bluetoothAdapter != null));
        // checkBluetoothAddress accepts only upper-case colon form, e.g. "00:11:22:AA:BB:CC";
        // "00:11:22:aa:bb:cc" returns false.
        if(bluetoothAdapter == null || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // The type code selects the client. A true result means the connect was dispatched, not
        // that a link exists.
        switch(type){
            case 1:
                connectSpp(address, type, isSpp, device, fromReConnect);
                break;
            case 3:
                connectType3(type, device);
                break;
            case 4:
                connectGatt(type, device);
                break;
            case 2:
                connectJet(type, device);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * With isSpp the classic SPP manager connects by address, and its exceptions are only printed.
     * Otherwise the BLE helmet client is used.
     */
    private void connectSpp(String address, int type, boolean isSpp, BluetoothDevice device, boolean fromReConnect) {
        if(isSpp){
            jetManager = HelmetSppManager.getInstance();
            jetManager.init(context);
            try {
                jetManager.connectDevice(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            if(sppClient == null){
                sppClient = HelmetBleManager.getInstance(context);
            }
            if(sppCallback == null){
                sppCallback = new HelmetEventDispatcher(sppListenerSource,context,type);
            }
            sppClient.setCallback(sppCallback);
            // pendingAddress is consumed by one connect attempt and cleared whether or not it was
            // set.
            if(!TextUtils.isEmpty(pendingAddress)){
                sppClient.setHeadsetAddress(pendingAddress);
            }
            pendingAddress = null;
            sppClient.connectDevice(device, fromReConnect);
        }
    }

    /**
     * The listener is created again only after disconnect(4) has cleared it.
     */
    private void connectGatt(int type, BluetoothDevice device) {
        gattClient = CadenceSensor.getInstance(context);
        if(gattListener == null){
            gattListener = new CadenceManager(gattListenerSource,context,type);
        }
        gattClient.setCallback(gattListener);
        gattClient.connect(device);
    }

    /**
     * The listener is created again only after disconnect(3) has cleared it.
     */
    private void connectType3(int type, BluetoothDevice device) {
        type3Client = HeartRateManager.getInstance(context);
        if(type3Listener == null){
            type3Listener = new HeartRateEventDispatcher(type3ListenerSource,context,type);
        }
        type3Client.setCallback(type3Listener);
        type3Client.connect(device);
    }

    /**
     * Always uses type 1 for the dispatcher and the reconnect flag true, and sets the headset
     * address even when it is null or empty.
     */
    public boolean connectSppTo(String address,String headsetAddress){
        if(bluetoothAdapter == null || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        if(sppClient == null){
            sppClient = HelmetBleManager.getInstance(context);
        }
        if(sppCallback == null){
            sppCallback = new HelmetEventDispatcher(sppListenerSource, context, 1);
        }
        sppClient.setCallback(sppCallback);
        sppClient.setHeadsetAddress(headsetAddress);
        sppClient.connectDevice(device,true);
        return true;
    }

    /**
     * True if either the BLE helmet client or the SPP manager is usable.
     */
    public boolean isConnected() {
        return (sppClient != null && sppClient.isConnected()) || HelmetSppManager.getInstance().isChannelReady();
    }

    public void sendCommand(String data) {
        if(sppClient != null && sppClient.isConnected()) {
            sppClient.sendCommand(data);
        }
    }

    /**
     * Requires a prior BLE helmet connect, because sppClient is not null-checked here.
     */
    public void resetSpp(){
        sppClient.stopFallDownPoll();
    }

    public void sendResetCommand(){
        if(sppClient != null && sppClient.isConnected()) {
            sppClient.sendCommand("88AA21000102");
        }
    }

    public boolean isJetConnected(){
        return this.jetClient != null && this.jetClient.isConnected();
    }

    public boolean isJetReady(){
        return HelmetSppManager.getInstance().isChannelReady();
    }

    /**
     * With isSpp, a ready SPP manager takes the rename path before the BLE helmet client. Without
     * it, only types 1, 4 and 2 send; other types are ignored.
     */
    public void sendData(boolean isSpp, String data, int type){
        if(isSpp) {
            if(HelmetSppManager.getInstance().isChannelReady()) {
                HelmetSppManager.getInstance().sendRenameCommand(data,type);
            }else if(sppClient!=null){
                sppClient.sendFormattedCommand(data, type);
            }
        }else{
            switch(type){
                case 1:
                    if (sppClient != null) {
                        sppClient.sendHexCommand(data);
                    }
                    break;
                case 4:
                    if (gattClient != null) {
                        gattClient.sendCommand(data);
                    }
                    break;
                case 2:
                    if (jetClient != null) {
                        this.jetClient.changeDeviceName(data);
                    }
                    break;
            }

        }
    }

    /**
     * Callbacks are detached before any close, so closing does not report back into the
     * dispatchers.
     */
    private void releaseCallback() {
        if (sppClient!=null) {
            sppClient.setCallback(null);
        }
        if (jetClient!=null) {
            jetClient.setCallback(null);
        }
        if (gattClient!=null) {
            gattClient.setCallback(null);
        }
        if (type3Client!=null) {
            type3Client.setCallback(null);
        }
        clearHelpers();
    }

    /**
     * A ready SPP manager is disconnected instead of closing the BLE helmet client; sppClient is
     * closed only when the manager is not ready.
     */
    private void releaseDevice() {
        if(HelmetSppManager.getInstance().isChannelReady()) {
            HelmetSppManager.getInstance().disconnectDevice(false);
        }else if(sppClient != null){
            sppClient.close();
            sppCallback = null;
        }
        if(gattClient != null){
            gattClient.close();
        }
        if(type3Client != null){
            type3Client.close();
        }
        if (this.jetClient != null) {
            this.jetClient.close();
        }
    }

    /**
     * Clearing the dispatcher makes the next connect of that type build a new one with the current
     * listener source.
     */
    public void disconnect(int type){
        switch(type){
            case 1:
                // For type 1 a ready SPP manager takes precedence and sppClient is left untouched.
                if(HelmetSppManager.getInstance().isChannelReady()){
                    HelmetSppManager.getInstance().disconnectDevice(true);
                    break;
                }
                if(sppClient!=null){
                    sppClient.disconnect();
                    sppCallback = null;
                }
                break;
            case 4:
                if(gattClient!=null){
                    gattClient.disconnect();
                    gattListener = null;
                }
                break;
            case 3:
                if(type3Client!=null){
                    type3Client.disconnect();
                    type3Listener = null;
                }
                break;
            case 2:
                if (this.jetClient != null) {
                    this.jetClient.disconnect();
                    this.gattCallback = null;
                    break;
                }
                break;
        }
    }

    /**
     * Returns null for an unknown type or a type with no client yet.
     */
    public String getDeviceInfo(int type) {
        switch(type){
            case 1:
                if(sppClient!=null){
                    return sppClient.getDeviceAddress();
                }
                break;
            case 4:
                if(gattClient!=null){
                    return gattClient.getDeviceAddress();
                }
                break;
            case 3:
                if(type3Client!=null){
                    return type3Client.getDeviceAddress();
                }
                break;
            case 2:
                if (this.jetClient != null) {
                    return this.jetClient.getDeviceAddress();
                }
                break;
        }
        return null;
    }

    /**
     * Returns 0 without a client, otherwise the client's connection state value.
     */
    public int getRssi() {
        if(sppClient==null)
            return 0;
        return sppClient.getConnectionState();
    }

    /**
     * Returns 2 when no BLE helmet client exists, otherwise its headset model.
     */
    public int getSppState(){
        if(sppClient==null){
            return 2;
        }
        return sppClient.getHeadsetModel();
    }

    /**
     * Device events are ignored first so that the disconnect done by releaseDevice runs with
     * events suppressed. Dropping the instance forces re-init on next use.
     */
    public void release() {
        HelmetSppManager.getInstance().setIgnoreDeviceEvents(true);
        releaseCallback();
        releaseDevice();
        this.bluetoothAdapter = null;
        this.context = null;
        this.scanner = null;
        this.sppClient = null;
        this.gattClient = null;
        this.type3Client = null;
        this.jetClient = null;
        instance = null;
    }

    /**
     * For types 1, 4 and 2 without a connected client, a ready SPP manager gets
     * sendStopCommands(type) instead. Type 3 has no fallback.
     */
    public void requestRead(int type) {
        switch(type){
            case 1:
                if(sppClient != null && sppClient.isConnected()) {
                    sppClient.readBatteryLevel();
                }else if(HelmetSppManager.getInstance().isChannelReady()){
                    HelmetSppManager.getInstance().sendStopCommands(type);
                }
                break;
            case 3:
                if(type3Client != null && type3Client.isConnected()) {
                    type3Client.readBatteryLevel();
                }
                break;
            case 4:
                if(gattClient != null && gattClient.isConnected()) {
                    gattClient.readBatteryLevel();
                }else if(HelmetSppManager.getInstance().isChannelReady()){
                    HelmetSppManager.getInstance().sendStopCommands(type);
                }
                break;
            case 2:
                if (this.jetClient != null && this.jetClient.isConnected()) {
                    this.jetClient.readBatteryLevel();
                }else if (HelmetSppManager.getInstance().isChannelReady()) {
                    HelmetSppManager.getInstance().sendStopCommands(type);
                }
                break;
        }
    }
}
