package cn.jalvovio.core.lib.bluetooth.exception;

import android.bluetooth.BluetoothGatt;

/**
 * The link could not be made or was lost. gatt may be null when no GATT client exists (a failed
 * scan or a vendor link); gattStatus is the status of the state change, 0 when none is known.
 */
public class ConnectException extends BleException {

    public ConnectException(BluetoothGatt gatt, int gattStatus) {
        super("Connect failed, device: "
                + (gatt != null && gatt.getDevice() != null ? gatt.getDevice().getAddress() : "none")
                + ", gatt status: " + gattStatus);
    }
}
