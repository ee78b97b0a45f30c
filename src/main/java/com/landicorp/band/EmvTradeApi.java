/*
 * Static wrapper over the band's EMV kernel: each public method packs its arguments into one
 * parameter array and passes an operation number to call, which forwards both to the LakalaBand
 * singleton. Integers go as four big-endian bytes through ints, and join appends any byte array
 * after them. No state is kept here, so a connection must already be open on the singleton before
 * any call.
 */
package com.landicorp.band;

import com.landicorp.lklB3.LakalaBand;

import java.io.ByteArrayOutputStream;

/**
 * The EMV kernel of the band, reached through LakalaBand.emv; each call returns the kernel's
 * result code (0 success, -1 no answer) and writes its output to the stream given.
 */
public class EmvTradeApi {

    /**
     * Operation numbers; LakalaBand.emv adds each one to 0x0600, so STOP becomes band command
     * 0x060C and INIT becomes 0x0601.
     */
    public static final int INIT = 1;
    public static final int START_TRADE = 2;
    public static final int KERNEL_VERSION = 3;
    public static final int TRADE_LOG = 4;
    public static final int ADD_AID = 5;
    public static final int SECOND_ISSUANCE = 6;
    public static final int CLEAR_AIDS = 7;
    public static final int CONTINUE_TRADE = 8;
    public static final int ADD_PUK = 9;
    public static final int DOL_DATA = 10;
    public static final int CLEAR_PUKS = 11;
    public static final int STOP = 12;

    /**
     * Passes a null context: if no LakalaBand exists yet, one is created with neither context nor
     * link, and each call then returns -1.
     */
    private static int call(int operation, byte[] parameters, ByteArrayOutputStream output) {
        return LakalaBand.getInstance(null).emv(operation, parameters, output);
    }

    /**
     * Packs each int as four big-endian bytes, so ints(1, 258) gives 00 00 00 01 00 00 01 02.
     */
    private static byte[] ints(int... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            out[i * 4] = (byte) (values[i] >> 24);
            out[i * 4 + 1] = (byte) (values[i] >> 16);
            out[i * 4 + 2] = (byte) (values[i] >> 8);
            out[i * 4 + 3] = (byte) values[i];
        }
        return out;
    }

    /**
     * Concatenates head then tail into a new array; a null tail, such as a null timeStamp or
     * aidItem, throws NullPointerException.
     */
    private static byte[] join(byte[] head, byte[] tail) {
        byte[] out = new byte[head.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }

    public static int emvInit() {
        return call(INIT, null, null);
    }

    public static int emvStartTrade(int merchantIndex, int transType, byte[] timeStamp, int bizType,
                                    ByteArrayOutputStream pbocData) {
        // The parameters are merchantIndex, transType and bizType as 12 bytes, then timeStamp, so
        // bizType comes before the timestamp even though the argument order differs.
        return call(START_TRADE, join(ints(merchantIndex, transType, bizType), timeStamp), pbocData);
    }

    public static int emvGetKernelVersion(int id, ByteArrayOutputStream errMsg) {
        return call(KERNEL_VERSION, ints(id), errMsg);
    }

    public static int emvGetTradeLog(ByteArrayOutputStream outLog) {
        return call(TRADE_LOG, null, outLog);
    }

    public static int emvAddAidItem(byte[] aidItem, int id) {
        // The id goes first as four bytes, then the raw AID item.
        return call(ADD_AID, join(ints(id), aidItem), null);
    }

    public static int emvSecondIssuance(byte[] script, ByteArrayOutputStream outData) {
        // The script is sent as-is as the parameters; a null script sends the command code alone.
        return call(SECOND_ISSUANCE, script, outData);
    }

    public static int emvClearAids() {
        return call(CLEAR_AIDS, null, null);
    }

    public static int emvContinueTrade(int id, ByteArrayOutputStream pbocData) {
        return call(CONTINUE_TRADE, ints(id), pbocData);
    }

    public static int emvAddPuk(byte[] pukItem) {
        return call(ADD_PUK, pukItem, null);
    }

    public static int emvGetDolData(byte[] dol, ByteArrayOutputStream res) {
        return call(DOL_DATA, dol, res);
    }

    public static int emvClearPuks() {
        return call(CLEAR_PUKS, null, null);
    }

    public static int emvStop() {
        return call(STOP, null, null);
    }
}
