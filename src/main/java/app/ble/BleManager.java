/*
 * Keeps one shared Bluetooth LE coordinator that owns the adapter, an optional scanner and four
 * device clients: helmet, jet controller, heart-rate sensor and cadence sensor. Callers pick a
 * device with an integer type code (1 helmet, 2 jet, 3 heart rate, 4 cadence) in connect,
 * disconnect, getDeviceInfo and requestRead. Each client is created lazily and gets a dispatcher
 * as its callback. Most helmet operations prefer the SPP channel when it is ready and fall back to
 * the BLE helmet client, or the other way round. init must run before connect so that the adapter
 * and context exist. release detaches callbacks, closes clients and drops the shared instance.
 */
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

public class BleManager {

    private static BleManager instance;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanner scanner;

    private HelmetBleManager helmetClient;
    private BleDeviceController jetClient;
    private CadenceSensor cadenceClient;
    private HeartRateManager heartRateClient;

    private HelmetEventDispatcher helmetDispatcher;
    private RockerEventDispatcher jetDispatcher;
    private CadenceManager cadenceDispatcher;
    private HeartRateEventDispatcher heartRateDispatcher;

    private BluetoothListener helmetListenerSource;
    private ControlListener jetListenerSource;
    private CadenceListener cadenceListenerSource;
    private HeartRateListener heartRateListenerSource;

    private String pendingAddress;
    private HelmetSppManager sppManager;
    private TaggedLogger logger = new TaggedLogger("BleClient");

    /**
     * Creates the shared instance on first use; after release() clears it, the next call builds a
     * fresh, uninitialised manager that needs init again.
     */
    public static BleManager getInstance(){
        if(instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void clearHelpers() {
        heartRateListenerSource = null;
        cadenceListenerSource = null;
        jetListenerSource = null;
        helmetListenerSource = null;
    }

    /**
     * A non-null context marks the manager as initialised, so repeated calls return at once until
     * release() resets it.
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
            // Callers must handle this exception: on devices without the LE feature, no adapter is
            // looked up.
            throw new IllegalStateException("当前设备不支持蓝牙4.0");
        }
        //初始化适配器
        initAdapter(context);
    }

    /**
     * Optional step; until it runs, startScan, stopScan and setListener do nothing, and the two
     * scan methods return false.
     */
    public void initScanner() {
        if(scanner == null)
            scanner = BleScanner.getInstance();
    }

    /**
     * Only arguments 0 and 1 map to a frame; any other value leaves the command empty, so nothing
     * is sent. Sending goes through sendCommand, so it reaches only a connected BLE helmet and
     * never the SPP channel.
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
        if(!TextUtils.isEmpty(command))
            sendCommand(command);
    }

    public void setListener(ScanDeviceCallback listener){
        if(scanner!=null)
            scanner.setListener(listener);
    }

    /**
     * Accepts 0, 1 or 2; other values send nothing. As with sendStyleCommand, the frame reaches
     * only a connected BLE helmet.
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
     * A connected BLE helmet takes precedence over the SPP path. With the helmet connected, arg 1
     * or 2 returns true even when the headset model is neither 1 nor 2 and nothing is sent; any
     * other arg returns false. Example: arg 2 on model 2 sends the second model-2 frame and
     * returns true.
     */
    public boolean sendSwitchCommand(int arg){

        if(helmetClient != null && helmetClient.isConnected()){
            switch(arg) {
                case 1:
                    if(helmetClient.getHeadsetModel() == 1) {
                        helmetClient.sendCommands(new String[]{"55AA130B0100033F00C801F005FF3F0002"});
                    }else if(helmetClient.getHeadsetModel() == 2){
                        helmetClient.sendCommands(new String[]{"55AA100201041002"});
                    }
                    break;
                case 2:
                    if(helmetClient.getHeadsetModel() == 1) {
                        helmetClient.sendCommands(new String[]{"55AA130B0101033F00C801F005FF3F0002"});
                    }else if(helmetClient.getHeadsetModel() == 2){
                        helmetClient.sendCommands(new String[]{"55AA100201051002"});
                    }
                    break;

                default:
                    return false;
            }
            return true;
        }else if(isJetConnected() && isSppChannelReady()){
            // Fallback when no BLE helmet is connected: requires both a connected jet client and a
            // ready SPP channel, and returns the SPP manager's own result.
            return HelmetSppManager.getInstance().sendLampCommand(arg);
        }
        return false;
    }

    /**
     * The controller is reused across calls, and the dispatcher is built only once with the first
     * type, so later connects keep it until disconnect(2) clears it.
     */
    private void connectJet(int type, BluetoothDevice device) {
        if (jetClient == null) {
            jetClient = BleDeviceController.getInstance(context);
        }
        logger.error("connect =  mJetManager=" + jetClient);
        if (jetDispatcher == null) {
            this.jetDispatcher = new RockerEventDispatcher(this.jetListenerSource, this.context, type);
        }
        jetClient.setCallback(this.jetDispatcher);
        jetClient.connect(device);
    }

    /**
     * Silently drops the data when the helmet client is missing or not connected.
     */
    public void sendCommands(String[] hexData) {
        if (helmetClient == null || !helmetClient.isConnected()) {
            return;
        }
        helmetClient.sendCommands(hexData);
    }

    /**
     * The SPP channel is preferred over BLE, and both get the same payload. The result only says
     * whether either channel took the command.
     */
    public boolean sendPollCommand(){
        if(sppManager!=null && sppManager.isChannelReady()){
            sppManager.sendText("04FF010100",true);
            return true;
        }else if(helmetClient != null && helmetClient.isConnected()){
            helmetClient.sendCommand("04FF010100");
            return true;
        }
        return false;
    }

    public boolean startScan(){
        return scanner!=null && scanner.startScan(bluetoothAdapter);
    }

    public boolean stopScan(){
        return scanner!=null && scanner.stopScan();
    }

    /**
     * The adapter stays null if the system has no Bluetooth service; isAdapterAvailable reports
     * that case.
     */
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
     * Also fills in the adapter lazily from the given context when init has not provided one.
     */
    public boolean isAdapterEnabled(Context context){
        if(bluetoothAdapter == null){
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter!=null && bluetoothAdapter.isEnabled();
    }

    /**
     * Returns true once the request has been handed to a client, not when the link is established.
     * An unknown type returns false without trying to connect.
     */
    public boolean connect(String address,int type,boolean isSpp, boolean fromReConnect){
        logger.error("connect ===" + address +
                "; type ==" + type +
                "; isSpp ==" + isSpp +
                "; ==" + (bluetoothAdapter != null));
        // checkBluetoothAddress accepts only the colon-separated, upper-case form such as
        // 00:11:22:AA:BB:CC, so lower-case input is rejected here.
        if(bluetoothAdapter == null || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        switch(type){
            case 1:
                connectHelmet(address, type, isSpp, device, fromReConnect);
                break;
            case 3:
                connectHeartRate(type, device);
                break;
            case 4:
                connectCadence(type, device);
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
     * In SPP mode, the BLE device object is ignored and the address goes to the shared SPP
     * manager. A failure there is only printed, so connect still returns true.
     */
    private void connectHelmet(String address, int type, boolean isSpp, BluetoothDevice device, boolean fromReConnect) {
        if(isSpp){
            sppManager = HelmetSppManager.getInstance();
            sppManager.init(context);
            try {
                sppManager.connectDevice(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            if(helmetClient == null){
                helmetClient = HelmetBleManager.getInstance(context);
            }
            if(helmetDispatcher == null){
                helmetDispatcher = new HelmetEventDispatcher(helmetListenerSource,context,type);
            }
            helmetClient.setCallback(helmetDispatcher);
            // A stored headset address is applied at most once; it is cleared whether or not it
            // was used.
            if(!TextUtils.isEmpty(pendingAddress)){
                helmetClient.setHeadsetAddress(pendingAddress);
            }
            pendingAddress = null;
            helmetClient.connectDevice(device, fromReConnect);
        }
    }

    /**
     * The sensor instance is fetched again on each call, but the dispatcher is kept until
     * disconnect(4) clears it.
     */
    private void connectCadence(int type, BluetoothDevice device) {
        cadenceClient = CadenceSensor.getInstance(context);
        if(cadenceDispatcher == null){
            cadenceDispatcher = new CadenceManager(cadenceListenerSource,context,type);
        }
        cadenceClient.setCallback(cadenceDispatcher);
        cadenceClient.connect(device);
    }

    private void connectHeartRate(int type, BluetoothDevice device) {
        heartRateClient = HeartRateManager.getInstance(context);
        if(heartRateDispatcher == null){
            heartRateDispatcher = new HeartRateEventDispatcher(heartRateListenerSource,context,type);
        }
        heartRateClient.setCallback(heartRateDispatcher);
        heartRateClient.connect(device);
    }

    /**
     * Connects the BLE helmet client in reconnect mode, always with a type 1 dispatcher and the
     * given headset address. It returns false only when the adapter is missing or the address is
     * invalid.
     */
    public boolean connectSppTo(String address,String headsetAddress){
        if(bluetoothAdapter == null || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        if(helmetClient == null){
            helmetClient = HelmetBleManager.getInstance(context);
        }
        if(helmetDispatcher == null){
            helmetDispatcher = new HelmetEventDispatcher(helmetListenerSource, context, 1);
        }
        helmetClient.setCallback(helmetDispatcher);
        helmetClient.setHeadsetAddress(headsetAddress);
        helmetClient.connectDevice(device,true);
        return true;
    }

    /**
     * True when either helmet transport is usable: a connected BLE helmet or a ready SPP channel.
     */
    public boolean isConnected() {
        return (helmetClient != null && helmetClient.isConnected()) || HelmetSppManager.getInstance().isChannelReady();
    }

    /**
     * Unlike sendPollCommand, this never falls back to SPP; data is dropped when the BLE helmet is
     * not connected.
     */
    public void sendCommand(String data) {
        if(helmetClient != null && helmetClient.isConnected()) {
            helmetClient.sendCommand(data);
        }
    }

    /**
     * Requires a prior BLE helmet connect, because helmetClient is not null-checked here.
     */
    public void resetSpp(){
        helmetClient.stopFallDownPoll();
    }

    public void sendResetCommand(){
        if(helmetClient != null && helmetClient.isConnected()) {
            helmetClient.sendCommand("88AA21000102");
        }
    }

    public boolean isJetConnected(){
        return this.jetClient != null && this.jetClient.isConnected();
    }

    public boolean isSppChannelReady(){
        return HelmetSppManager.getInstance().isChannelReady();
    }

    /**
     * For isSpp, a ready SPP channel gets a rename command; otherwise the BLE helmet gets a
     * formatted command. Without SPP, the type picks the client: 1 helmet hex, 4 cadence, 2 jet
     * name change, while type 3 and unknown types are ignored. Connection state is not checked
     * here, only that the client exists.
     */
    public void sendData(boolean isSpp, String data, int type){
        if(isSpp) {
            if(HelmetSppManager.getInstance().isChannelReady()) {
                HelmetSppManager.getInstance().sendRenameCommand(data,type);
            }else if(helmetClient!=null){
                helmetClient.sendFormattedCommand(data, type);
            }
        }else{
            switch(type){
                case 1:
                    if (helmetClient != null) {
                        helmetClient.sendHexCommand(data);
                    }
                    break;
                case 4:
                    if (cadenceClient != null) {
                        cadenceClient.sendCommand(data);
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
     * Detaching every callback before releaseDevice closes the clients keeps the dispatchers out
     * of the teardown; the listener sources are cleared as well.
     */
    private void releaseCallback() {
        if (helmetClient!=null) {
            helmetClient.setCallback(null);
        }
        if (jetClient!=null) {
            jetClient.setCallback(null);
        }
        if (cadenceClient!=null) {
            cadenceClient.setCallback(null);
        }
        if (heartRateClient!=null) {
            heartRateClient.setCallback(null);
        }
        clearHelpers();
    }

    /**
     * A ready SPP manager is disconnected instead of closing the BLE helmet client; helmetClient is
     * closed only when the manager is not ready.
     */
    private void releaseDevice() {
        if(HelmetSppManager.getInstance().isChannelReady()) {
            HelmetSppManager.getInstance().disconnectDevice(false);
        }else if(helmetClient != null){
            helmetClient.close();
            helmetDispatcher = null;
        }
        // The cadence, heart-rate and jet clients are closed whenever they exist, regardless of
        // the helmet path taken above.
        if(cadenceClient != null){
            cadenceClient.close();
        }
        if(heartRateClient != null){
            heartRateClient.close();
        }
        if (this.jetClient != null) {
            this.jetClient.close();
        }
    }

    /**
     * Clearing a dispatcher makes the next connect of that type build a new one from the current
     * listener source. Unknown types are ignored.
     */
    public void disconnect(int type){
        switch(type){
            case 1:
                // For type 1 a ready SPP manager takes precedence and helmetClient is left untouched.
                if(HelmetSppManager.getInstance().isChannelReady()){
                    HelmetSppManager.getInstance().disconnectDevice(true);
                    break;
                }
                if(helmetClient!=null){
                    helmetClient.disconnect();
                    helmetDispatcher = null;
                }
                break;
            case 4:
                if(cadenceClient!=null){
                    cadenceClient.disconnect();
                    cadenceDispatcher = null;
                }
                break;
            case 3:
                if(heartRateClient!=null){
                    heartRateClient.disconnect();
                    heartRateDispatcher = null;
                }
                break;
            case 2:
                if (this.jetClient != null) {
                    this.jetClient.disconnect();
                    this.jetDispatcher = null;
                    break;
                }
                break;
        }
    }

    /**
     * Returns the connected device's address, or null when that client was never created or the
     * type is unknown.
     */
    public String getDeviceInfo(int type) {
        switch(type){
            case 1:
                if(helmetClient!=null){
                    return helmetClient.getDeviceAddress();
                }
                break;
            case 4:
                if(cadenceClient!=null){
                    return cadenceClient.getDeviceAddress();
                }
                break;
            case 3:
                if(heartRateClient!=null){
                    return heartRateClient.getDeviceAddress();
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
     * Reports 0 when no helmet client has been created; otherwise it passes on the client's own
     * state value.
     */
    public int getConnectionState() {
        if(helmetClient==null)
            return 0;
        return helmetClient.getConnectionState();
    }

    /**
     * Defaults to model 2 when no helmet client exists yet.
     */
    public int getHeadsetModel(){
        if(helmetClient==null){
            return 2;
        }
        return helmetClient.getHeadsetModel();
    }

    /**
     * SPP device events are switched off first, so the disconnect done in releaseDevice happens
     * while they are ignored. Order matters: callbacks are detached, then devices are closed, then
     * fields are cleared. Dropping the shared instance forces the next getInstance to start over.
     */
    public void release() {
        HelmetSppManager.getInstance().setIgnoreDeviceEvents(true);
        releaseCallback();
        releaseDevice();
        this.bluetoothAdapter = null;
        this.context = null;
        this.scanner = null;
        this.helmetClient = null;
        this.cadenceClient = null;
        this.heartRateClient = null;
        this.jetClient = null;
        instance = null;
    }

    /**
     * Each type reads battery level from its own connected client. Types 1, 4 and 2 fall back to
     * sending stop commands over a ready SPP channel, while type 3 has no fallback.
     */
    public void requestRead(int type) {
        switch(type){
            case 1:
                if(helmetClient != null && helmetClient.isConnected()) {
                    helmetClient.readBatteryLevel();
                }else if(HelmetSppManager.getInstance().isChannelReady()){
                    HelmetSppManager.getInstance().sendStopCommands(type);
                }
                break;
            case 3:
                if(heartRateClient != null && heartRateClient.isConnected()) {
                    heartRateClient.readBatteryLevel();
                }
                break;
            case 4:
                if(cadenceClient != null && cadenceClient.isConnected()) {
                    cadenceClient.readBatteryLevel();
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
