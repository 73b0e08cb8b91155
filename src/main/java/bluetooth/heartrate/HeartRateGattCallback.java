/*
 * GATT callback for HeartRateManager. hasRequiredService looks up the Heart Rate service and
 * stores its measurement characteristic on the manager. createOperationQueue depends on that
 * stored characteristic to queue its single enable-notification request. Notifications are parsed
 * into a heart rate and passed to the manager's callback, and onDisconnected clears the stored
 * characteristic.
 */
package bluetooth.heartrate;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import app.ble.BleManager2;
import app.ble.GattCharacteristicRequest;

import java.util.LinkedList;
import java.util.Queue;

class HeartRateGattCallback extends BleManager2<HeartRateListener>.GattCallback {

	final HeartRateManager heartRateManager;

	HeartRateGattCallback(HeartRateManager manager) {
		// GattCallback is an inner class of BleManager2, so it must be bound to the manager as its
		// enclosing instance.
		manager.super();
		heartRateManager = manager;
	}

	@Override
	protected Queue<GattCharacteristicRequest> createOperationQueue(BluetoothGatt gatt) {
		LinkedList<GattCharacteristicRequest> queue = new LinkedList<>();
		queue.push(GattCharacteristicRequest.newEnableNotificationRequest(heartRateManager.heartRateCharacteristic));
		return queue;
	}

	@Override
	protected boolean hasRequiredService(BluetoothGatt gatt) {
		BluetoothGattService service = gatt.getService(HeartRateManager.heartRateServiceUuid);
		if (service!=null) {
			heartRateManager.heartRateCharacteristic = service.getCharacteristic(HeartRateManager.heartRateMeasurementUuid);
		}
		// A missing service leaves the field unchanged, so the result then depends on any earlier
		// value; onDisconnected resets it to null.
		return heartRateManager.heartRateCharacteristic!=null;
	}

	@Override
	protected void onNotificationValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (HeartRateManager.heartRateMeasurementUuid.equals(characteristic.getUuid())) {
			// Bit 0 of the flags byte selects the width of the value at offset 1: flags 0x01 with
			// bytes 0x2C 0x01 reads little-endian uint16 300, and flags 0x00 with 0x48 reads uint8
			// 72.
			final byte format = characteristic.getValue()[0];
			int heartRate;
			if (heartRateManager.isSixteenBitValue(format)) {
				heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
			} else {
				heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
			}
			heartRateManager.callback.onHeartRate(heartRate);
		}
	}

	@Override
	protected void onDisconnected() {
		heartRateManager.heartRateCharacteristic = null;
	}
}
