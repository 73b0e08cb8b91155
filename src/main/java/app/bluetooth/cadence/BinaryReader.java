/*
 * Reads little-endian integers from a byte array at a given offset. readValue uses the low four
 * bits of a platform FORMAT_ constant as the width in bytes and returns null for a read past the
 * end. It joins the bytes with readUShort or readInt, and runs signed formats through signExtend.
 */
package app.bluetooth.cadence;

import android.bluetooth.BluetoothGattCharacteristic;

public class BinaryReader {
	private byte[] data;
	public BinaryReader(byte[] data)
	{
		this.data = data;
	}
	
	private int lowNibble(int b)
	{
		return b & 0xF;
	}
	
	private int unsigned(byte b)
	{
		return b & 0xFF;
	}
	
	/**
	 * Low byte first: bytes 0x34, 0x12 give 0x1234.
	 */
	private int readUShort(byte b0, byte b1) {
		return unsigned(b0) + (unsigned(b1) << 8);
	}
	
	private int readInt(byte b0, byte b1, byte b2, byte b3) {
		return unsigned(b0) + (unsigned(b1) << 8) +
				(unsigned(b2) << 16) + (unsigned(b3) << 24);
	}
	/**
	 * For 0xFF at 8 bits the mask is 0x80 and the low bits are 0x7F, so the result is -(0x80 -
	 * 0x7F) = -1; a clear sign bit leaves the value as it is.
	 */
	private int signExtend(int value, int numBits) {

	    // Calculate the single bit mask the from the supplied number of bits:
	    int signBitMask = 1 << numBits-1;

	    // Check if the most significant bit is set:
	    if ((value & signBitMask) != 0) {

	        // Set all bits above the number of bits specified.
	        value = -(signBitMask - (value & signBitMask - 1));
	    }
	    return value;
	}

	public Integer readValue(int format, int offset) {
		// UINT16 at offset 3 needs at least 5 bytes, so a 4-byte array gives null.
		if (offset + lowNibble(format) > data.length)
			return null;

		switch(format) {
			case BluetoothGattCharacteristic.FORMAT_UINT8:
				return unsigned(data[offset]);
			case BluetoothGattCharacteristic.FORMAT_UINT16:
				return readUShort(data[offset], data[offset + 1]);
			case BluetoothGattCharacteristic.FORMAT_UINT32:
				return readInt(data[offset], data[offset + 1],
						data[offset + 2], data[offset + 3]);
			case BluetoothGattCharacteristic.FORMAT_SINT8:
				return signExtend(unsigned(data[offset]), 8);
			case BluetoothGattCharacteristic.FORMAT_SINT16:
				return signExtend(
						readUShort(data[offset], data[offset + 1]), 16);
			case BluetoothGattCharacteristic.FORMAT_SINT32:
				return signExtend(
						readInt(data[offset], data[offset + 1],
								data[offset + 2], data[offset + 3]), 32);
			default:
				return null;
		}
	}

	public byte[] getData()
	{
		return this.data;
	}

}
