package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * A GATT request got no answer in time.
 */
public class TimeoutException extends BleException {

    public TimeoutException(String request) {
        super("No answer in time: " + request);
    }
}
