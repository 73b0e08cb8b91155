package standin.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the devices the app talks to over BLE, which can't be had here: the helmet, the
 * remote (rocker), a heart-rate strap and a cadence sensor. It holds the GATT table such a device
 * offers and sits between the link and the app's BluetoothGattCallback: a test hands it the app's
 * callback and the BluetoothGatt (from Robolectric's Bluetooth shadows) and puts it in the
 * callback's place. It answers each write on a command characteristic with an acknowledgement frame
 * ending in 0x88, and sends on demand what the app's parsers read: battery, frames, heart rate,
 * crank revolutions, button codes, and a lost link. The helmet also offers the legacy DFU service,
 * whose start-DFU command restarts it (drops the link); its bootloader is not stood in for.
 */
public class VirtualPeer extends BluetoothGattCallback {
    public static final int HELMET = 1, REMOTE = 2, HEART_RATE = 3, CADENCE = 4;
    static final UUID CCCD = uuid("2902");
    public final List<BluetoothGattService> services = new ArrayList<>();
    /** Every value the app wrote, in order. */
    public final List<byte[]> written = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final BluetoothGattCharacteristic battery, events, commands;
    private BluetoothGattCharacteristic dfuControl;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    static UUID uuid(String shortUuid) {
        return UUID.fromString(shortUuid.length() > 8 ? shortUuid : "0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    /** A device of the given type (HELMET ...), with its battery level and firmware and hardware versions. */
    public VirtualPeer(int type, int batteryLevel, String software, String hardware) {
        battery = add("180F", "2A19", BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        battery.setValue(new byte[]{(byte) batteryLevel});
        add("180A", "2A28", BluetoothGattCharacteristic.PROPERTY_READ).setValue(software);
        add("180A", "2A27", BluetoothGattCharacteristic.PROPERTY_READ).setValue(hardware);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        if (type == HELMET) {
            add("180A", "2A24", BluetoothGattCharacteristic.PROPERTY_READ).setValue("Helmet");
            dfuControl = add("00001530-1212-efde-1523-785feabcd123", "00001531-1212-efde-1523-785feabcd123", write);
            commands = add("a3a0", "a3a3", write);
            events = add("a3a0", "a3a4", notify);
        } else if (type == REMOTE) {
            commands = add("a2a0", "a2a3", write);
            events = add("a2a0", "a2a4", notify);
        } else if (type == HEART_RATE) {
            commands = null;
            events = add("180d", "2a37", notify);
        } else {
            commands = add("FFE0", "FFE3", write);
            events = add("1816", "2A5B", notify);
        }
    }

    private BluetoothGattCharacteristic add(String service, String characteristic, int properties) {
        BluetoothGattService s = null;
        for (BluetoothGattService each : services) {
            if (each.getUuid().equals(uuid(service))) s = each;
        }
        if (s == null) {
            s = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(s);
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(characteristic), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    /** The advertising record: the primary service UUID, the name and, for the helmet, its classic address. */
    public byte[] advertising(String name, String classicAddress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UUID primary = services.get(services.size() - 1).getUuid();
        int shortUuid = (int) (primary.getMostSignificantBits() >>> 32);
        out.write(3);
        out.write(3);
        out.write(shortUuid);
        out.write(shortUuid >> 8);
        byte[] n = name.getBytes();
        out.write(n.length + 1);
        out.write(9);
        out.write(n, 0, n.length);
        if (classicAddress != null) {
            out.write(10);
            out.write(0xFF);
            out.write(new byte[3], 0, 3);
            for (String part : classicAddress.split(":")) out.write(Integer.parseInt(part, 16));
        }
        return out.toByteArray();
    }

    /** Takes the place of the app's callback on this link and reports it connected. */
    public void connect(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The link drops without either side asking (status 8, supervision timeout): the helmet is lost. */
    public void lose() {
        app.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    public void notifyBattery(int level) {
        notify(battery, new byte[]{(byte) level});
    }

    /** A frame on the event characteristic (helmet frames, button codes, measurements). */
    public void notifyEvent(byte[] value) {
        notify(events, value);
    }

    /** Heart-rate measurement in the 8-bit format (flags 0). */
    public void notifyHeartRate(int bpm) {
        notify(events, new byte[]{0, (byte) bpm});
    }

    /** Cycling speed and cadence measurement with crank data only (flags 2). */
    public void notifyCrank(int revolutions, int eventTime) {
        notify(events, new byte[]{2, (byte) revolutions, (byte) (revolutions >> 8), (byte) eventTime, (byte) (eventTime >> 8)});
    }

    private void notify(BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        written.add(c.getValue().clone());
        app.onCharacteristicWrite(g, c, status);
        if (c == commands) {
            notify(commands, new byte[]{0x55, (byte) 0xAA, (byte) 0x88});
        } else if (c == dfuControl && java.util.Arrays.equals(c.getValue(), new byte[]{1, 4})) {
            // Start DFU (application): the helmet restarts into its bootloader, which drops the link
            app.onConnectionStateChange(g, 19, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        app.onCharacteristicRead(g, c, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        app.onDescriptorWrite(g, d, status);
    }
}
