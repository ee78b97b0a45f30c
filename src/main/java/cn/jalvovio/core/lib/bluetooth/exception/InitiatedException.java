package cn.jalvovio.core.lib.bluetooth.exception;

/**
 * Android refused to start a GATT request (BluetoothGatt returned false).
 */
public class InitiatedException extends BleException {

    public InitiatedException(String request) {
        super("Request could not be started: " + request);
    }
}
