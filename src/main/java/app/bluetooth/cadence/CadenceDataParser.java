/*
 * Turns Cycling Speed and Cadence Measurement notifications into speed, distance, crank cadence
 * and gear ratio, using one shared parser across calls. parse reads the flags byte and the
 * optional wheel and crank fields, then hands them to updateWheel and updateCrank. Those compare
 * each count and event time (in 1/1024 s) with the previous one. The previous counts, times and
 * last wheel cadence carry over between calls, so results only appear from the second notification
 * of each kind. Every call changes and returns the same CadenceData object.
 */
package app.bluetooth.cadence;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

@SuppressLint("NewApi")
public class CadenceDataParser {
	// 前一次车轮转动信息
	private int lastWheelRevs = -1;
	private int lastWheelTime = -1;
	/**
	 * Wheel revolutions per minute from the latest wheel interval. It stays -1 until two wheel
	 * events have arrived, so a gear ratio computed before then comes out negative.
	 */
	private float lastWheelCadence = -1;
	// 前一次曲柄转动信息
	private int lastCrankRevs = -1;
	private int lastCrankTime = -1;

	/**
	 * Wheel count at the first wheel event, used as the baseline for session distance.
	 */
	private int initialWheelRevs = -1;
	private static CadenceDataParser instance;

	/**
	 * The one result object that every parse call returns; its fields keep their old values when a
	 * notification brings no new data.
	 */
	private CadenceData data = new CadenceData();

	private CadenceDataParser() {
	}

	private void updateCrank(int crankRevs, int eventTime) {
		// An unchanged event time means no new crank revolution, so cadence and gear ratio drop to
		// zero and the stored baseline is left as it is.
		if (lastCrankTime == eventTime) {
			data.crankCadence = 0;
			data.gearRatio = 0;

			Log.d("CadenceDataParser", "crankMeasurement");
			return;
		}

		if (lastCrankRevs >= 0) {
			// event times are in 1/1024 s and wrap around at 16 bits
			float interval = (eventTime < lastCrankTime ? 0x10000 + eventTime - lastCrankTime : eventTime - lastCrankTime) / 1024f;
			// Example: a last time of 65000 and a new time of 500 give (65536 + 500 - 65000) /
			// 1024 ≈ 1.012 s, and two more revolutions then give 2 * 60 / 1.012 ≈ 118.6 rpm.
			float  cadence = (crankRevs - lastCrankRevs) * 60f/ interval;
 
			// 曲柄转速信息
			if (cadence > 0) {
				// Wheel rpm divided by crank rpm: a wheel at 240 rpm and a crank at 80 rpm give
				// 3.0.
				float gearRatio = (lastWheelCadence / cadence);

				data.gearRatio = gearRatio;// 速比
				data.crankCadence = cadence;
			}

		}
		// The baseline moves on every event that reaches this point, including the first one and
		// ones with a non-positive cadence.
		lastCrankRevs = crankRevs;
		lastCrankTime = eventTime;
	}

	public static CadenceDataParser getInstance() {
		if (instance == null) {
			instance = new CadenceDataParser();
		}
		return instance;
	}

	private void updateWheel(int revolutions, int eventTime) {
		if(initialWheelRevs < 0) initialWheelRevs = revolutions;
		// Same event time as before: speed drops to zero, but both distances are still recomputed
		// from the new count.
		if (lastWheelTime == eventTime) {
			data.speed = 0;// 速度
			// The count times the 2340 mm circumference, divided by 1000, gives metres: 1000
			// revolutions since the first event give 2340 m.
			data.distance = (revolutions - initialWheelRevs) * 2340f / 1000f;// 当次骑行里程
			data.totalDistance = (revolutions * 2340f) / 1000f;// 总里程

			return;
		}

		if (lastWheelRevs >= 0) {
			// event times are in 1/1024 s and wrap around at 16 bits
			float interval = (eventTime < lastWheelTime ? 0x10000 + eventTime - lastWheelTime : eventTime - lastWheelTime) / 1024f;

			float distance = ((revolutions - lastWheelRevs) * 2340) / 1000f;// 轮胎周长为2.34M
			float totalDistance = (revolutions * 2340f) / 1000f;// 轮胎周长为2.34M
			float sessionDistance = (revolutions - initialWheelRevs) * 2340f / 1000f;
			lastWheelCadence = ((float) (revolutions - lastWheelRevs) * 60f / interval);

			// Metres per second: 3 revolutions in 1.0 s give 7.02 m/s.
			data.speed = distance / interval;// 速度
			data.distance = sessionDistance;// 当次骑行里程
			data.totalDistance = totalDistance;// 总里程
		}

		lastWheelRevs = revolutions;
		lastWheelTime = eventTime;
	}

	/**
	 * Expects a non-empty value made of the flags byte, then a UINT32 wheel count and UINT16 wheel
	 * time if bit 0 is set, then a UINT16 crank count and UINT16 crank time if bit 1 is set.
	 * getIntValue reads these fields little-endian.
	 */
	public CadenceData parse(BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		byte flags = data[0];

		final boolean wheelRevPresent = (flags & 0x01) > 0;
		final boolean crankRevPresent = (flags & 0x02) > 0;
		int offset = 1;

		int wheelRevolutions = 0;
		int wheelEventTime = 0;
		int crankRevolutions = 0;
		int crankEventTime = 0;

		if (wheelRevPresent) {
			wheelRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
			offset += 4;

			wheelEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
		}

		if (crankRevPresent) {
			crankRevolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
			crankEventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
		}

		if (wheelRevPresent) {
			String.format("Wheel rev: %d,\n", wheelRevolutions);
			String.format("Last wheel event time: %d ms,\n", wheelEventTime);

			// Wheel data is applied before crank data so that the gear ratio uses the wheel
			// cadence from the same notification.
			updateWheel(wheelRevolutions, wheelEventTime);
		}

		if (crankRevPresent) {
			String.format("Crank rev: %d,\n", crankRevolutions);
			String.format("Last crank event time: %d ms,\n", crankEventTime);
			updateCrank(crankRevolutions, crankEventTime);

		}

		return this.data;
	}

	public class CadenceData {

		public float crankCadence;// 曲柄转动速度
		public float gearRatio;// 速比
		public float speed;// 速度
		public float distance;// 当次骑行里程
		public float totalDistance;// 总里程

		@Override
		public String toString() {
			return "CadenceDataBean [crankCadence=" + crankCadence + ", gearRatio=" + gearRatio + ", speed=" + speed + ", distance=" + distance
					+ ", totalDistance=" + totalDistance + "]";
		}
	}

}
