/*
 * Checks GattUtils' two pure conversions. Hex text becomes bytes, ignoring spaces and letter case
 * and rejecting bad lengths or digits. A 20-byte packet becomes nine 16-bit samples.
 */
package com.renvitia.inticaremr.bluetooth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** The conversions of the BLE traffic: command text to bytes, an ECG packet to its points. */
@RunWith(RobolectricTestRunner.class)
public class GattUtilsTest {

    @Test
    public void hexCommandBecomesItsBytes() {
        assertArrayEquals(new byte[]{0x06, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00},
                GattUtils.hexStringToByteArray("06FF0000000000"));
        assertArrayEquals(new byte[]{(byte) 0xab, 0x0c}, GattUtils.hexStringToByteArray("ab 0C"));
        // An odd digit count and a non-hex letter both throw rather than being padded or skipped.
        assertThrows(IllegalArgumentException.class, () -> GattUtils.hexStringToByteArray("06F"));
        assertThrows(IllegalArgumentException.class, () -> GattUtils.hexStringToByteArray("0G"));
    }

    @Test
    public void ecgPacketGivesNineSignedBigEndianPointsAfterItsHeader() {
        byte[] packet = GattUtils.hexStringToByteArray(
                "0A01" + "05DC" + "FA24" + "0000" + "7FFF" + "8000" + "0001" + "FFFF" + "0100" + "00FF");
        assertEquals(20, packet.length);
        assertEquals(Arrays.asList(1500, -1500, 0, 32767, -32768, 1, -1, 256, 255),
                GattUtils.parsePkgPoint(packet));
    }
}
