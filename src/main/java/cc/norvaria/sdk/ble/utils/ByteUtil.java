/*
 * Splits a short into two bytes, high first: 0x1234 gives {0x12, 0x34}.
 */
package cc.norvaria.sdk.ble.utils;

public class ByteUtil {

    /**
     * Most significant byte first.
     */
    public static byte[] shortToByteArray(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
