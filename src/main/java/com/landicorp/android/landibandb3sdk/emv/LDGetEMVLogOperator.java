/*
 * Fetches the card's transaction log with one kernel call and splits it into LDEMVTradeRecord
 * objects. parseLog is static, so raw log bytes can be parsed without a kernel, and hex turns tag
 * values into hex strings for the other operators of the package too.
 */
package com.landicorp.android.landibandb3sdk.emv;

import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVTradeRecord;
import com.landicorp.android.landibandb3sdk.services.EMVTradeInterface;
import com.landicorp.band.EmvTradeApi;
import com.landicorp.util.BERTLV;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the card's transaction log through the band's EMV kernel. The log is a sequence of
 * records, each [length][TLVs]: 9A date, 9F21 time, 9F02 amount, 5F2A currency, 9C transaction
 * type, 9F4E merchant name.
 */
public class LDGetEMVLogOperator {

    private final EMVTradeInterface tradeInterface;

    public LDGetEMVLogOperator(EMVTradeInterface tradeInterface) {
        this.tradeInterface = tradeInterface;
    }

    /**
     * The records, or null when the kernel fails.
     */
    public List<LDEMVTradeRecord> start() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Any nonzero kernel code gives null rather than an empty list, so callers can tell a
        // failure from an empty log.
        if (tradeInterface.transmitWithParams(0x80, EmvTradeApi.TRADE_LOG, new byte[0], 0, output) != 0) {
            return null;
        }
        return parseLog(output.toByteArray());
    }

    public static List<LDEMVTradeRecord> parseLog(byte[] log) {
        List<LDEMVTradeRecord> records = new ArrayList<LDEMVTradeRecord>();
        int p = 0;
        while (p < log.length) {
            // The length byte is read unsigned; 03 9C 01 00 gives one record whose type is 0. A
            // length past the end stops parsing and the rest is dropped.
            int length = log[p++] & 0xFF;
            if (p + length > log.length) {
                break;
            }
            byte[] record = new byte[length];
            System.arraycopy(log, p, record, 0, length);
            p += length;
            Map<String, BERTLV> tlv = TlvUtils.parseTLV(record);
            // A record whose TLVs don't parse is skipped while later ones are still read.
            if (tlv == null) {
                continue;
            }
            BERTLV type = tlv.get("9C");
            BERTLV merchant = tlv.get("9F4E");
            // Missing tags become null; the merchant name is read as UTF-8 and the type is the
            // first 9C byte unsigned, 0 when absent or empty.
            records.add(new LDEMVTradeRecord(hex(tlv.get("9A")), hex(tlv.get("9F21")), hex(tlv.get("9F02")),
                    hex(tlv.get("5F2A")), merchant == null ? null : new String(merchant.getValue(), Charset.forName("UTF-8")),
                    type == null || type.getTLVLength() == 0 ? 0 : type.getValue()[0] & 0xFF));
        }
        return records;
    }

    static String hex(BERTLV item) {
        // Null for a missing tag, so absent fields stay null rather than empty strings.
        return item == null ? null : ByteUtils.byteArray2HexString(item.getValue());
    }
}
