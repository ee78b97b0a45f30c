/*
 * Maps a garment-core read command id to the payload byte count its answer should carry: 2 for
 * either version, 1 for power level and core mode.
 */
package cc.norvaria.sdk.ble.protocol;

/**
 * Payload lengths of the garment-core read commands.
 */
public class BodyPayloadLengths {
    public static final short HARDWARE_VERSION = 64;
    public static final short SOFTWARE_VERSION = 66;
    public static final short POWER_LEVEL = 57;
    public static final short CORE_MODE = 60;

    public static byte getPayloadLengthByCommand(short command) {
        switch (command) {
            case HARDWARE_VERSION:
            case SOFTWARE_VERSION:
                return 2;
            case POWER_LEVEL:
            case CORE_MODE:
                return 1;
            // Any other id gives 0.
            default:
                return 0;
        }
    }
}
