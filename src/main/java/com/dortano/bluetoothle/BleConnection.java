package com.dortano.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dortano.handler.ErrorHandler;
import com.dortano.protocols.ProtocolManager;
import com.dortano.protocols.gatt.BleUuids;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The GATT link to a BLE meter. The meter talks through its custom service A: frames go out on
 * its writable characteristic in pieces of 20 bytes, one at a time, and come back on its notifying
 * one. Link events are posted to SnBluetoothHandler: 4108 linked, 4105 ready to talk, 4101 the
 * link failed, 4104 the link dropped.
 */
public class BleConnection {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PIECE = 20;

    private static BleConnection instance;

    private final Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private boolean linked;
    private boolean writing;
    private final LinkedList<byte[]> pieces = new LinkedList<byte[]>();

    private BleConnection(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BleConnection getBlueToothBleConnection(Context context) {
        if (instance == null) {
            instance = new BleConnection(context);
        }
        return instance;
    }

    public void connect(String address) {
        close();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        synchronized (pieces) {
            pieces.clear();
            writing = false;
        }
        linked = false;
        writeCharacteristic = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    public void write(byte[] frame) {
        synchronized (pieces) {
            for (int i = 0; i < frame.length; i += PIECE) {
                pieces.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PIECE)));
            }
        }
        writeNext();
    }

    private void writeNext() {
        byte[] piece;
        synchronized (pieces) {
            if (writing || pieces.isEmpty() || gatt == null || writeCharacteristic == null) {
                return;
            }
            piece = pieces.poll();
            writing = true;
        }
        writeCharacteristic.setValue(piece);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            synchronized (pieces) {
                pieces.addFirst(piece);
                writing = false;
            }
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                linked = true;
                ErrorHandler.send(4108);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ErrorHandler.send(linked ? 4104 : 4101);
                linked = false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(BleUuids.customServiceA);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                ErrorHandler.send(4101);
                return;
            }
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int p = c.getProperties();
                if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify = c;
                }
                if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writeCharacteristic = c;
                }
            }
            if (notify == null || writeCharacteristic == null || notify.getDescriptor(CCCD) == null) {
                ErrorHandler.send(4101);
                return;
            }
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            ErrorHandler.send(status == BluetoothGatt.GATT_SUCCESS ? 4105 : 4101);
            writeNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (pieces) {
                writing = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            ProtocolManager.receive(characteristic.getValue());
        }
    };
}
