package cc.norvaria.sdk.ble.protocol;

/**
 * Payload lengths of the device test reads: 20 the device name, 33 the OTA state, 34 the sensor
 * self test, 80-83 the four electrode impedances.
 */
public class DevicePayloadLengths {

    public static byte getPayloadLengthByCommand(short command) {
        switch (command) {
            case 20:
                return 16;
            case 33:
                return 1;
            case 34:
                return 4;
            case 80:
            case 81:
            case 82:
            case 83:
                return 2;
            default:
                return 0;
        }
    }
}
