/*
 * Exercises BleManager, the device and scan presenters, HeadsetManager and the SPP helmet path
 * under Robolectric, with VirtualPeer objects answering on the links the app opens. Each
 * connecting test has the code under test open a link first, waits until a BluetoothGatt or SPP
 * socket exists for the address, and only then attaches a peer to it. Results are checked through
 * broadcast intents, calls on the device view and settings saved by AppSettings. setUp initialises
 * the BleManager singleton before every test and tearDown releases it, and several tests reset
 * other singletons by reflection because those outlive the test's Application.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.ble3.HexUtils;
import app.channel.DeviceManager;
import app.headset.HeadsetManager;
import app.helmet.spp.HelmetSppManager;
import app.prefs.AppSettings;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.DeviceModel;

import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import presenter.DevicePresenter;
import presenter.DeviceView;
import scan.ScanPresenter;
import scan.ScanView;
import standin.ble.VirtualPeer;
import standin.ble.VirtualSppHelmet;

/** Connecting each kind of device through BleManager, with a stand-in peer on the other end. */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
    /**
     * Robolectric's Application for this test; its package manager, broadcast list and settings
     * are what the tests set up and read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by scanView.onDeviceFound; the scan test expects exactly one entry here once the
     * strap's hit has been rejected.
     */
    private final List<DeviceModel> found = new ArrayList<>();
    // a field: presenters hold their view weakly
    private final List<String> pageCalls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Each DeviceView call is recorded as its method name plus Arrays.toString of its arguments,
     * so onBatteryChanged(80) becomes "onBatteryChanged[80]" and a call with no arguments, such as
     * finishScreen, records the bare name. The list is copy-on-write, so calls arriving from other
     * threads can be recorded while the test reads it.
     */
    private final DeviceView deviceView = (DeviceView) Proxy.newProxyInstance(DeviceView.class.getClassLoader(),
            new Class<?>[]{DeviceView.class}, (p, m, a) -> pageCalls.add(m.getName() + (a == null ? "" : Arrays.toString(a))));
    /**
     * Only found hits matter to the scan test, so a scan timeout is ignored.
     */
    private final ScanView scanView = new ScanView() {
        public void onDeviceFound(DeviceModel model) { found.add(model); }
        public void onScanTimeout() { }
    };

    @Before
    public void setUp() throws Exception {
        // Declares LE support and switches the default adapter on before init, so init sees a
        // device with Bluetooth LE enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleManager.getInstance().init(app);
    }

    @After
    public void tearDown() {
        // BleManager is a singleton shared by every test, so each test releases it; the SPP test
        // notes that release also leaves SPP events ignored until they are switched back on.
        BleManager.getInstance().release();
    }

    /** The helmet's headset is bonded and its A2DP link comes up. */
    public static void headsetUp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:56");
        shadowOf(headset).setName("Helmetphone-RS");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        // setBondedDevices replaces the whole bonded set, so this headset becomes the only bonded
        // device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        // An A2DP proxy that reports the headset as connected is registered on the adapter, so
        // code that asks the adapter for the A2DP profile finds the headset's link up.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /** The peer takes the app's place on the link the app opened to this address. */
    public static void attach(String address, VirtualPeer peer) {
        // Each connectGatt to the address adds a gatt to this list, and the newest one is taken as
        // the live link; on an empty list get(-1) throws, so callers await a non-empty list first.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt link = shadowOf(gatt);
        // Every peer service is made discoverable, and each of its characteristics is allowed
        // notifications, so the app's enabling of notifications succeeds on this link.
        for (BluetoothGattService s : peer.services) {
            link.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) link.allowCharacteristicNotification(c);
        }
        // Order matters: connect reads the app's own callback from the link before setGattCallback
        // replaces it with the peer, so the peer sits between the link and the app.
        peer.connect(gatt, link.getGattCallback());
        link.setGattCallback(peer);
    }

    /**
     * Polls up to 400 times, each time advancing the main looper by 50 ms and sleeping 10 ms so
     * background threads can run: up to 20 s of looper time and about 4 s of real time. The final
     * assertTrue fails the test if the condition still does not hold.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the most recent broadcast with this action, or null when none was sent, so extras
     * read from it reflect the newest event.
     */
    Intent sent(String action) {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
        return last;
    }

    /** The device page: pair the headset, connect the helmet, show it, rename it, lose it, unbind it. */
    @Test
    public void devicePageConnectsRenamesAndUnbindsTheHelmet() throws Exception {
        SkiApplication.instance = app; // set by the Application at start
        // DeviceManager outlives the test's Application: its receiver goes on this one
        ReflectionHelpers.setField(DeviceManager.getInstance(), "eventReceiver", null);
        DeviceManager.getInstance().registerDeviceReceiver();
        String address = "00:11:22:33:44:55";
        // Battery 80, software "1.2.0" and hardware "3": the assertions below expect the app to
        // report them as 80, "V1.2.0" and "V3".
        VirtualPeer helmet = new VirtualPeer(VirtualPeer.HELMET, 80, "1.2.0", "3");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        headsetUp();

        DeviceModel model = new DeviceModel();
        model.deviceName = "Helmet X";
        model.macAddress = address;
        // Type 1 is the same type that the SPP and hardware tests pass to BleManager.connect for a
        // helmet.
        model.deviceType = 1;
        DevicePresenter page = new DevicePresenter(app);
        page.attachView(deviceView);
        page.connectDevice(model);
        // attach takes the newest gatt for the address, so it must wait until the presenter's
        // connect has created one.
        await(() -> !shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts().isEmpty());
        attach(address, helmet);
        await(() -> model.isConn && "V3".equals(model.hardwareV));
        assertEquals("V1.2.0", model.softwareV);
        assertEquals(80, model.battery);
        assertTrue(pageCalls.contains("onBatteryChanged[80]"));
        // A successful connect leaves the model saved in AppSettings under the same address.
        assertEquals(address, AppSettings.getInstance().getDeviceModel(app).macAddress);

        // rename: the name goes out in the helmet's name frame
        page.saveDeviceName("Rider");
        // Only the prefix of each written frame is compared, and any single write carrying it is
        // enough; the bytes after the prefix are not checked.
        await(() -> helmet.written.stream().anyMatch(w -> HexUtils.bytesToHex(w).startsWith("88AAC0140152696465720000")));
        assertEquals("Rider", AppSettings.getInstance().getDeviceModel(app).deviceName);
        // frames on demand: a button and a fall (the code's own frames)
        helmet.notifyEvent(HexUtils.hexStringToBytes("55AA0AA2A0000105"));
        // The button frame is notified before the fall frame, so once the fall broadcast is seen
        // the button broadcast is checked without waiting, relying on the frames being handled in
        // order.
        helmet.notifyEvent(HexUtils.hexStringToBytes("88AAB20000"));
        await(() -> sent("com.zaltarix.ble.helmet.EVENT_BLE_HELMET_FALLDOWN") != null);
        assertTrue(sent("com.zaltarix.ble.rocker.EVENT_BLE_DOWN_DOWN") != null);
        // an unasked drop of a live session is the loss alarm
        helmet.lose();
        await(() -> sent("com.zaltarix.ble.helmet.LOSS_EVENT") != null);

        // (the helmet reconnects; its headset check runs 2 s after, its headset scan 5 s more)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // unbind: the link is closed and the saved helmet forgotten; commands are then dropped
        page.unbindDevice();
        // Once unbound, commands must reach nobody: sendPollCommand returns false, and after 100
        // ms of real time for any background writer the peer's write count is unchanged.
        await(() -> !BleManager.getInstance().isConnected());
        assertTrue(pageCalls.contains("finishScreen"));
        assertEquals(null, AppSettings.getInstance().getDeviceModel(app));
        int before = helmet.written.size();
        BleManager.getInstance().sendCommand("88AA21000102");
        assertEquals(false, BleManager.getInstance().sendPollCommand());
        Thread.sleep(100);
        assertEquals(before, helmet.written.size());
    }

    @Test
    public void sensorsConnectAndReport() throws Exception {
        VirtualPeer strap = new VirtualPeer(VirtualPeer.HEART_RATE, 90, "1", "1");
        VirtualPeer cadence = new VirtualPeer(VirtualPeer.CADENCE, 70, "1", "1");
        VirtualPeer remote = new VirtualPeer(VirtualPeer.REMOTE, 60, "1", "1");
        BleManager ble = BleManager.getInstance();
        // Types 3, 4 and 2 are connected here to the heart-rate, cadence and remote peers; each
        // connect must return true before its peer can be attached.
        assertTrue(ble.connect("00:11:22:33:44:03", 3, false, false));
        attach("00:11:22:33:44:03", strap);
        assertTrue(ble.connect("00:11:22:33:44:04", 4, false, false));
        attach("00:11:22:33:44:04", cadence);
        assertTrue(ble.connect("00:11:22:33:44:02", 2, false, false));
        attach("00:11:22:33:44:02", remote);
        // All three connected broadcasts are awaited together, so the order in which the links
        // come up does not matter.
        await(() -> sent("com.zaltarix.ble.conn.EVENT_BLE_CONN_HEART_RATE_CONNECTED") != null
                && sent("com.zaltarix.ble.conn.EVENT_BLE_CONN_CADENCE_CONNECTED") != null
                && sent("com.zaltarix.ble.conn.EVENT_BLE_CONN_ROCKER_CONNECTED") != null);
        assertEquals(70, sent("com.zaltarix.ble.battery.EVENT_BLE_CADENCE_BATTERY_INFO").getIntExtra("DEVICE_BATTERY_VALUE_KEY", 0));

        // heart rate: flags bit 0 selects 8 or 16 bits
        strap.notifyHeartRate(72);
        // Read right after notifyHeartRate with no await, so the broadcast must already have been
        // sent during the notify call.
        assertEquals(72, sent("com.zaltarix.ble.data.EVENT_BLE_HEART_RATE_DATA_INFO").getIntExtra("com.zaltarix_HEART_RATE_VALUE_KEY", 0));
        // Flags 1 marks a 16-bit little-endian value: 0x2C + 0x01 * 256 = 44 + 256 = 300.
        strap.notifyEvent(new byte[]{1, 0x2C, 0x01});
        assertEquals(300, sent("com.zaltarix.ble.data.EVENT_BLE_HEART_RATE_DATA_INFO").getIntExtra("com.zaltarix_HEART_RATE_VALUE_KEY", 0));
        // cadence: two crank revolutions in one second
        cadence.notifyCrank(10, 1024);
        cadence.notifyCrank(12, 2048);
        assertEquals(120, sent("com.zaltarix.ble.data.EVENT_BLE_CADENCE_DATA_INFO").getIntExtra("com.zaltarix_CADENCE_VALUE_KEY", 0));
        // remote: code 29 is a short press of the call button
        remote.notifyEvent(new byte[]{29});
        assertTrue(sent("com.zaltarix.ble.rocker.EVENT_BLE_CALL_DOWN") != null);
    }

    @Test
    public void scanListsTheHelmetOnly() throws Exception {
        ScanPresenter scan = new ScanPresenter(app);
        scan.attachView(scanView);
        scan.initBluetooth();
        scan.startScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Takes the first callback that startScan registered with the LE scanner; the hits below
        // are fed straight into it.
        ScanCallback hits = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        byte[] strap = new VirtualPeer(VirtualPeer.HEART_RATE, 1, "1", "1").advertising("Strap", null);
        // A heart-rate advertisement with a valid record; the scan must not list it.
        hits.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:13"), ScanRecord.parseFromBytes(strap), -50, 0));
        // the filter drops a hit that follows the last one within 15 ms
        shadowOf(Looper.getMainLooper()).idle();
        // Fifty real milliseconds puts the helmet hit outside the 15 ms window, so the filter
        // cannot drop it as a follow-up to the strap hit.
        Thread.sleep(50);
        // The second argument to advertising comes back as the model's sppMacAddress, as checked
        // below.
        byte[] helmet = new VirtualPeer(VirtualPeer.HELMET, 1, "1", "1").advertising("Helmet X", "AA:BB:CC:DD:EE:FF");
        hits.onScanResult(1, new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:11"), ScanRecord.parseFromBytes(helmet), -60, 0));
        await(() -> !found.isEmpty());
        assertEquals(1, found.size());
        assertEquals("Helmet X", found.get(0).deviceName);
        assertEquals("00:11:22:33:44:11", found.get(0).macAddress);
        assertEquals("AA:BB:CC:DD:EE:FF", found.get(0).sppMacAddress);
    }

    @Test
    public void helmetConnectsOverSppWithItsHeadset() throws Exception {
        String address = "00:11:22:33:44:21";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // the helmet's headset is bonded and its A2DP link is up
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // BleManager.release() (at app exit, here each test's end) leaves SPP events ignored
        HelmetSppManager.getInstance().setIgnoreDeviceEvents(false);
        // With the third argument true the connect goes over an SPP socket, which the test waits
        // for instead of a gatt.
        assertTrue(BleManager.getInstance().connect(address, 1, true, false));
        await(() -> socket() != null);
        ShadowBluetoothSocket link = shadowOf(socket());
        // The helmet reads what the app writes from the socket's output sink and answers through
        // its input feeder; 64 is the battery level checked below.
        VirtualSppHelmet helmet = new VirtualSppHelmet(link.getOutputStreamSink(), link.getInputStreamFeeder(), 64);
        await(() -> sent("com.zaltarix.ble.conn.EVENT_BLE_CONN_HELMET_CONNECTED") != null);
        assertTrue(BleManager.getInstance().isConnected());
        BleManager.getInstance().requestRead(1);
        await(() -> sent("com.zaltarix.ble.battery.EVENT_BLE_HELMET_BATTERY_INFO") != null);
        assertEquals(64, sent("com.zaltarix.ble.battery.EVENT_BLE_HELMET_BATTERY_INFO").getIntExtra("DEVICE_BATTERY_VALUE_KEY", 0));
        helmet.send("55AA0AA2A0000107");
        await(() -> sent("com.zaltarix.ble.rocker.EVENT_BLE_LEFT_DOWN") != null);
        // After disconnect both stream ends are closed, ending anything still reading or writing
        // on them.
        BleManager.getInstance().disconnect(1);
        await(() -> !BleManager.getInstance().isConnected());
        link.getInputStreamFeeder().close();
        link.getOutputStreamSink().close();
    }

    /** A headset found without a signal-strength extra is passed over; one with it is taken. */
    @Test
    public void headsetFoundWithoutSignalStrengthIsPassedOver() throws Exception {
        // Clearing the singleton makes getInstance build a manager initialised with this test's
        // Application.
        ReflectionHelpers.setStaticField(HeadsetManager.class, "instance", null);
        HeadsetManager headsets = HeadsetManager.getInstance();
        headsets.init(app);
        assertTrue(headsets.startScan());
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:59"));
        found.putExtra(BluetoothDevice.EXTRA_NAME, "Helmetphone-RS");
        app.sendBroadcast(found);
        shadowOf(Looper.getMainLooper()).idle();
        // ACTION_FOUND without EXTRA_RSSI leaves no scan device; the same intent with an RSSI of
        // -60 is then taken.
        assertEquals(null, headsets.getScanDevice());
        found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
        app.sendBroadcast(found);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:33:44:59", headsets.getScanDevice().getAddress());
        // its scan receiver stays on this test's Application
        ReflectionHelpers.setStaticField(HeadsetManager.class, "instance", null);
    }

    /** A helmet whose device information has no model number and no firmware revision still reports its hardware. */
    @Test
    public void helmetWithoutModelNumberOrFirmwareRevisionReportsItsHardware() throws Exception {
        String address = "00:11:22:33:44:57";
        // the helmet's managers outlive the test's Application: this test makes its own
        ReflectionHelpers.setStaticField(bluetooth.HelmetBleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HeadsetManager.class, "instance", null);
        VirtualPeer helmet = new VirtualPeer(VirtualPeer.HELMET, 80, "1.2.0", "3");
        for (BluetoothGattService s : helmet.services) {
            // Removes the characteristics whose UUIDs begin 00002a24 and 00002a28, Model Number
            // String and Software Revision String in the Bluetooth SIG numbering.
            s.getCharacteristics().removeIf(c -> c.getUuid().toString().startsWith("00002a24")
                    || c.getUuid().toString().startsWith("00002a28"));
        }
        headsetUp();
        assertTrue(BleManager.getInstance().connect(address, 1, false, false));
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts().isEmpty());
        attach(address, helmet);
        await(() -> sent("HELMET_DEVICE_HARDWARE_VERSION") != null);
        assertEquals("V3", sent("HELMET_DEVICE_HARDWARE_VERSION").getStringExtra("HELMET_DEVICE_HARDWARE_VERSION_DATA"));
    }

    /** A strap whose measurement has no notification switch (CCCD) still comes up connected. */
    @Test
    public void strapWithoutNotificationSwitchStillComesUp() throws Exception {
        // Cleared so a new HeartRateManager serves this connect.
        ReflectionHelpers.setStaticField(bluetooth.heartrate.HeartRateManager.class, "instance", null);
        VirtualPeer strap = new VirtualPeer(VirtualPeer.HEART_RATE, 90, "1", "1");
        for (BluetoothGattService s : strap.services) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                // 0x2A37 is the Heart Rate Measurement characteristic; clearing its descriptors
                // takes away the descriptor the app would write to enable notifications.
                if (c.getUuid().toString().startsWith("00002a37")) c.getDescriptors().clear();
            }
        }
        assertTrue(BleManager.getInstance().connect("00:11:22:33:44:05", 3, false, false));
        attach("00:11:22:33:44:05", strap);
        await(() -> sent("com.zaltarix.ble.conn.EVENT_BLE_CONN_HEART_RATE_CONNECTED") != null);
    }

    /** The socket of the app's SPP link (the shadows keep no list of them). */
    static BluetoothSocket socket() {
        // Reads HelmetSppManager's private connection and then its socket; returns null until a
        // connection object exists.
        Object link = ReflectionHelpers.getField(HelmetSppManager.getInstance(), "sppConnection");
        return link == null ? null : ReflectionHelpers.getField(link, "socket");
    }
}
