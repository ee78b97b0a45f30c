package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * Any other failure, such as a service, characteristic or descriptor the device does not have.
 */
public class OtherException extends BleException {

    public OtherException(String description) {
        super(description);
    }
}
