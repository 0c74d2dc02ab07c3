/*
 * Reads fixed byte offsets from a raw BLE scan record: a 16-byte UUID, then two-byte major and
 * minor values read high byte first. Each method indexes the array directly, so a record shorter
 * than 29 bytes throws ArrayIndexOutOfBoundsException.
 */
package com.torvabex.app.protectedtools;

public class BeaconUtils {
    public static String getUUID(byte[] scanrecord)
    {
        String UUID = "";

        // Reads bytes 9 to 24, and the hyphens after bytes 12, 14, 16 and 18 give the 8-4-4-4-12
        // hex grouping.
        for (int i = 9; i <= 24; i++) {
            UUID += String.format("%02x", scanrecord[i]);
            if (i==12||i==14||i==16||i==18) {
                UUID += "-";
            }
        }
        return UUID.toUpperCase();
    }

    public static String getMajor(byte[] scanrecord)
    {
        String Major = "";

        // The high byte is appended only when not zero. For example, 0x01 0x04 gives "0104", which
        // is 260, and 0x80 0x01 gives "8001", which is 32769.
        if (scanrecord[25] != 0)
        {
            Major += String.format("%02x", scanrecord[25]);
        }
        Major += String.format("%02x", scanrecord[26]);
        int value = Integer.parseInt(Major,16);

        Major = "";
        Major += value;

        return Major;
    }

    public static String getMinor(byte[] scanrecord) {
        // Bytes 27 and 28 in the same way as the major; for example, 0x00 0x05 skips the zero high
        // byte and gives "05", which is 5.
        String Minor = "";
        if (scanrecord[27] != 0)
        {
            Minor += String.format("%02x", scanrecord[27]);
        }
        Minor += String.format("%02x", scanrecord[28]);
        int value = Integer.parseInt(Minor,16);

        Minor = "";
        Minor += value;

        return Minor;
    }

    public static String getAdvertisement(byte[] scanrecord, boolean dec)
    {
        String decode="";
        for(int i=0; i<scanrecord.length; i++)
        {
            // Decimal mode prints signed byte values, such as -128 for 0x80; hex mode prints "80".
            // Every entry is followed by a space, trailing one included.
            decode += (dec == true ? scanrecord[i] + " " : String.format("%02x ", scanrecord[i]));
        }
        return decode;
    }
}
