/*
 * Connects cadence handling to the BLE manager's GATT callbacks, using the sensor's characteristic
 * fields as shared state. hasRequiredService looks up the vendor crank, standard cadence and write
 * characteristics and stores whichever exist on the sensor. createOperationQueue then turns the
 * stored notify characteristics into notification-enable requests, so it depends on that lookup
 * having run first. onNotificationValue routes each incoming value by UUID: cadence values are
 * parsed, smoothed and passed to the listener, and write-characteristic replies report the
 * notification state. onDisconnected clears the stored characteristics.
 */
package app.bluetooth.cadence;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import app.ble.BleManager2;
import app.ble.GattCharacteristicRequest;
import app.ble3.BleDataFormatter;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Function: GatBle连接状态会调
 */

class CadenceGattCallback extends BleManager2<CadenceListener>.GattCallback {
    /**
     * Holds the characteristic fields this callback fills and the listener it reports to.
     */
    final CadenceSensor sensor;

    CadenceGattCallback(CadenceSensor sensor) {
        // GattCallback is an inner class of BleManager2, so its constructor needs the
        // enclosing sensor instance.
        sensor.super();
        this.sensor = sensor;
    }

    @Override
    protected Queue<GattCharacteristicRequest> createOperationQueue(BluetoothGatt gatt) {
        LinkedList<GattCharacteristicRequest> requestQueue = new LinkedList<>();
        if(sensor.mCadenceCCNotifyCharacteristic != null) {
            // push adds to the head of the list, so when both characteristics exist, the standard
            // cadence request added below ends up first in the queue.
            requestQueue.push(GattCharacteristicRequest.newEnableNotificationRequest(sensor.mCadenceCCNotifyCharacteristic));
        }
        if (sensor.mCadenceNotifyCharacteristic != null) {
            requestQueue.push(GattCharacteristicRequest.newEnableNotificationRequest(sensor.mCadenceNotifyCharacteristic));
        }
        return requestQueue;
    }

    @Override
    protected boolean hasRequiredService(BluetoothGatt gatt) {
         sensor.logMessage("isRequiredServiceSupported");
        // Each lookup is optional. A missing service leaves the field with whatever value it held
        // before, and onDisconnected resets these fields to null.
        BluetoothGattService cadence2Service = gatt.getService(CadenceSensor.CRANK_SERVICE_UUID);
        if(cadence2Service != null) {
            sensor.mCadenceCCNotifyCharacteristic = cadence2Service.getCharacteristic(CadenceSensor.CRANK_NOTIFY_UUID);
        }
        // Logs true when the characteristic is missing.
        sensor.logMessage("isRequiredServiceSupported  mCadenceCCNotifyCharacteristic == " + (sensor.mCadenceCCNotifyCharacteristic==null));
        BluetoothGattService cadenceService = gatt.getService(CadenceSensor.CADENCE_SERVICE_UUID);
        sensor.logMessage("isRequiredServiceSupported  cadenceService ==" + (cadenceService==null));
        if (cadenceService != null) {
            sensor.mCadenceNotifyCharacteristic = cadenceService.getCharacteristic(CadenceSensor.CADENCE_NOTIFY_UUID);
        }
        sensor.logMessage("isRequiredServiceSupported  mCadenceNotifyCharacteristic ==" + (sensor.mCadenceNotifyCharacteristic==null));
        BluetoothGattService writeService = gatt.getService(CadenceSensor.WRITE_SERVICE_UUID);
        if (writeService != null) {
            sensor.mCadenceWriteCharacteristic = writeService.getCharacteristic(CadenceSensor.WRITE_CHARACTERISTIC_UUID);
        }
        sensor.logMessage("isRequiredServiceSupported  mCadenceWriteCharacteristic ==" + (sensor.mCadenceWriteCharacteristic==null));

        // Only the write characteristic decides support. A device with neither notify
        // characteristic still passes, and one without the write characteristic fails.
        return (null == sensor.mCadenceWriteCharacteristic) ? false : true;
    }

    @Override
    protected void onNotificationValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if(CadenceSensor.CRANK_NOTIFY_UUID.equals(characteristic.getUuid())) {
            // Vendor crank values are transformed by encodeFrame before parsing, so the parser
            // sees a crank-only frame.
            BinaryReader reader = new BinaryReader(CadenceFrameParser.encodeFrame(characteristic.getValue()));
            // The float cadence is truncated, so 87.9 rpm becomes 87.
            int polledValue = (int) CadenceFrameParser.getInstance().parse(reader).crankCadence;

            // A zero is replaced by the latest non-zero value among the last three.
            polledValue = sensor.filterRecentValue(polledValue);

            sensor.callback.onCadenceValue(polledValue);
        }
        else if(CadenceSensor.CADENCE_NOTIFY_UUID.equals(characteristic.getUuid())){
            int polledValue = (int) CadenceDataParser.getInstance().parse(characteristic).crankCadence;
            polledValue = sensor.filterRecentValue(polledValue);

            sensor.callback.onCadenceValue(polledValue);
        }
        else if(sensor.mCadenceWriteCharacteristic != null && sensor.mCadenceWriteCharacteristic.getUuid().equals(characteristic.getUuid())) {
            String sv = BleDataFormatter.characteristicToHex(characteristic);
            // At least four hex characters, i.e. two bytes, are needed before the last byte is
            // checked.
            if(!TextUtils.isEmpty(sv) && sv.length() > 3) {
                sv = sv.substring(sv.length() - 2, sv.length());
                if("88".equals(sv)) {
                    if(sensor.callback != null) {
                        sensor.callback.onNotificationState(true);
                    }
                }
                else {
                    if(sensor.callback != null) {
                        sensor.callback.onNotificationState(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onDisconnected() {
        // Cleared so that the next connection's lookup starts from null and no characteristic from
        // the old connection is reused.
        sensor.mCadenceWriteCharacteristic = null;
        sensor.mCadenceNotifyCharacteristic = null;
        sensor.mCadenceCCNotifyCharacteristic = null;
    }
}
