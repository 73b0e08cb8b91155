/*
 * Converts between bytes, hex text and UTF-8 strings, and builds hex command frames.
 * buildCommandHex calls buildFramedHex, which turns text into UTF-8 bytes through stringToHex and
 * hexToBytes, places them in a fixed 26-byte frame and renders it with bytesToHex. Flags 2 and 4
 * then wrap that frame in an outer one. Lookups in HEX_CHARS accept only uppercase digits.
 */
package app.ble3;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 十六进制转换工具类
 */
public class HexUtils {
    private static String HEX_CHARS = "0123456789ABCDEF";

    //字节数组转小端模式的int
    public static int bytesToLittleEndianInt(byte[] data) {
        // Byte 0 is the lowest, so {0x34, 0x12} gives 0x1234. Beyond four bytes the shift distance
        // wraps modulo 32, so byte 4 lands on bits 0 to 7 again.
        int value = 0;
        for (int i = 0; i < data.length; i++) {
            value += (data[i] & 0x000000FF) << (i * 8);
        }
        return value;
    }

    // 将字节数组转换为十六进制字符串
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;

        StringBuilder strBuffer = new StringBuilder();
        for (byte b : bytes) {
            // toHexString gives one digit for values below 16, so 0x0A needs the leading zero to
            // become "0A".
            String str = Integer.toHexString(b & 0xff);
            if (str.length() == 1) {
                strBuffer.append("0");
            }

            strBuffer.append(str.toUpperCase());
        }

        return strBuffer.toString();
    }

    private static byte hexCharToNibble(char hexChar) {
        // Returns -1 for a char outside HEX_CHARS, such as a lowercase digit.
        return (byte) HEX_CHARS.indexOf(hexChar);
    }

    /**
     * 字符串转十六进制
     *
     * @param str
     * @return
     */
    public static String stringToHex(String str) {
        // null or empty input gives null, while an encoding failure gives an empty string.
        if (TextUtils.isEmpty(str))
            return null;

        try {
            //转换为byte数组
            byte[] byteArray = str.getBytes("utf-8");

            //将每个字节转换为对应的16进制
            StringBuilder s = new StringBuilder(byteArray.length * 2);
            for (byte b : byteArray) {
                // High nibble first: "A" is byte 0x41 and becomes "41".
                s.append(HEX_CHARS.charAt((b & 0xF0) >> 4));
                s.append(HEX_CHARS.charAt((b & 0x0F)));
            }
            return s.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 构建通用命令
     */
    public static String buildLengthPrefixedHex(String hex) {
        StringBuilder command = new StringBuilder();

        // The length byte counts the payload bytes plus the two bytes of "0201". "AABB" gives (4 +
        // 4) / 2 = 4 and the result "040201AABB".
        String len = Integer.toHexString((hex.length() + 4) / 2);

        // 数据长度不足则在前面补0
        if (len.length() < 2) {
            // Pads the length to two digits; above 255 it takes three or more digits.
            command.append(0);
        }

        command.append(len);

        command.append("0201");
        command.append(hex);
        return command.toString();
    }

    /**
     * 构建通用命令（固定 26 字节的帧）
     */
    public static String buildFramedHex(String str) {
        // str must be non-empty, since stringToHex returns null for empty input. It must also fit
        // in 20 UTF-8 bytes at offsets 5 to 24, or the copy throws.
        byte[] data = hexToBytes(stringToHex(str));
        byte[] result = new byte[26];

        for (int i = 0; i < 26; i++) {
            result[i] = 0x00;
        }

        result[0] = (byte) 0x55;
        result[1] = (byte) 0xAA;
        result[2] = (byte) 0xC0;
        result[3] = (byte) 0x14;
        result[4] = (byte) 0x01;

        System.arraycopy(data, 0, result, 5, data.length);

        result[25] = (byte) 0x02;
        return HexUtils.bytesToHex(result);
    }

    /**
     * 构建通用命令
     *
     * @param data 要发送的数据
     * @param flag 命令标识，2 或 4 时加上对应的外层帧
     * @return
     */
    public static String buildCommandHex(String data, int flag) {
        // 生成数据部分的16进制字符串
        String hex = buildFramedHex(data);
        if (flag == 2) {
            // bytesToHex output starts with "55AA", so replaceFirst swaps only the inner frame's
            // header. Any other flag returns the 26-byte frame as it is.
            hex = "55AA0B1C01A2A0" + hex.replaceFirst("55AA", "77AA") + "02";
        } else if (flag == 4) {
            hex = "55AA0B1C01A5A0" + hex.replaceFirst("55AA", "66AA") + "02";
        }

        return hex;
    }

    /**
     * 将16进制转换为二进制
     */
    private static byte[] hexToBytes(String hex) {
        // An odd trailing char is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        byte[] hexBytes = hex.getBytes();

        for (int x = 0; x < bytes.length; x++) {
            bytes[x] = combineHexDigits(hexBytes[x * 2], hexBytes[x * 2 + 1]);
        }

        return bytes;
    }

    /**
     * 16进制字符串转byte[]
     *
     * @param hexString
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase input pass hexCharToNibble; an odd length drops the last
        // char.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToNibble(hexChars[pos]) << 4 | hexCharToNibble(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte combineHexDigits(byte b1, byte b2) {
        byte b1Val = Byte.decode("0x" + (new String(new byte[]{b1})));
        byte b2Val = Byte.decode("0x" + (new String(new byte[]{b2})));
        // The byte cast keeps the high nibble, and b2Val fills the zero low bits, so XOR acts as
        // OR: '4' and '1' give 0x41. Byte.decode throws NumberFormatException for a non-hex char.
        return (byte) ((byte) (b1Val << 4) ^ b2Val);
    }
}
