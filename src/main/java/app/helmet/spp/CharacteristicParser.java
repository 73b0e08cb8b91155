/*
 * Routes each received message string to one DeviceCallback method. dispatchCommand first compares
 * the whole string against fixed codes, and only strings matching none of them go to
 * dispatchPrefixed, which looks for marker substrings in a fixed order. Only the string is
 * inspected; the byte array is passed along but never read. The listener must be non-null by the
 * time a matching message arrives, since it is called without a check.
 */
package app.helmet.spp;

import app.ble.DeviceCallback;
import app.ble3.TaggedLogger;

public class CharacteristicParser {
    TaggedLogger log = new TaggedLogger("HelmetCommand");

    DeviceCallback listener;

    public CharacteristicParser(DeviceCallback listener) {
        this.listener = listener;

    }

    public void onCommand(byte[] value, String message) {
        dispatchCommand(value, message);
    }

    // Exact commands first; anything else is matched by its content
    private void dispatchCommand(byte[] value, String message) {
        log.verbose("parse command ==" + message);
        // A null message throws NullPointerException here. Matching is exact and case-sensitive,
        // so lowercase hex or a trailing "\r\n" falls through to dispatchPrefixed. Some callbacks
        // have two codes: both "F1" and "55AA0AA2A000012D" call onFallDownDetected.
        switch (message) {
            case "55AA0AA2A000011D":
                listener.onSyncStopped();
                break;
            case "55AA0AA2A000012D":
                listener.onFallDownDetected();
                break;
            case "55AA0AA2A0000102":
                listener.onScanStarted();
                break;
            case "F1":
                listener.onFallDownDetected();
                break;
            case "F0":
                listener.onSyncStopped();
                break;
            case "03FF0102":
                listener.onUnpaired();
                break;
            case "55AAC000":
                listener.onSyncStarted();
                break;
            case "55AAD88888":
                listener.onTimeoutOccurred();
                break;
            // Codes ending 0105 to 0109 pass 1 to the rocker callbacks; the group ending 0125 to
            // 0129 passes 2.
            case "55AA0AA2A0000105":
                listener.onRockerDown(1);
                break;
            case "55AA0AA2A0000106":
                listener.onRockerUp(1);
                break;
            case "55AA0AA2A0000107":
                listener.onRockerLeft(1);
                break;
            case "55AA0AA2A0000108":
                listener.onRockerRight(1);
                break;
            case "55AA0AA2A0000109":
                listener.onRockerHome(1);
                break;
            case "55AA0AA2A0000125":
                listener.onRockerDown(2);
                break;
            case "55AA0AA2A0000126":
                listener.onRockerUp(2);
                break;
            case "55AA0AA2A0000127":
                listener.onRockerLeft(2);
                break;
            case "55AA0AA2A0000128":
                listener.onRockerRight(2);
                break;
            case "55AA0AA2A0000129":
                listener.onRockerHome(2);
                break;
            case "55AA0AA2A0000122":
                listener.onPaired();
                break;
            case "55AA1A00":
                listener.onReset();
                break;
            case "55AA1B00":
                listener.onScanStopped();
                break;
            default:
                dispatchPrefixed(message);
                break;
        }


    }

    private void dispatchPrefixed(String valueStr) {
        // contains matches anywhere in the string and the first hit wins, so order decides
        // overlaps: a string holding both "A2A00C" and "55AA0400" goes to onDeviceFound. The full
        // string is handed to each callback for its own parsing. Strings containing "55AA80" are
        // dropped silently, and anything unmatched is only logged.
        if (valueStr.contains("A2A00C"))
            listener.onDeviceFound(valueStr);
        else if (valueStr.contains("A2A00D01"))
            listener.onDeviceNameChanged(valueStr);
        else if (valueStr.contains("55AA0400"))
            listener.onSerialNumber(valueStr);
        else if (valueStr.contains("A5A00C"))
            listener.onHardwareVersion(valueStr);
        else if (valueStr.contains("A5A00D01"))
            listener.onTalkMessage(valueStr);
        else if (valueStr.contains("55AADA0A02"))
            listener.onPinCode(valueStr);
        else if (valueStr.contains("55AA0AA5A00006"))
            listener.onFirmwareVersion(valueStr);
        else if (valueStr.contains("55AAB2"))
            listener.onErrorMessage(valueStr);
        else if (valueStr.contains("55AAB3"))
            listener.onAddressChanged(valueStr);
        else if (valueStr.contains("55AA80"))
            return;
        else
            log.info("无法解析的指令====" + valueStr);
    }


}
