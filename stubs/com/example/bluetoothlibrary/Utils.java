/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

public class Utils {

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static String getServiceType(int type) {
        return type == BluetoothGattService.SERVICE_TYPE_PRIMARY ? "primary" : "secondary";
    }

    public static String getCharPermission(int permission) {
        return flags(permission, new int[]{BluetoothGattCharacteristic.PERMISSION_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE}, new String[]{"read", "write"});
    }

    public static String getCharPropertie(int property) {
        return flags(property, new int[]{BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PROPERTY_INDICATE},
                new String[]{"read", "write", "write no response", "notify", "indicate"});
    }

    public static String getDescPermission(int permission) {
        return flags(permission, new int[]{BluetoothGattDescriptor.PERMISSION_READ,
                BluetoothGattDescriptor.PERMISSION_WRITE}, new String[]{"read", "write"});
    }

    private static String flags(int value, int[] bits, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bits.length; i++) {
            if ((value & bits[i]) != 0) {
                sb.append(sb.length() == 0 ? "" : "|").append(names[i]);
            }
        }
        return sb.toString();
    }
}
