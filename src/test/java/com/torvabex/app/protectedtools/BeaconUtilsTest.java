/*
 * Builds 30-byte records with a known UUID, major and minor at the iBeacon offsets. It then checks
 * that BeaconUtils turns them back into decimal strings and a dashed hex UUID.
 */
package com.torvabex.app.protectedtools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * BeaconUtils reads the iBeacon fields at fixed offsets: UUID at 9..24, major at 25..26, minor at
 * 27..28.
 */
public class BeaconUtilsTest {

    /**
     * Fills bytes 9..24 with 0xA0 up to 0xAF, so the expected UUID can be read straight off. All
     * other bytes stay zero.
     */
    private static byte[] registro(int major, int minor) {
        byte[] r = new byte[30];
        for (int i = 9; i <= 24; i++) {
            r[i] = (byte) (0xA0 + i - 9);
        }
        // Stored big-endian: 0x0104 puts 0x01 then 0x04, which must read back as 260.
        r[25] = (byte) (major >> 8);
        r[26] = (byte) major;
        r[27] = (byte) (minor >> 8);
        r[28] = (byte) minor;
        return r;
    }

    @Test
    public void majorYMinor() {
        assertEquals("5", BeaconUtils.getMajor(registro(5, 0)));
        assertEquals("260", BeaconUtils.getMajor(registro(0x0104, 0)));
        assertEquals("7", BeaconUtils.getMinor(registro(0, 7)));
        assertEquals("513", BeaconUtils.getMinor(registro(0, 0x0201)));
    }

    @Test
    public void byteAltoDe0x80OMas() {
        // Java bytes are signed, so a high byte of 0x80 or more must still read as unsigned.
        // 0x8001 must give 32769, not a negative number.
        assertEquals("32769", BeaconUtils.getMajor(registro(0x8001, 0)));
        assertEquals("65535", BeaconUtils.getMajor(registro(0xFFFF, 0)));
        assertEquals("51200", BeaconUtils.getMinor(registro(0, 0xC800)));
        assertEquals("65534", BeaconUtils.getMinor(registro(0, 0xFFFE)));
    }

    @Test
    public void uuidEnGruposDe8_4_4_4_12() {
        assertEquals("A0A1A2A3-A4A5-A6A7-A8A9-AAABACADAEAF", BeaconUtils.getUUID(registro(1, 1)));
    }
}
