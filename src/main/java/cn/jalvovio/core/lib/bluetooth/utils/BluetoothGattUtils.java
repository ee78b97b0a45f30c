/*
 * Writes a GATT connection's discovered service tree to the debug log, one line per service,
 * characteristic and descriptor, with two spaces of indent per level so the nesting can be read
 * from the log alone.
 */
package cn.jalvovio.core.lib.bluetooth.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import cn.jalvovio.core.lib.bluetooth.log.Logger;

/**
 * Logging of a GATT link's services.
 */
public final class BluetoothGattUtils {

    private static final String TAG = "BluetoothGattUtils";

    private BluetoothGattUtils() {
    }

    /**
     * Logs every service of gatt with its characteristics (and their properties) and descriptors.
     */
    public static void printServices(BluetoothGatt gatt) {
        // The device address heads the dump so that dumps from several links can be told apart.
        Logger.d(TAG, "services of " + gatt.getDevice().getAddress());
        for (BluetoothGattService service : gatt.getServices()) {
            Logger.d(TAG, "service: " + service.getUuid());
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                // Properties are a bit mask, so they are logged in hex: a properties value of 18
                // prints as 0x12.
                Logger.d(TAG, "  characteristic: " + characteristic.getUuid()
                        + " properties: 0x" + Integer.toHexString(characteristic.getProperties()));
                for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                    Logger.d(TAG, "    descriptor: " + descriptor.getUuid());
                }
            }
        }
    }
}
