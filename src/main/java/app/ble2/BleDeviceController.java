/*
 * Turns notifications from a Bluetooth LE button remote into ControlListener calls, and sends
 * commands back to it. BleManager2 drives the connection through the inner GattCallback:
 * hasRequiredService looks up the event and ack characteristics, createOperationQueue queues a
 * first write and the enabling of event notifications, and onDisconnected clears the
 * characteristics again. Values on the event characteristic are decoded to an integer code and
 * routed by dispatchEvent. For home presses, isDuplicateEvent times them through the shared
 * lastEventTime. Notifications on the ack characteristic report write success through
 * onNotificationState.
 */
package app.ble2;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import app.ble.BleManager2;
import app.ble.GattCharacteristicRequest;
import app.ble3.BleDataFormatter;
import app.ble3.HexUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class BleDeviceController extends BleManager2<ControlListener> {
    /**
     * Level handed to onRockerHome for a long home press (code 41) that arrives more than 1000 ms
     * after the previous home event.
     */
    private static int defaultLevel = 0x04;
    private static BleDeviceController instance;

    /**
     * Creates the single controller on the first call; later calls return it and ignore their
     * context argument.
     */
    public static BleDeviceController getInstance(Context context) {
        if (instance == null) {
            instance = new BleDeviceController(context);
        }
        return instance;
    }

    private BleDeviceController(Context context) {
        super(context);

    }

    /**
     * Wall-clock milliseconds of the last home code (9 or 41) seen by isDuplicateEvent. It is 0
     * until the first one, so the first long home press always counts as more than 1000 ms later.
     */
    private long lastEventTime;

    /**
     * Long-press codes are the short code plus 32 (5→37, 9→41), except call, which goes 29→45.
     * Unknown codes are dropped, and every branch tolerates a null callback.
     */
    final void dispatchEvent(int event) {
        switch (event) {
            case 29:
                if (callback != null)
                    callback.onRockerCall(1);
                break;
            case 5:
                if (callback != null)
                    callback.onRockerDown(1);
                break;
            case 7:
                if (callback != null)
                    callback.onRockerLeft(1);
                break;
            case 6:
                if (callback != null)
                    callback.onRockerUp(1);
                break;
            // isDuplicateEvent(9) only records the time and returns false, so a short home press
            // always reaches the callback.
            case 9:
                if (!isDuplicateEvent(event)) {
                    if (callback != null)
                        callback.onRockerHome(1);

                }
                break;
            case 8:
                if (callback != null)
                    callback.onRockerRight(1);
                break;
            case 2:
                if (callback != null)
                    callback.onRockerCamera(1);
                break;
            //上面是短按，下面是长按
            case 45:
                if (callback != null)
                    callback.onRockerCall(2);
                break;
            case 37:
                if (callback != null)
                    callback.onRockerDown(2);
                break;
            case 39:
                if (callback != null)
                    callback.onRockerLeft(2);
                break;
            case 38:
                if (callback != null)
                    callback.onRockerUp(2);
                break;
            // A long home press gives level 4 when more than 1000 ms have passed since the last
            // home code, else 2. Example: short home at t=0 and long home at t=500 give level 2;
            // another long home at t=1600 gives level 4.
            case 41:
                if (isDuplicateEvent(event)) {
                    if (callback != null)
                        callback.onRockerHome(defaultLevel);
                } else {
                    if (callback != null)
                        callback.onRockerHome(2);
                }
                break;
            case 40:
                if (callback != null)
                    callback.onRockerRight(2);
                break;
            case 34:
                if (callback != null)
                    callback.onRockerCamera(2);

                break;
        }

    }

    /**
     * Returns true only for code 41 arriving more than 1000 ms after the previous 9 or 41; code 9
     * always returns false. Every call stamps lastEventTime, so the gap is measured from the
     * latest home code.
     */
    private boolean isDuplicateEvent(int event) {
        boolean isDuplicate = false;
        long interval = 1000;//定义重复事件的时间间隔阈值
        long currentTime = System.currentTimeMillis();

        if (event == 9) {
            lastEventTime = currentTime;
        } else if (event == 41) {

            // Strictly greater: a gap of exactly 1000 ms gives false.
            if (currentTime - lastEventTime > interval) {
                lastEventTime = currentTime;
                isDuplicate = true;
            }
        }
        // Runs for every call, so each home code resets the reference point for the next one.
        lastEventTime = currentTime;
        return isDuplicate;
    }

    @Override
    protected BleManager2<ControlListener>.GattCallback createGattCallback() {
        // Hands back the one callback instance built with this controller, so BleManager2 always
        // drives the same GattCallback.
        return MGattCallback;
    }

    @Override
    protected boolean isAutoConnect() {
        return true;
    }

    /**
     * Connection hooks called by BleManager2; they read and write the controller's characteristic
     * fields through the controller reference.
     */
    class GattCallback extends BleManager2<ControlListener>.GattCallback {

        final BleDeviceController controller;

        GattCallback(BleDeviceController controller) {
            this.controller = controller;
        }

        @Override
        protected Queue<GattCharacteristicRequest> createOperationQueue(BluetoothGatt g) {
            // push adds at the head, so the write pushed last sits first and the queue hands out
            // the 0xff write before the notification enable. Both characteristics are dereferenced
            // here, so hasRequiredService must have found them first.
            LinkedList<GattCharacteristicRequest> reqs = new LinkedList<>();
            {
                GattCharacteristicRequest req = GattCharacteristicRequest.newEnableNotificationRequest(controller.eventCharacteristic);
                reqs.push(req);
            }

            {
                // A single unsigned byte 0xff at offset 0, sent without waiting for a write
                // response.
                controller.writeCharacteristic.setValue(0xff, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                controller.writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                GattCharacteristicRequest req = GattCharacteristicRequest.newWriteRequest(controller.writeCharacteristic);

                reqs.push(req);
            }

            return reqs;
        }

        @Override
        protected boolean hasRequiredService(BluetoothGatt g) {
            // If the service is absent the fields keep their earlier values, which are null after
            // onDisconnected. The result is true only when both characteristics are set.
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service != null) {
                controller.eventCharacteristic = service.getCharacteristic(EVENT_UUID);
                controller.writeCharacteristic = service.getCharacteristic(ACK_UUID);
            }
            return controller.eventCharacteristic != null && controller.writeCharacteristic != null;
        }

        @Override
        protected void onNotificationValue(BluetoothGatt g, BluetoothGattCharacteristic c) {
            if (EVENT_UUID.equals(c.getUuid())) {
                byte[] v = c.getValue();
                // The payload is read little-endian, so bytes 1D 00 give 29, a short call press.
                int event = HexUtils.bytesToLittleEndianInt(v);
                controller.dispatchEvent(event);
            }
            // Both checks run, but a characteristic has one UUID, so at most one branch applies.
            if (ACK_UUID.equals(c.getUuid())) {
                //返回发送成功标记,这里判断如果最后两位是88，则表示发送成功
                String result = BleDataFormatter.characteristicToHex(c);
                // Hex strings shorter than four characters are ignored without any callback.
                // Example: "0188" ends in 88 and reports true; "0155" reports false.
                if (!TextUtils.isEmpty(result) && result.length() > 3) {
                    String endStr = result.substring(result.length() - 2, result.length());
                    if ("88".equals(endStr)) {
                        if (controller.callback != null)
                            controller.callback.onNotificationState(true);
                    } else {
                        if (controller.callback != null)
                            controller.callback.onNotificationState(false);
                    }
                }

            }
        }

        @Override
        protected void onDisconnected() {
            // Cleared so a later connection must find the characteristics again through
            // hasRequiredService instead of reusing ones from the old GATT.
            controller.eventCharacteristic = null;
            controller.writeCharacteristic = null;
        }
    }

    /**
     * The service holds both characteristics. Notifications on EVENT_UUID carry button codes;
     * ACK_UUID is written to, and its notifications carry the write result.
     */
    static final UUID
            SERVICE_UUID = UUID.fromString("0000a2a0-0000-1000-8000-00805f9b34fb"),
            EVENT_UUID = UUID.fromString("0000a2a4-0000-1000-8000-00805f9b34fb"),
            ACK_UUID = UUID.fromString("0000a2a3-0000-1000-8000-00805f9b34fb");

    /**
     * Filled by hasRequiredService and set to null by onDisconnected.
     */
    BluetoothGattCharacteristic writeCharacteristic, eventCharacteristic;
    /**
     * Built during field initialization with this controller; createGattCallback returns it.
     */
    private final BleManager2<ControlListener>.GattCallback MGattCallback = new GattCallback(this);

    public void changeDeviceName(final String name) {
        // buildFramedHex may yield null, in which case nothing is sent.
        String command2 = HexUtils.buildFramedHex(name);
        if (command2 != null) {
            //将命令前缀55AA替换成77AA
            command2 = command2.replaceFirst("55AA", "77AA");
            logMessage("changeDeviceName ==" + command2);
            // Sent through writeCharacteristic, so this needs a connection on which
            // hasRequiredService has found it.
            sendCommand(new String[]{command2}, writeCharacteristic);
        }
    }
}
