/*
 * Decodes device records sent as hex text. isResponseType checks a two-char code in the second
 * segment of a split response. parseDevice reads a reversed address and a hex-encoded name from
 * that segment into a VirtualDevice, along with the given RSSI.
 */
package app.ble3;


import java.io.ByteArrayOutputStream;

public class VirtualDeviceParser {
    private static String hexToString(String hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hex.length() / 2);
        // we go two chars at a time
        for (int i = 0; i < hex.length(); i += 2) {
            // Accepts uppercase digits only; an odd-length input throws at charAt(i + 1).
            int decimal = "0123456789ABCDEF".indexOf(hex.charAt(i)) << 4 | "0123456789ABCDEF".indexOf(hex.charAt(i + 1));
            baos.write(decimal);
        }
        return new String(baos.toByteArray());
    }

    private static String reverseAddressColons(String data) {
        StringBuilder rev = new StringBuilder();
        // Reads pairs from the end: "112233445566" becomes "66:55:44:33:22:11", and no colon
        // follows the last pair at i = 1. An odd length reaches charAt(-1) and throws.
        for (int i = data.length() - 1; i >= 0; i -= 2) {
            rev.append(data.charAt(i - 1));
            rev.append(data.charAt(i));
            if (i > 2)
                rev.append(":");
        }
        return rev.toString();
    }

    public static boolean isResponseType(String segmentFlag, String date) {
        String[] segments = date.split(segmentFlag);
        // Needs at least two segments, and split treats segmentFlag as a regex. When the second
        // segment has three chars or fewer, segmentFlag itself is compared with "01".
        String prefix = segments[1].length() > 3 ? segments[1].substring(2, 4) : segmentFlag;

        return "01".equals(prefix);
    }

    /**
     * 解析设备信息：第 4-16 位为倒序地址，其后为十六进制编码的名称
     *
     * @return
     */
    public static VirtualDevice parseDevice(String[] segments, int readRssi) {
        VirtualDevice device = new VirtualDevice();
        // Chars 4 to 15 hold the six address bytes. The rest is the name, decoded with the
        // platform default charset.
        device.address = reverseAddressColons(segments[1].substring(4, 16));
        device.name = hexToString(segments[1].substring(16, segments[1].length())).trim();
        device.rssi = readRssi;

        return device;
    }
}
