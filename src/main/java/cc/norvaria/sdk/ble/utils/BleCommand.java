package cc.norvaria.sdk.ble.utils;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * One queued GATT operation: type 1 writes payload to the command characteristic, type 5 writes
 * descriptor, type 7 writes payload to the config characteristic.
 */
public class BleCommand {
    public int type;
    public byte[] payload;
    public BluetoothGattDescriptor descriptor;
}
