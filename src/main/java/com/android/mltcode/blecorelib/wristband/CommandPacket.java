/*
 * Describes one frame from the band and maps its command id to the name of a WristbandParser
 * handler through a fixed table built once at class load. From 0x0B to 0x24, odd ids go to a
 * receive method and even ids to an acknowledge method. The OTA ids sit at 0xC1, 0xC3 and 0xC4.
 * Any id not in the table, 0xC2 included, gives a null name.
 */
package com.android.mltcode.blecorelib.wristband;

import android.util.SparseArray;

/**
 * One frame from the band: command id, whether the band wants an acknowledgement, and the
 * payload. getHandlerName gives the WristbandParser method for the command id, or null.
 */
public class CommandPacket {

    /**
     * Keys are unsigned command ids from 0 to 255, not signed bytes.
     */
    private static final SparseArray<String> HANDLERS = new SparseArray<>();

    static {
        HANDLERS.put(0x01, "receiveBind");
        HANDLERS.put(0x02, "acknowledgeD");
        HANDLERS.put(0x03, "receiveSports");
        HANDLERS.put(0x04, "receiveSleep");
        HANDLERS.put(0x05, "receiveHeartRate");
        HANDLERS.put(0x06, "receiveBattery");
        HANDLERS.put(0x07, "receiveVersion");
        HANDLERS.put(0x08, "receivePerson");
        HANDLERS.put(0x09, "acknowledgeE");
        HANDLERS.put(0x0A, "acknowledgeF");
        HANDLERS.put(0x0B, "receiveClock");
        HANDLERS.put(0x0C, "acknowledgeG");
        HANDLERS.put(0x0D, "receiveAlarms");
        HANDLERS.put(0x0E, "acknowledgeH");
        HANDLERS.put(0x0F, "receiveLongSit");
        HANDLERS.put(0x10, "acknowledgeI");
        HANDLERS.put(0x11, "receiveNoticeWays");
        HANDLERS.put(0x12, "acknowledgeJ");
        HANDLERS.put(0x13, "receiveNotRemind");
        HANDLERS.put(0x14, "acknowledgeK");
        HANDLERS.put(0x15, "receiveGesture");
        HANDLERS.put(0x16, "acknowledgeL");
        HANDLERS.put(0x17, "receiveLightScreenSwitch");
        HANDLERS.put(0x18, "acknowledgeM");
        HANDLERS.put(0x19, "receiveStepTarget");
        HANDLERS.put(0x1A, "acknowledgeN");
        HANDLERS.put(0x1B, "receiveDisplayItems");
        HANDLERS.put(0x1C, "acknowledgeO");
        HANDLERS.put(0x1D, "receiveMsgSwitch");
        HANDLERS.put(0x1E, "acknowledgeP");
        HANDLERS.put(0x1F, "receiveTimeStyle");
        HANDLERS.put(0x20, "acknowledgeQ");
        HANDLERS.put(0x21, "receiveHeartRateAlarm");
        HANDLERS.put(0x22, "acknowledgeR");
        HANDLERS.put(0x23, "receiveAllDayHeartRate");
        HANDLERS.put(0x24, "acknowledgeS");
        HANDLERS.put(0x25, "receiveSyncStatus");
        HANDLERS.put(0x26, "receiveTakePhoto");
        HANDLERS.put(0x27, "receiveFindPhone");
        HANDLERS.put(0x28, "receiveShutdown");
        HANDLERS.put(0x29, "receiveBloodOxygen");
        HANDLERS.put(0x2A, "receiveBloodPressure");
        HANDLERS.put(0x2B, "receiveResponse");
        HANDLERS.put(0xC1, "receiveOtaUpdate");
        HANDLERS.put(0xC3, "receiveOtaProgress");
        HANDLERS.put(0xC4, "receiveOtaFinish");
    }

    private final byte cmd;

    private final byte needAck;

    private final byte[] data;

    /**
     * The payload array is stored as given, not copied.
     */
    public CommandPacket(byte cmd, byte needAck, byte[] data) {
        this.cmd = cmd;
        this.needAck = needAck;
        this.data = data;
    }

    public byte getCmd() {
        return cmd;
    }

    public byte getNeedAck() {
        return needAck;
    }

    public byte[] getData() {
        return data;
    }

    public String getHandlerName() {
        // The mask turns a signed byte back into its unsigned id: (byte) 0xC1 is -63, and the mask
        // gives 193, so the OTA entries match.
        return HANDLERS.get(cmd & 0xFF);
    }
}
