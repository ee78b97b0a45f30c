package cc.norvaria.sdk.ble.utils;

import java.util.UUID;

/**
 * The garment's GATT layout.
 * <ul>
 * <li>main service: COMMAND_WRITE takes commands, COMMAND_NOTIFY answers them, STATE_NOTIFY sends
 * timestamps and state frames, CONFIG takes name and DFU requests and answers them;</li>
 * <li>measure service: ECG_NOTIFY streams ECG samples, BODY_DATA_NOTIFY sends body (breathing)
 * blocks, POWER_NOTIFY reports the battery, DATA_WRITE takes measurement data;</li>
 * <li>OTA service: OTA takes firmware;</li>
 * <li>the standard Device Information service, whose serial number string is the garment's SN.</li>
 * </ul>
 */
public class GattAttributes {
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID MAIN_SERVICE = UUID.fromString("7d5e1000-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID COMMAND_WRITE = UUID.fromString("7d5e1001-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID COMMAND_NOTIFY = UUID.fromString("7d5e1002-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID STATE_NOTIFY = UUID.fromString("7d5e1003-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID CONFIG = UUID.fromString("7d5e1004-3b1c-4a6e-9f20-51c8a2b3d4e5");

    public static final UUID MEASURE_SERVICE = UUID.fromString("7d5e2000-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID ECG_NOTIFY = UUID.fromString("7d5e2001-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID BODY_DATA_NOTIFY = UUID.fromString("7d5e2002-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID POWER_NOTIFY = UUID.fromString("7d5e2003-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID DATA_WRITE = UUID.fromString("7d5e2004-3b1c-4a6e-9f20-51c8a2b3d4e5");

    public static final UUID OTA_SERVICE = UUID.fromString("7d5e3000-3b1c-4a6e-9f20-51c8a2b3d4e5");
    public static final UUID OTA = UUID.fromString("7d5e3001-3b1c-4a6e-9f20-51c8a2b3d4e5");

    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
}
