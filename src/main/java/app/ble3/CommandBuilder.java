/*
 * Produces fixed hex command strings and an address command, each optionally preceded by a prefix
 * chosen by the boolean argument. Only buildAddressCommand varies with its input: it reverses the
 * colon-separated address segments before framing them.
 */
package app.ble3;

public class CommandBuilder {

    public static String getCommandStart(boolean isAdd0B) {
        String start;
        if (isAdd0B)
            start = "0B020155AA0B0301A5A00C02";
        else
            start = "55AA0B0301A5A00C02";

        return start;
    }

    public static String getPingCommand() {
        String ping = "04FF010101";
        return ping;
    }

    public static String getCommandStop(boolean isAdd0B) {
        String stop;
        if (isAdd0B)
            stop = "0B020155AA0B0301A2A00C02";
        else
            stop = "55AA0B0301A2A00C02";

        return stop;
    }

    /**
     * Differs from the start command only in the 0D byte where start has 0C; query pairs with stop
     * the same way.
     */
    public static String getCommandReset(boolean isAdd0B) {
        String reset;
        if (isAdd0B) {
            reset = "0B020155AA0B0301A5A00D02";
        } else {
            reset = "55AA0B0301A5A00D02";
        }
        return reset;
    }

    public static String getCommandQuery(boolean isAdd0B) {
        String query;
        if (isAdd0B)
            query = "0B020155AA0B0301A2A00D02";
        else
            query = "55AA0B0301A2A00D02";
        return query;
    }

    /**
     * 构建地址命令
     *
     * @param cmd     true 时在前面加上 0E0201
     * @param address 以冒号分隔的地址，各段倒序拼接
     * @return
     */
    public static String buildAddressCommand(boolean cmd, String address) {
        // address must be non-null; "AA:BB:CC" becomes "55AA1A0601CCBBAA02".
        String raw = "55AA1A06" + "01" + reverseColonSegments(address) + "02";

        if (cmd) {
            return "0E0201" + raw;
        }

        return raw;
    }

    private static String reverseColonSegments(String data) {

        String[] segments = data.split(":");

        StringBuilder rev = new StringBuilder();

        // Walks the segments from last to first, so an address without colons comes back
        // unchanged.
        for (int i = segments.length; i > 0; i--) {

            rev.append(segments[i - 1]);
        }

        return rev.toString();
    }
}
