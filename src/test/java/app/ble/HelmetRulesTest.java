package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import app.ble3.CommandBuilder;
import app.ble3.HexUtils;
import app.bluetooth.cadence.BinaryReader;
import app.bluetooth.cadence.CadenceDataParser;
import app.bluetooth.cadence.CadenceFrameParser;
import app.helmet.spp.CharacteristicParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the helmet and sensor links rest on: frame parsers and command builders. */
@RunWith(RobolectricTestRunner.class)
public class HelmetRulesTest {

    private static String dispatch(String frame) {
        List<String> calls = new ArrayList<>();
        DeviceCallback cb = (DeviceCallback) Proxy.newProxyInstance(DeviceCallback.class.getClassLoader(),
                new Class<?>[]{DeviceCallback.class}, (p, m, a) -> calls.add(m.getName() + (a == null ? "" : Arrays.toString(a))));
        new CharacteristicParser(cb).onCommand(null, frame);
        return String.join(",", calls);
    }

    @Test
    public void helmetFramesReachTheirCallback() {
        assertEquals("onRockerDown[1]", dispatch("55AA0AA2A0000105"));
        assertEquals("onRockerDown[2]", dispatch("55AA0AA2A0000125"));
        assertEquals("onFallDownDetected", dispatch("F1"));
        // exact codes only: a trailing CRLF falls to the substring rules, which know nothing of it
        assertEquals("", dispatch("55AA0AA2A0000105\r\n"));
        // substring rules, first match wins
        assertEquals("onDeviceFound[00A2A00C01A2A00D01]", dispatch("00A2A00C01A2A00D01"));
        assertEquals("onDeviceNameChanged[55AAA2A00D0164]", dispatch("55AAA2A00D0164"));
        assertEquals("", dispatch("55AA80FF"));
    }

    @Test
    public void cadenceIsRevolutionsPerMinuteOfTheCrank() {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        CadenceDataParser parser = CadenceDataParser.getInstance();
        // flags 0x02: crank revolutions (uint16) and event time (uint16, 1/1024 s)
        c.setValue(new byte[]{2, 10, 0, 0, 4});
        parser.parse(c);
        c.setValue(new byte[]{2, 12, 0, 0, 8});
        assertEquals(120f, parser.parse(c).crankCadence, 0.01f);
        // the same event time again means the crank stands still
        assertEquals(0f, parser.parse(c).crankCadence, 0f);

        // the helmet's crank frames go through encodeFrame; their parser caps at 250 rpm
        assertEquals("02A6A4", HexUtils.bytesToHex(CadenceFrameParser.encodeFrame(new byte[]{1, 2})));
        CadenceFrameParser frames = CadenceFrameParser.getInstance();
        frames.parse(new BinaryReader(new byte[]{2, 1, 0, 0, 4}));
        assertEquals(250f, frames.parse(new BinaryReader(new byte[]{2, 11, 0, 0, 8})).crankCadence, 0f);
    }

    @Test
    public void commandBuildersFrameTheirPayload() {
        assertEquals("0E020155AA1A0601CCBBAA02", CommandBuilder.buildAddressCommand(true, "AA:BB:CC"));
        assertEquals("08020155AA04000102", HexUtils.buildLengthPrefixedHex("55AA04000102"));
        String name = HexUtils.buildCommandHex("A", 2);
        assertTrue(name, name.startsWith("55AA0B1C01A2A077AAC01401410000"));
    }

    /** A name frame carries 20 bytes of UTF-8 (offsets 5..24): a 21st is lost under the trailer. */
    @Test
    public void nameFrameHoldsTwentyBytes() {
        String frame = HexUtils.buildFramedHex("abcdefghijklmnopqrst");
        assertEquals(52, frame.length());
        assertEquals("6162636465666768696A6B6C6D6E6F707172737402", frame.substring(10));
        assertEquals(frame, HexUtils.buildFramedHex("abcdefghijklmnopqrstu"));
    }
}
