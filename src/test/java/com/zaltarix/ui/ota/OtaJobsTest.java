package com.zaltarix.ui.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrero.ZaltaRixFileProvider;
import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.StandInServers;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.service.CommDfuService;
import com.zaltarix.ui.device.DeviceActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.ble.BleManager;
import app.channel.DeviceManager;
import app.headset.HeadsetManager;
import bluetooth.HelmetBleManager;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import no.nordicsemi.android.dfu.DfuBaseService;
import standin.ble.VirtualPeer;
import standin.server.StandInServer;

/** The helmet firmware upgrade, opened from the device page, against the stand-in server and helmet. */
@RunWith(RobolectricTestRunner.class)
public class OtaJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final byte[] FIRMWARE = "PK firmware 1.3.0".getBytes();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final VirtualPeer helmet = new VirtualPeer(VirtualPeer.HELMET, 80, "1.2.0", "3");
    private StandInServer server;
    private ActivityController<DeviceOtaActivity> ota;

    @Before
    public void setUp() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        SkiApplication.instance = SkiApplication.appContext = app;
        // the helmet's managers outlive the test's Application: each test makes its own
        ReflectionHelpers.setStaticField(HelmetBleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HeadsetManager.class, "instance", null);
        BleManager.getInstance().init(app);
        // DeviceManager outlives the test's Application: its receiver goes on this one
        ReflectionHelpers.setField(DeviceManager.getInstance(), "eventReceiver", null);
        DeviceManager.getInstance().registerDeviceReceiver();
        // FileProvider keeps the folders of the first test's files
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = StandInServers.start(folder.getRoot());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        if (ota != null) ota.pause().stop().destroy();
        BleManager.getInstance().release();
        RxJavaPlugins.reset();
        StandInServers.stop(server);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) ota.get().findViewById(id)).getText().toString();
    }

    /** Publishes firmware VERSION, connects the helmet from its device page and taps the firmware row. */
    private void openOta(String version) throws Exception {
        new File(folder.getRoot(), "firmware").mkdirs();
        Files.write(new File(folder.getRoot(), "firmware/" + version + ".zip").toPath(), FIRMWARE);
        // the helmet's headset is bonded and its A2DP link comes up
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:56");
        shadowOf(headset).setName("Helmetphone-RS");
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        DeviceModel model = new DeviceModel();
        model.deviceName = "Helmet X";
        model.macAddress = ADDRESS;
        model.deviceType = 1;
        DeviceActivity page = Robolectric.buildActivity(DeviceActivity.class,
                new Intent(app, DeviceActivity.class).putExtra("device_bean_key", model)).setup().get();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        await(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        // the stand-in helmet takes the app's place on the link it opened
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        ShadowBluetoothGatt link = shadowOf(gatts.get(gatts.size() - 1));
        for (BluetoothGattService s : helmet.services) {
            link.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) link.allowCharacteristicNotification(c);
        }
        helmet.connect(gatts.get(gatts.size() - 1), link.getGattCallback());
        link.setGattCallback(helmet);
        await(() -> DeviceManager.getInstance().getHelmetDevice() != null && "V3".equals(DeviceManager.getInstance().getHelmetDevice().hardwareV));
        assertTrue(page.findViewById(R.id.layout_actor_info_ota).performClick());
        ota = Robolectric.buildActivity(DeviceOtaActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        await(() -> text(R.id.tv_ota_version).length() > 0 || text(R.id.tv_upgrade_tip).length() > 0);
        assertEquals("Current version V1.2.0", text(R.id.tv_upgrade_title));
    }

    /** What the Nordic DFU service broadcasts for the progress it reaches (or, with BROADCAST_ERROR, its errors). */
    private void dfu(String action, int... steps) {
        for (int step : steps) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)
                    .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS).putExtra(DfuBaseService.EXTRA_DATA, step));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Downloads the newer firmware, switches the helmet into DFU mode and finds its bootloader: the DFU service starts. */
    private void startDfu() throws Exception {
        openOta("1.3.0");
        assertEquals("Latest version  1.3.0", text(R.id.tv_ota_version));
        assertTrue(ota.get().findViewById(R.id.tv_ota_confirm).performClick());
        // the file lands in the ota folder; the helmet gets the start-DFU command and restarts
        await(() -> helmet.written.stream().anyMatch(w -> w.length == 2 && w[0] == 1 && w[1] == 4));
        await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // its bootloader advertises at the helmet's address
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onScanResult(1, new ScanResult(
                adapter.getRemoteDevice(ADDRESS), ScanRecord.parseFromBytes(helmet.advertising("DfuTarg", null)), -50, 0));
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(CommDfuService.class.getName(), dfu.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveService(dfu, 0));
        assertEquals(ADDRESS, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // the service reads the zip through the app's FileProvider
        Uri zip = dfu.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI);
        assertTrue(zip.getPath().endsWith(".zip"));
        assertTrue(new File(app.getExternalFilesDir(null), "ota/file/" + zip.getLastPathSegment()).exists());
        Robolectric.buildContentProvider(ZaltaRixFileProvider.class).create(app.getPackageManager()
                .resolveContentProvider("com.zaltarix.fileprovider", PackageManager.GET_META_DATA));
        try (InputStream in = app.getContentResolver().openInputStream(zip)) {
            assertEquals(new String(FIRMWARE), new Scanner(in).useDelimiter("\\A").next());
        }
    }

    @Test
    public void newerFirmwareIsDownloadedAndFlashed() throws Exception {
        startDfu();
        dfu(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_STARTING, 0, 50);
        assertEquals("Upgrading…", text(R.id.tv_upgrade_title));
        dfu(DfuBaseService.BROADCAST_PROGRESS, 100, DfuBaseService.PROGRESS_COMPLETED);
        assertEquals("Upgrade finished", text(R.id.tv_upgrade_title));
        assertEquals("OK", text(R.id.tv_ota_confirm));
    }

    /** The first DFU error stops the service and starts it again 1.5 s later; the second is the end. */
    @Test
    public void aFailedDfuIsRetriedOnce() throws Exception {
        startDfu();
        dfu(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        assertEquals(CommDfuService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ADDRESS, shadowOf(app).getNextStartedService().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        dfu(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("Upgrade failed", text(R.id.tv_upgrade_title));
        assertEquals("The upgrade did not finish, please try again", text(R.id.tv_upgrade_tip));
    }

    @Test
    public void sameFirmwareIsUpToDate() throws Exception {
        openOta("1.2.0");
        assertEquals("This is the latest version", text(R.id.tv_upgrade_tip));
        assertFalse(ota.get().findViewById(R.id.tv_ota_confirm).isShown()); // no upgrade to the same firmware
    }

    @Test
    public void failedDownloadShowsItsMessage() throws Exception {
        openOta("1.3.0");
        new File(folder.getRoot(), "firmware/1.3.0.zip").delete();
        assertTrue(ota.get().findViewById(R.id.tv_ota_confirm).performClick());
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Downloading the firmware failed", message.getText().toString());
    }
}
