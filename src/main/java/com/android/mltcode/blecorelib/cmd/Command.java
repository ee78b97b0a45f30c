package com.android.mltcode.blecorelib.cmd;

import java.util.UUID;

/**
 * One GATT operation for BaseDevice. Apps fill e (the bytes) and read f (the tag); the library's own
 * code uses data, tag, service/characteristic or serviceUuid/characteristicUuid. DeviceControl fills
 * in whichever of each pair is missing, and the band's write characteristic when no UUID is given.
 */
public class Command {

    public enum CommandType {
        READ, WRITE, WRITE_NO_RESPONSE, ENABLE_NOTIFY, DISABLE_NOTIFY
    }

    public byte[] data;

    public byte[] e;

    public Object tag;

    public Object f;

    public CommandType type;

    public UUID service;

    public UUID characteristic;

    public UUID serviceUuid;

    public UUID characteristicUuid;

    public String cmdId;

    public int packetLength;

    /**
     * Milliseconds BaseDevice waits before issuing the command.
     */
    public int delay;

    public static Command newInstance() {
        return new Command();
    }
}
