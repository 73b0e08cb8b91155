/*
 * Exercises the helmet's scan, device and home paths. A scan result on ScanDeviceActivity leads to
 * DeviceActivity, which connects the helmet and shows its name and versions; the tests also rename
 * and unbind it, and have it ask for Bluetooth permissions when they are denied. FunService's
 * start reconnects a saved helmet, and a helmet event reaches HomePresenter's view. setUp enables
 * BLE, grants the permissions and clears receiver fields and singleton instances so they are set
 * up again for this test's Application. open builds DeviceActivity from an intent, attaches the
 * VirtualPeer helmet to the GATT the page opened and waits until DeviceManager reports it
 * connected.
 */
package com.zaltarix.ui.device;

import static app.ble.BleJobsTest.attach;
import static app.ble.BleJobsTest.await;
import static app.ble.BleJobsTest.headsetUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ble.BleManager;
import app.ble3.HexUtils;
import app.channel.DeviceManager;
import app.headset.HeadsetManager;
import bluetooth.HelmetBleManager;
import app.main.HomePresenter;
import app.main.HomeView;
import app.prefs.AppSettings;

import com.zaltarix.R;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.service.FunService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.ble.VirtualPeer;

/** The scan and device screens and FunService's reconnect, against the stand-in helmet. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * One address names the scanned device, the saved models and the GATT lookups, so all refer to
     * the same shadow remote device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its "1.2.0" and "3" come back as softwareV "V1.2.0" and hardwareV "V3" in
     * devicePageShowsRenamesAndUnbindsTheHelmet.
     */
    private final VirtualPeer helmet = new VirtualPeer(VirtualPeer.HELMET, 80, "1.2.0", "3");
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // a field: presenters hold their view weakly
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * A dynamic proxy implements each HomeView method by recording its name, so a test can wait
     * for a call such as onFallDetected without a real view.
     */
    private final HomeView home = (HomeView) Proxy.newProxyInstance(HomeView.class.getClassLoader(),
            new Class<?>[]{HomeView.class}, (p, m, a) -> calls.add(m.getName()));

    @Before
    public void setUp() throws Exception {
        // The BLE feature and an enabled adapter are set on the shadows before BleManager.init
        // runs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        BleManager.getInstance().init(app);
        headsetUp();
        // Granted for every test; the permission test denies them again itself before building its
        // page.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // these outlive the test's Application: their receivers go on this one
        ReflectionHelpers.setField(DeviceManager.getInstance(), "eventReceiver", null);
        ReflectionHelpers.setField(DeviceManager.getInstance(), "stateReceiver", null);
        // Clearing the static instance fields lets these managers be set up again for this test
        // rather than reusing objects from an earlier one.
        ReflectionHelpers.setStaticField(HelmetBleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HeadsetManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Releases BleManager's connection so the next test's init starts without it.
        BleManager.getInstance().release();
    }

    /** The page connects the helmet its intent names; the stand-in answers on the link. */
    private DeviceActivity open(Intent intent) throws Exception {
        DeviceManager.getInstance().registerDeviceReceiver(); // as FunService does
        DeviceActivity page = Robolectric.buildActivity(DeviceActivity.class, intent).setup().get();
        // The page opens a GATT on the remote device asynchronously; the helmet can be attached
        // only once that GATT exists.
        await(() -> !shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().isEmpty());
        attach(ADDRESS, helmet);
        // Returns only after DeviceManager marks the helmet connected, so callers see a live link.
        await(() -> DeviceManager.getInstance().getHelmetDevice().isConn);
        return page;
    }

    /** The scan page finds the helmet and hands it to the device page, which connects it. */
    @Test
    public void scanFindsTheHelmetAndConnectsIt() throws Exception {
        ScanDeviceActivity scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        // Letting 500 ms pass gives the page time to start its scan and register a callback before
        // one is read from the scanner's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The advertising bytes carry the name and a second MAC; the saved model's sppMacAddress
        // is checked against that second MAC, not against the scanned device's address.
        ScanRecord record = ScanRecord.parseFromBytes(helmet.advertising("Helmet X", "AA:BB:CC:DD:EE:FF"));
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, new ScanResult(adapter.getRemoteDevice(ADDRESS), record, -60, 0));
        await(scan::isFinishing);
        // The scan page finishes after starting DeviceActivity; the recorded intent is passed to
        // open to build that page.
        DeviceActivity page = open(shadowOf(app).getNextStartedActivity());
        assertEquals("Helmet X", ((TextView) page.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("AA:BB:CC:DD:EE:FF", AppSettings.getInstance().getDeviceModel(app).sppMacAddress);
    }

    /** The page shows the helmet, renames it within 20 bytes of UTF-8 and unbinds it. */
    @Test
    public void devicePageShowsRenamesAndUnbindsTheHelmet() throws Exception {
        DeviceModel model = new DeviceModel();
        model.deviceName = "Helmet X";
        model.macAddress = ADDRESS;
        model.deviceType = 1;
        DeviceActivity.launch(app, model);
        DeviceActivity page = open(shadowOf(app).getNextStartedActivity());
        // Waits until both the version reply and the battery icon have arrived, so the assertions
        // below see the helmet's answers.
        await(() -> "V3".equals(model.hardwareV) && ((ImageView) page.findViewById(R.id.image_battery)).getDrawable() != null);
        assertEquals("V1.2.0", model.softwareV);
        assertEquals("Helmet X", ((TextView) page.findViewById(R.id.textview_name)).getText().toString());

        // seven 3-byte characters are 21 bytes: the name keeps six
        page.findViewById(R.id.layout_actor_info_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment edit = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("EditNameDialogFragment");
        ((TextView) edit.getDialog().findViewById(R.id.et_content)).setText("骑行者头盔一号");
        edit.getDialog().findViewById(R.id.tv_confirm).performClick();
        // Each of the seven characters takes three bytes in UTF-8; six use 18 of the 20 bytes, and
        // the seventh would reach 21. The cut applies to both the label and the saved model.
        assertEquals("骑行者头盔一", ((TextView) page.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("骑行者头盔一", AppSettings.getInstance().getDeviceModel(app).deviceName);

        page.findViewById(R.id.text_unbind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment unbind = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("UnbindDevice");
        // Confirming the unbind dialog clears the saved model, finishes the page and drops the BLE
        // connection, each awaited or asserted below.
        unbind.getDialog().findViewById(R.id.ll_dialog_ok).performClick();
        await(page::isFinishing);
        assertNull(AppSettings.getInstance().getDeviceModel(app));
        await(() -> !BleManager.getInstance().isConnected());
    }

    /** Without the Bluetooth permissions the page asks for them, then connects the helmet it was given once they are granted. */
    @Test
    public void devicePageAsksForBluetoothPermissionsThenConnects() throws Exception {
        // Denied before the page is built, so its first setup has to request them.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        DeviceModel model = new DeviceModel();
        model.deviceName = "Helmet X";
        model.macAddress = ADDRESS;
        model.deviceType = 1;
        DeviceActivity.launch(app, model);
        DeviceManager.getInstance().registerDeviceReceiver(); // as FunService does
        DeviceActivity page = Robolectric.buildActivity(DeviceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The request is read back from the shadow so the answer can carry its own code and
        // permission list.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Robolectric does not answer permission requests itself; the grant plus this callback act
        // as the user's accept, after which the page must open a GATT.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(() -> !shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().isEmpty());
    }

    /** FunService's start reconnects the saved helmet; its fall reaches HomePresenter's view. */
    @Test
    public void savedHelmetReconnectsAndItsEventsReachHome() throws Exception {
        DeviceModel saved = new DeviceModel();
        saved.deviceName = "Helmet X";
        saved.macAddress = ADDRESS;
        // Only a name and address are saved; the reconnect has to work from this model.
        AppSettings.getInstance().saveDeviceModel(app, saved);
        HomePresenter presenter = new HomePresenter(app);
        presenter.attachView(home);
        // Only create is run; the GATT awaited next shows the service began the reconnect.
        ServiceController<FunService> service = Robolectric.buildService(FunService.class).create();
        await(() -> !shadowOf(adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().isEmpty());
        attach(ADDRESS, helmet);
        // hardwareV "V3" shows the helmet has answered over the attached link before the event is
        // sent.
        await(() -> "V3".equals(DeviceManager.getInstance().getHelmetDevice().hardwareV));

        // The event sent here has to end as onFallDetected on the proxy view.
        helmet.notifyEvent(HexUtils.hexStringToBytes("88AAB20000"));
        await(() -> calls.contains("onFallDetected"));
        // Destroying the service ends its work before tearDown releases BleManager.
        service.destroy();
    }
}
