/*
 * Parses cadence frames read through a BinaryReader and computes the same speed, distance, cadence
 * and gear ratio as the standard-characteristic parser. It keeps its own separate state and caps
 * cadence at 250 rpm. Raw crank notifications first go through encodeFrame, whose 0x02 header
 * becomes the flags byte that parse reads. Such frames are therefore handled as crank-only data,
 * with the revolution count at bytes 1–2 and the event time at bytes 3–4. One shared instance
 * keeps the previous counts and times between calls and returns the same mutable CadenceMetrics
 * each time.
 */
package app.bluetooth.cadence;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

@SuppressLint("NewApi")
public class CadenceFrameParser {
	// 前一次车轮转动信息
	private int lastWheelRevs = -1;
	private int lastWheelTime = -1;
	/**
	 * Stays -1 until two wheel events have arrived; the gear ratio divides it by the crank
	 * cadence.
	 */
	private float lastWheelCadence = -1;
	// 前一次曲柄转动信息
	private int lastCrankRevs = -1;
	private int lastCrankTime = -1;

	/**
	 * Baseline wheel count for session distance, set at the first wheel event.
	 */
	private int initialWheelRevs = -1;
	private static CadenceFrameParser instance;

	private CadenceMetrics data = new CadenceMetrics();

	private CadenceFrameParser() {
	}

	private void updateCrank(int crankRevs, int eventTime) {
		// A repeated crank event time sets cadence and ratio to zero and keeps the stored
		// baseline.
		if (lastCrankTime == eventTime) {
			data.crankCadence = 0;
			data.gearRatio = 0;

			return;
		}

		if (lastCrankRevs >= 0) {
			// event times are in 1/1024 s and wrap around at 16 bits
			float interval = (eventTime < lastCrankTime ? 0x10000 + eventTime - lastCrankTime : eventTime - lastCrankTime) / 1024f;
			// Revolutions per minute over the wrapped interval: 3 revolutions in 2048 ticks (2.0
			// s) give 90 rpm.
			float  cadence = (crankRevs - lastCrankRevs) * 60f/ interval;
 
			// 曲柄转速信息
			if (cadence > 0) {
				float gearRatio = (lastWheelCadence / cadence);

				data.gearRatio = gearRatio;// 速比
				// Cadence is stored capped at 250 rpm, so 300 rpm is stored as 250; the ratio
				// above still uses the uncapped value.
				data.crankCadence = cadence > 250? 250 : cadence;
			}

		}
		lastCrankRevs = crankRevs;
		lastCrankTime = eventTime;
	}

	public static CadenceFrameParser getInstance() {
		if (instance == null) {
			instance = new CadenceFrameParser();
		}
		return instance;
	}
	// XOR each byte with 0xA5 and the preceding input byte, then store the result reversed behind a 0x02 header
	public static byte[] encodeFrame(byte[] src) {
		// A null input returns null, and an empty input gives just the one-byte header.
		if(src == null)
			return null;
		byte[] dst = new byte[src.length + 1];
			// Example: input {0x01, 0x02} gives 0x01^0xA5 = 0xA4 and 0x02^0xA5^0x01 = 0xA6, so dst
			// becomes {0x02, 0xA4, 0xA6}.
			for (int i = 0; i < src.length; i++) {
				if(i == 0) {
					dst[i + 1] = (byte) (src[i] ^ 165);
				}
				else {
					dst[i + 1] = (byte) (src[i] ^ 165 ^ src[i - 1]);
				}
			}


		dst[0] = 2;
		byte[] d = new byte[dst.length];
		// Copies dst[1..] in reverse order into d[1..], so the example becomes {0x02, 0xA6, 0xA4};
		// dst[0] is never copied.
		for (int i = 1; i < dst.length; i++) {
			d[i] = dst[dst.length - i];
		}
		// parse reads this header as the flags byte, and 0x02 sets only the crank bit.
		d[0] = 2;
		return d;
	}
	private void updateWheel(int revolutions, int eventTime) {
		if(initialWheelRevs < 0) initialWheelRevs = revolutions;
		// A repeated wheel event time sets speed to zero and recomputes both distances from the
		// current count.
		if (lastWheelTime == eventTime) {
			data.speed = 0;// 速度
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
			// Wheel rpm kept for the gear ratio in the next crank update.
			lastWheelCadence = ((float) (revolutions - lastWheelRevs) * 60f / interval);

			data.speed = distance / interval;// 速度
			data.distance = sessionDistance;// 当次骑行里程
			data.totalDistance = totalDistance;// 总里程
		}

		lastWheelRevs = revolutions;
		lastWheelTime = eventTime;
	}

	/**
	 * The reader's bytes must start with a flags byte and hold every field the flags announce. The
	 * fields are read with the same layout and format constants as the standard measurement.
	 */
	public CadenceMetrics parse(BinaryReader reader) {
		byte[] data = reader.getData();
		byte flags = data[0];

		final boolean wheelRevPresent = (flags & 0x01) > 0;
		final boolean crankRevPresent = (flags & 0x02) > 0;
		int offset = 1;

		int wheelRevolutions = 0;
		int wheelEventTime = 0;
		int crankRevolutions = 0;
		int crankEventTime = 0;

		StringBuilder builder = new StringBuilder();
		if (wheelRevPresent) {
			wheelRevolutions = reader.readValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
			offset += 4;

			wheelEventTime = reader.readValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
		}

		if (crankRevPresent) {
			crankRevolutions = reader.readValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
			crankEventTime = reader.readValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
		}

		if (wheelRevPresent) {
			builder.append(String.format("Wheel rev: %d,\n", wheelRevolutions));
			builder.append(String.format("Last wheel event time: %d ms,\n", wheelEventTime));

			// Wheel data goes before crank data so that the ratio uses the freshest wheel cadence.
			updateWheel(wheelRevolutions, wheelEventTime);
		}

		if (crankRevPresent) {
			builder.append(String.format("Crank rev: %d,\n", crankRevolutions));
			builder.append(String.format("Last crank event time: %d ms,\n", crankEventTime));
			updateCrank(crankRevolutions, crankEventTime);

		}
		// Drops the trailing comma and newline. If neither flag bit is set, the builder is empty
		// and setLength(-2) throws StringIndexOutOfBoundsException.
		builder.setLength(builder.length() - 2);
		return this.data;
	}

	public class CadenceMetrics {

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
