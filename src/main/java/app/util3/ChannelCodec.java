/*
 * Converts radio channel settings to and from hex strings exchanged with a device. Frequencies
 * travel as a count of 0.0125 steps above 400, and sub-tones travel as single bytes.
 * buildChannelCommand writes these behind a fixed prefix. parseChannelNotification reads them back
 * from fixed offsets of a notification, then maps sub-tone numbers to names through ChannelCache's
 * area codes.
 */
package app.util3;

import android.text.TextUtils;
import android.util.Log;

import com.zaltarix.data.Channel;

import app.channel.ChannelCache;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Map;

public class ChannelCodec {

    /**
     * Computes 400 + value × 12.5 / 1000 with four decimals; the division is always exact because
     * value × 12.5 has at most one decimal place. Example: 5000 → 62500 → 62.5 → 462.5.
     */
    private static String decodeFrequency(int value) {
        String tmp = DecimalMathUtils.multiply(String.valueOf(value), "12.5");
        String preTx = DecimalMathUtils.divideWithScale(tmp, "1000", RoundingMode.UNNECESSARY, 4);
        return DecimalMathUtils.add(preTx, "400");
    }

    public static String buildChannelCommand(Channel channel) {
        // The finished command is 28 characters: this 12-character prefix, TX (4), RX (4), "00",
        // TX sub-tone (2), RX sub-tone (2), "02".
        String channelFre = "88AA11080100";
        // A null or empty field leaves its slot as zeros.
        String channelTx = "0000";
        if (!TextUtils.isEmpty(channel.channel_tx)) {
            channelTx = encodeFrequency(channel.channel_tx);
        }

        String channelRx = "0000";
        if (!TextUtils.isEmpty(channel.channel_rx)) {
            channelRx = encodeFrequency(channel.channel_rx);
        }
        String txSubFreq = "00";
        if (!TextUtils.isEmpty(channel.sub_tx_value)) {
            txSubFreq = encodeSubTone(channel.sub_tx_value);
        }

        String rxSubFreq = "00";
        if (!TextUtils.isEmpty(channel.sub_rx_value)) {
            rxSubFreq = encodeSubTone(channel.sub_rx_value);
        }

        // Example: TX and RX 462.5 with sub-tones "10" and "0" give the prefix + "1388" + "1388" +
        // "00" + "0a" + "00" + "02".
        String endChannelValue = channelFre + channelTx + channelRx + "00" + txSubFreq + rxSubFreq + "02";

        Log.e("sws",
                "tx_sub_freq ==" + txSubFreq + ": ==" + txSubFreq);

        return endChannelValue;
    }

    /**
     * Needs at least 24 hex characters: 10–17 hold the TX and RX step counts, and 20–23 the two
     * sub-tone bytes. A shorter string throws StringIndexOutOfBoundsException, and non-hex digits
     * throw NumberFormatException. These offsets are read independently of the layout
     * buildChannelCommand writes.
     */
    public static Channel parseChannelNotification(String hexvalue) {
        String txInit = "";
        String rxInit = "";
        String channelValueTxRX = hexvalue.substring(10, 18);
        Log.e("sws", "onCharacteristicNotified ==channelValue=" + channelValueTxRX);

        String channelTxStr = channelValueTxRX.substring(0, 4).trim();
        String channelRxStr = channelValueTxRX.substring(4, 8).trim();

        int channelTxInt = Integer.parseInt(channelTxStr, 16);
        int channelRxInt = Integer.parseInt(channelRxStr, 16);

        Log.e("sws",
                "onCharacteristicNotified ==txVal=" + channelTxInt + "; rxVal==" + channelRxInt);

        String[] channelValue = new String[2];

        txInit = decodeFrequency(channelTxInt);

        Log.e("sws","onCharacteristicNotified ==tx val="+txInit);
        channelValue[0] = txInit;
        rxInit = decodeFrequency(channelRxInt);
        Log.e("sws", "onCharacteristicNotified ==rx val=" + rxInit);
        channelValue[1] = rxInit;

        Channel channel = new Channel();
        channel.channel_tx = channelValue[0];
        channel.channel_rx = channelValue[1];

        String subChannelValueTxRx = hexvalue.substring(20, 24);
        Log.e("sws", "onCharacteristicNotified ==channelSubValue=" + subChannelValueTxRx);

        String subTxStr = subChannelValueTxRx.substring(0, 2);
        String subRxStr = subChannelValueTxRx.substring(2, 4);

        Log.e("sws", "onCharacteristicNotified ==subTxStr=" + subTxStr + "; subRxStr=" + subRxStr);

        // Sub-tones are kept as decimal text, e.g. "0a" becomes "10", the form the area-code
        // lookup below compares with.
        channel.sub_tx_value = hexToDecimalText(subTxStr);
        channel.sub_rx_value = hexToDecimalText(subRxStr);

        // A nonzero TX sub-tone sets type 1; otherwise type keeps whatever the Channel constructor
        // gave it.
        if (Integer.parseInt(channel.sub_tx_value) != 0) {
            channel.type = 1;
        }

        Log.e("sws", "onCharacteristicNotified ==sub_tx_value=" + channel.sub_tx_value + "; sub_rx_value=" + channel.sub_rx_value);


        // Reverse lookup from value to name: every entry is scanned, and if several names share a
        // value, the last one iterated wins. With no codes or no match, the audio names stay as
        // Channel created them.
        if (ChannelCache.getInstance().hasAreaCodes()) {
            Iterator<Map.Entry<String, String>> it = ChannelCache.getInstance().getAreaCodes().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (value.equals(channel.sub_tx_value)) {
                    channel.sub_audio_tx = key;
                }
                if (value.equals(channel.sub_rx_value)) {
                    channel.sub_audio_rx = key;
                }
            }
        }
        Log.e("sws", "onCharacteristicNotified ==sub_audio_tx=" + channel.sub_audio_tx + "; sub_audio_rx=" + channel.sub_audio_rx);


        return channel;
    }

    /**
     * 十六进制转十进制
     *
     * @param channelStr
     */
    private static String hexToDecimalText(String channelStr) {
        Integer hex = Integer.valueOf(channelStr, 16);
        return String.valueOf(hex);
    }


    /**
     * 频率转换为十六进制字符串
     *
     * @param freq
     */
    private static String encodeFrequency(String freq) {
        // Inverse of decodeFrequency: (freq − 400) × 1000 / 12.5. Example: 462.5 → 5000 →
        // "1388". The division must be exact, so freq should be 400 plus a multiple of 0.0125.
        String tmp = DecimalMathUtils.subtract(freq, "400");
        tmp = DecimalMathUtils.multiply(tmp, "1000");
        String value = DecimalMathUtils.divide(tmp, "12.5", RoundingMode.UNNECESSARY);
        // The quotient is whole thanks to the exact division above. Long.toHexString gives
        // lowercase digits, padded on the left to at least four; counts above 0xFFFF produce more
        // than four.
        long l = new BigDecimal(value).longValue();
        String hexStrValue = Long.toHexString(l);
        Log.e("sws", "freq ====" + hexStrValue);
        if (!TextUtils.isEmpty(hexStrValue)) {
            while (hexStrValue.length() < 4) {
                hexStrValue = "0" + hexStrValue;
            }
        }
        return hexStrValue;
    }

    private static String encodeSubTone(String value) {
        // Parses decimal text, surrounding spaces allowed, into lowercase hex padded to two
        // digits, e.g. "10" → "0a", "100" → "64". Values of 256 or more give three digits.
        int intValue = Integer.valueOf(value.trim()).intValue();
        String tmp = Long.toHexString(intValue);
        if (tmp.length() < 2) {
            tmp = "0" + tmp;
        }
        return tmp;
    }

}
