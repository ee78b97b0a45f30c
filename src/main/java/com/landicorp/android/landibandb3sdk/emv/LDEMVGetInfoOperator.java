package com.landicorp.android.landibandb3sdk.emv;

import com.landicorp.android.landibandb3sdk.emv.bean.LDEMVAccountInfo;
import com.landicorp.android.landibandb3sdk.services.EMVTradeInterface;
import com.landicorp.band.EmvTradeApi;
import com.landicorp.util.BERTLV;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Reads the account of an application of the card through the band's EMV kernel: a query run
 * (business type 1) of the application, whose output TLVs hold 5A PAN, 5F34 PAN sequence number,
 * 5F24 expiry, 5F20 holder name and 9F79 balance.
 */
public class LDEMVGetInfoOperator {

    static final int BIZ_QUERY = 1;

    private final EMVTradeInterface tradeInterface;
    private String aid;

    public LDEMVGetInfoOperator(EMVTradeInterface tradeInterface) {
        this.tradeInterface = tradeInterface;
    }

    public void setAID(String aid) {
        this.aid = aid;
    }

    /**
     * The account, or null when the kernel fails.
     */
    public LDEMVAccountInfo start() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (tradeInterface.transmitWithParams(0x80, EmvTradeApi.INIT, new byte[0], 0, new ByteArrayOutputStream()) != 0
                || tradeInterface.transmitWithParams(0x80, EmvTradeApi.ADD_AID, ByteUtils.hexString2ByteArray(aid), 0,
                new ByteArrayOutputStream()) != 0) {
            return null;
        }
        byte[] params = ByteBuffer.allocate(12).putInt(0).putInt(0).putInt(BIZ_QUERY).array();
        if (tradeInterface.transmitWithParams(0x80, EmvTradeApi.START_TRADE, params, 0, output) != 0) {
            return null;
        }
        Map<String, BERTLV> tlv = TlvUtils.parseTLV(output.toByteArray());
        if (tlv == null || tlv.get("5A") == null) {
            return null;
        }
        BERTLV name = tlv.get("5F20");
        return new LDEMVAccountInfo(LDGetEMVLogOperator.hex(tlv.get("5A")), LDGetEMVLogOperator.hex(tlv.get("5F34")),
                LDGetEMVLogOperator.hex(tlv.get("5F24")),
                name == null ? null : new String(name.getValue(), Charset.forName("UTF-8")).trim(),
                LDGetEMVLogOperator.hex(tlv.get("9F79")));
    }
}
