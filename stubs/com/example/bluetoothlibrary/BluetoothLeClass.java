/*
 * Stand-in for com.example.bluetoothlibrary, the thermometer and blood-pressure SDK that
 * ThermometerBleDevice drives. No registry reached here serves it, so this does its work for that
 * caller: one GATT connection with listeners, and parsers for the readings the devices send.
 */
package com.example.bluetoothlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.example.bluetoothlibrary.entity.ConnectBleServiceInfo;

import java.util.List;
import java.util.UUID;

/**
 * One GATT connection to a thermometer, reporting through the listeners set on it.
 */
public class BluetoothLeClass {
    /** The characteristic the WT and M70C thermometers send their readings on. */
    public static final UUID GetCharacteristicID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        /** A read completed or a notification came. */
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    public interface OnsetDevicePreipheral {
        void setDevicePreipheral(BluetoothDevice device, int type, String sn, float protocolVer);
    }

    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        void onDisconnect(BluetoothGatt gatt);
    }

    private final Context context;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCallback gattCallback;
    private Config config;
    private OnServiceDiscoverListener serviceDiscoverListener;
    private OnDataAvailableListener dataAvailableListener;
    private OnsetDevicePreipheral devicePreipheral;
    private OnConnectListener connectListener;
    private OnDisconnectListener disconnectListener;

    public BluetoothLeClass(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        config = new Config();
        return adapter != null;
    }

    public Config getConfig() {
        return config;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener listener) {
        serviceDiscoverListener = listener;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener listener) {
        dataAvailableListener = listener;
    }

    /**
     * The listener for peripherals the SDK identifies; the caller does its own scanning, so it is
     * only kept here.
     */
    public void setOnsetDevicePreipheral(OnsetDevicePreipheral listener) {
        devicePreipheral = listener;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    public void setOnDisconnectListener(OnDisconnectListener listener) {
        disconnectListener = listener;
    }

    /**
     * Makes the GATT callback that routes the connection's events to the listeners.
     */
    public void setBluetoothGattCallback() {
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    if (connectListener != null) {
                        connectListener.onConnect(g);
                    }
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED && disconnectListener != null) {
                    disconnectListener.onDisconnect(g);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS && serviceDiscoverListener != null) {
                    serviceDiscoverListener.onServiceDiscover(g);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS && dataAvailableListener != null) {
                    dataAvailableListener.onCharacteristicRead(g, c);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                if (dataAvailableListener != null) {
                    dataAvailableListener.onCharacteristicRead(g, c);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (dataAvailableListener != null) {
                    dataAvailableListener.onCharacteristicWrite(g, c);
                }
            }
        };
    }

    /**
     * Connects to the device at address.
     */
    public boolean setBLEService(String address) {
        if (adapter == null || gattCallback == null) {
            return false;
        }
        close();
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return gatt == null ? null : gatt.getServices();
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * The same, for a characteristic of the service info describes.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled,
                                              ConnectBleServiceInfo info) {
        setCharacteristicNotification(characteristic, enabled);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt != null) {
            gatt.readCharacteristic(characteristic);
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt != null) {
            gatt.writeCharacteristic(characteristic);
        }
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
}
