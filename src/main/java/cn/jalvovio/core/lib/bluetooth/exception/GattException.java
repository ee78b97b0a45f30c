package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * The device answered a GATT request with a status other than GATT_SUCCESS.
 */
public class GattException extends BleException {

    public GattException(int gattStatus) {
        super("Gatt request failed, status: " + gattStatus);
    }
}
