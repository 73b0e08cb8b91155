/*
 * Lazily created singleton BLE manager for the standard Heart Rate service (0x180D) and its
 * measurement characteristic (0x2A37). It asks for auto-connect and always returns the same
 * HeartRateGattCallback. That callback fills and clears heartRateCharacteristic, which is shared
 * package state.
 */
package bluetooth.heartrate;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import app.ble.BleManager2;

import java.util.UUID;

public class HeartRateManager extends BleManager2<HeartRateListener> {

	@SuppressLint("StaticFieldLeak")
	private static HeartRateManager instance;
	static final UUID heartRateServiceUuid = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	static final UUID heartRateMeasurementUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	BluetoothGattCharacteristic heartRateCharacteristic;
	private  final GattCallback gattCallback = new HeartRateGattCallback(this);
	private HeartRateManager(Context context) {
		super(context);
	}

	public static HeartRateManager getInstance(Context context) {
		// Only the first call's context is used; later contexts are ignored once the instance
		// exists.
		if (instance==null) instance = new HeartRateManager(context);
		return instance;
	}

	@Override
	protected boolean isAutoConnect() {
		return true;
	}

	final boolean isSixteenBitValue(byte format) {
		// Bit 0 of the measurement flags: 1 means a 16-bit value, 0 means an 8-bit value.
		return (format & 0x01) != 0;
	}

	@Override
	protected GattCallback createGattCallback() {
		return gattCallback;
	}
}
