/*
 * Walks a byte array item by item, reading the tag, then the length, then the value. It gives up
 * with null as soon as a field would run past the end. Only the top level is read; values that
 * hold nested items are kept as raw bytes.
 */
package com.landicorp.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class TlvUtils {

    /**
     * The top-level BER-TLV items of data keyed by their tag as upper-case hex, e.g. "9F26"; null
     * when data is not well formed.
     */
    public static Map<String, BERTLV> parseTLV(byte[] data) {
        // The map keeps tags in the order they arrive. If a tag repeats, the later value replaces
        // the earlier one but keeps the first position.
        Map<String, BERTLV> items = new LinkedHashMap<String, BERTLV>();
        int i = 0;
        while (i < data.length) {
            int tagStart = i;
            // Low five bits of 0x1F mean the tag continues. Following bytes with the high bit set
            // also continue it, and the final i++ takes the last byte, whose high bit is clear.
            // For 9F 26 the tag is therefore 9F26.
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            // A tag that ends the data without a length byte makes the whole input invalid.
            if (i >= data.length) {
                return null;
            }
            byte[] tag = new byte[i - tagStart];
            System.arraycopy(data, tagStart, tag, 0, tag.length);
            int length = data[i++] & 0xFF;
            // In the long form, 81 C8 gives 200. The byte 0x80 (size 0) and sizes above 3 are
            // rejected.
            if (length >= 0x80) {
                int size = length & 0x7F;
                if (size == 0 || size > 3 || i + size > data.length) {
                    return null;
                }
                length = 0;
                for (int k = 0; k < size; k++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            // The value must fit inside the data that is left; an empty array skips the loop and
            // gives an empty map.
            if (i + length > data.length) {
                return null;
            }
            byte[] value = new byte[length];
            System.arraycopy(data, i, value, 0, length);
            i += length;
            items.put(ByteUtils.byteArray2HexString(tag), new BERTLV(tag, value));
        }
        return items;
    }
}
