package com.evmero.protocol.command;

import java.util.UUID;

/**
 * Fixed commands of the watch protocol. Byte 0 is the command header, which the watch echoes in its
 * reply; WatchManager routes replies by it.
 */
public class CommandCode {

    /** Firmware-upgrade (OAD) service that a watch in upgrade mode offers. */
    public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");

    public static final byte[] READ_SPORT_STEP_WITH_SPORT_MODEL = {(byte) 0xA8, 0x01};
    public static final byte[] READ_BATTERY = {(byte) 0xA4, 0x01};
    public static final byte[] ENTER_OAD = {(byte) 0xF2, 0x01};

    public static final byte[] HEART_START = {(byte) 0xD0, 0x01};
    public static final byte[] HEART_STOP = {(byte) 0xD0, 0x00};
    public static final byte[] BP_START_PUBLIC = {(byte) 0x90, 0x01, 0x00};
    public static final byte[] BP_START_PRIVATE = {(byte) 0x90, 0x01, 0x01};
    public static final byte[] BP_STOP_PUBLIC = {(byte) 0x90, 0x00, 0x00};
    public static final byte[] BP_STOP_PRIVATE = {(byte) 0x90, 0x00, 0x01};
    public static final byte[] FATIGUE_START = {(byte) 0xBA, 0x01};
    public static final byte[] FATIGUE_STOP = {(byte) 0xBA, 0x00};
    public static final byte[] SPO2H_READ = {(byte) 0x80, 0x01};
    public static final byte[] SPO2H_END = {(byte) 0x80, 0x00};

    public static final byte[] CAMERA_START = {(byte) 0xB5, 0x01};
    public static final byte[] CAMERA_STOP = {(byte) 0xB5, 0x00};
    public static final byte[] FIND_DEVICE_OPEN = {(byte) 0xB6, 0x01};
    public static final byte[] FIND_DEVICE_CLOSE = {(byte) 0xB6, 0x00};
    public static final byte[] FIND_DEVICE_READ = {(byte) 0xB6, 0x02};
    public static final byte[] CHECK_WEAR_OPEN = {(byte) 0xB7, 0x01};
    public static final byte[] CHECK_WEAR_CLOSE = {(byte) 0xB7, 0x00};
    public static final byte[] READ_DRINK = {(byte) 0xB4, 0x01};
    public static final byte[] CUSTOM_SETTING_READ = {(byte) 0xB8, 0x02};
    public static final byte[] READ_SOCIAL_MSG = {(byte) 0xAD, 0x02};
    /** Heart alarm read: byte 3 = 2 asks for the current setting. */
    public static final byte[] HEART_WARN_READ = {(byte) 0xAC, 0x00, 0x00, 0x02};
    public static final byte[] NIGHT_TURN_WRIST_OPEN = {(byte) 0xAA, 0x01};
    public static final byte[] NIGHT_TURN_WRIST_CLOSE = {(byte) 0xAA, 0x00};
    public static final byte[] NIGHT_TURN_WRIST_READ = {(byte) 0xAA, 0x02};
    /** Read of the long-sitting reminder, the E1 command that LongSeatOperater reads with. */
    public static final byte[] ALARM_READ = {(byte) 0xE1, 0x02};
    /** Read of the three basic alarms: the alarm command with end byte 6. */
    public static final byte[] READ_ALARM = {(byte) 0xAB, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x06};
    public static final byte[] READ_DETECT_BP = {(byte) 0x91, 0x02};

    public static final byte[] SET_LANGUAGE_CHINA = {(byte) 0xF1, 0x00};
    public static final byte[] SET_LANGUAGE_ENGLISH = {(byte) 0xF1, 0x01};
    public static final byte[] DISCONNECT_DEVICE = {(byte) 0xF1, (byte) 0x81};
    public static final byte[] OFFHOOK_OR_IDLE_PHONE = {(byte) 0xF1, (byte) 0x82};
}
