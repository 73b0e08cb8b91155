/*
 * Turns raw Bluetooth LE bytes into readable text and pulls fields out of advertising payloads.
 * characteristicToHex passes a characteristic's value to bytesToHexDump, which renders a
 * dash-separated hex dump. parseServiceUuids and getDeviceName each walk the advertising data as a
 * chain of length-type-payload records, collecting service UUIDs or the local name. All methods
 * are static and keep no state.
 */
package app.ble3;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 数据解析方法
 */
public class BleDataFormatter {
    /**
     * Indexed by a nibble value from 0 to 15 to get its uppercase hex digit.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String characteristicToHex(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        return bytesToHexDump(value);
    }

    public static String bytesToHexDump(byte[] bytes) {
        String result = "";

        if (bytes == null || bytes.length == 0) {
            return result;
        }

        // Each byte takes two digits, with a dash between bytes, so n bytes need 3n-1 chars;
        // {0x0A, 0xFF} gives "(0x)0A-FF".
        char[] hexChars = new char[bytes.length * 3 - 1];
        for (int i = 0; i < bytes.length; i++) {
            // Masking makes the byte 0 to 255, so the shift yields an index from 0 to 15 instead
            // of a huge value from a negative byte.
            int v = bytes[i] & 0xFF;
            hexChars[i * 3] = HEX_DIGITS[v >>> 4];
            hexChars[i * 3 + 1] = HEX_DIGITS[v & 0x0F];

            if (i != bytes.length - 1)
                hexChars[i * 3 + 2] = '-';
        }

        result = result + new String(hexChars);

        return "(0x)" + result;
    }

    public static List<UUID> parseServiceUuids(byte[] advData) {
        List<UUID> uuids = new ArrayList<>();

        if (advData == null)
            return uuids;

        // Each record's length byte counts the type byte plus the payload. Little-endian order
        // makes getShort and getLong read multi-byte values least significant byte first, as the
        // payload stores them.
        final ByteBuffer buffer = ByteBuffer.wrap(advData).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() > 2) {
            byte length = buffer.get();

            if (length == 0)
                break;

            byte type = buffer.get();

            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // length still includes the type byte that was already read, so a record of
                    // length 3 yields one UUID and leaves 1. Each short is expanded into the
                    // Bluetooth base UUID; bytes 0D 18 give 0x180D and
                    // "0000180d-0000-1000-8000-00805f9b34fb".
                    while (length >= 2 && buffer.remaining() >= 2) {
                        uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;

                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:// Complete list of 128-bit UUIDs
                    // Loop through the advData packet and extract UUIDs and add to list
                    while (length >= 16 && buffer.remaining() >= 16) {
                        // The 16 bytes are stored least significant first, so the first
                        // little-endian long is the low half.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();

                        uuids.add(new UUID(msb, lsb));

                        length -= 16;
                    }
                    break;

                default:
                    // Skips the payload of a record type not handled here. The type byte is
                    // already consumed, so length-1 bytes remain; at position 2 with length 2, the
                    // next record starts at 3.
                    int newPos = buffer.position() + length - 1;

                    if (newPos > buffer.limit() || newPos < 0) {
                        Log.e("sws", "Bad position-------");
                        // The loop then resumes right after the type byte.
                        continue;
                    }

                    buffer.position(newPos);
                    break;
            }
        }

        return uuids;
    }

    /**
     * The local name from the advertising data (AD type 0x09 complete, else 0x08 shortened), or
     * null when the record has none.
     */
    public static String getDeviceName(byte[] advData) {
        String shortName = null;
        // Steps i from one length byte to the next. The walk stops at a zero or negative length,
        // or when no type byte follows.
        for (int i = 0; advData != null && i + 1 < advData.length && advData[i] > 0; i += advData[i] + 1) {
            // Clamps the name length to the bytes actually present; length 5 at i=0 in a 4-byte
            // array gives min(4, 2) = 2.
            int len = Math.min(advData[i] - 1, advData.length - i - 2);
            if (advData[i + 1] == 0x09) {
                return new String(advData, i + 2, len, java.nio.charset.StandardCharsets.UTF_8);
            } else if (advData[i + 1] == 0x08) {
                shortName = new String(advData, i + 2, len, java.nio.charset.StandardCharsets.UTF_8);
            }
        }
        return shortName;
    }
}
