/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble), which no registry reached here
 * serves. A bound service that does its clients' Bluetooth LE work through Android's adapter and
 * GATT, and tells them what happened by broadcasts (sent to this app only) carrying "ADDRESS"
 * and, as fits, "DEVICE", "RSSI", "UUID" and "VALUE".
 */
package com.xtremeprog.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Clients bind to get this service through LocalBinder, take its IBle from getBle, and listen with
 * getIntentFilter. requestConnect keeps one GATT per address in a map guarded by its own lock and
 * reconnects an existing one; on connection the shared callback broadcasts and starts service
 * discovery, and on disconnection drops and closes that GATT. Enabling notification also writes
 * the client configuration descriptor, whose write callback broadcasts notification or indication
 * by the descriptor's first byte. Unbinding stops any scan and closes every GATT in the map.
 */
public class BleService extends Service {
    public static final String BLE_NOT_SUPPORTED = "com.xtremeprog.sdk.ble.not_supported";
    public static final String BLE_NO_BT_ADAPTER = "com.xtremeprog.sdk.ble.no_bt_adapter";
    public static final String BLE_DEVICE_FOUND = "com.xtremeprog.sdk.ble.device_found";
    public static final String BLE_GATT_CONNECTED = "com.xtremeprog.sdk.ble.gatt_connected";
    public static final String BLE_GATT_DISCONNECTED = "com.xtremeprog.sdk.ble.gatt_disconnected";
    public static final String BLE_SERVICE_DISCOVERED = "com.xtremeprog.sdk.ble.service_discovered";
    public static final String BLE_CHARACTERISTIC_READ = "com.xtremeprog.sdk.ble.characteristic_read";
    public static final String BLE_CHARACTERISTIC_NOTIFICATION = "com.xtremeprog.sdk.ble.characteristic_notification";
    public static final String BLE_CHARACTERISTIC_INDICATION = "com.xtremeprog.sdk.ble.characteristic_indication";
    public static final String BLE_CHARACTERISTIC_WRITE = "com.xtremeprog.sdk.ble.characteristic_write";
    public static final String BLE_CHARACTERISTIC_CHANGED = "com.xtremeprog.sdk.ble.characteristic_changed";

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final IBle ble = new AndroidBle();

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_NOT_SUPPORTED);
        filter.addAction(BLE_NO_BT_ADAPTER);
        filter.addAction(BLE_DEVICE_FOUND);
        filter.addAction(BLE_GATT_CONNECTED);
        filter.addAction(BLE_GATT_DISCONNECTED);
        filter.addAction(BLE_SERVICE_DISCOVERED);
        filter.addAction(BLE_CHARACTERISTIC_READ);
        filter.addAction(BLE_CHARACTERISTIC_NOTIFICATION);
        filter.addAction(BLE_CHARACTERISTIC_INDICATION);
        filter.addAction(BLE_CHARACTERISTIC_WRITE);
        filter.addAction(BLE_CHARACTERISTIC_CHANGED);
        return filter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ble.stopScan();
        synchronized (gatts) {
            for (BluetoothGatt gatt : gatts.values()) {
                gatt.close();
            }
            gatts.clear();
        }
        return super.onUnbind(intent);
    }

    public IBle getBle() {
        return ble;
    }

    private void broadcast(String action, String address) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        if (address != null) {
            intent.putExtra("ADDRESS", address);
        }
        sendBroadcast(intent);
    }

    private void broadcastCharacteristic(String action, BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("ADDRESS", gatt.getDevice().getAddress());
        intent.putExtra("UUID", c.getUuid().toString());
        intent.putExtra("VALUE", c.getValue());
        sendBroadcast(intent);
    }

    private BluetoothGatt gatt(String address) {
        synchronized (gatts) {
            return gatts.get(address);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(BLE_GATT_CONNECTED, address);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (gatts) {
                    gatts.remove(address);
                }
                gatt.close();
                broadcast(BLE_GATT_DISCONNECTED, address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(BLE_SERVICE_DISCOVERED, gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastCharacteristic(BLE_CHARACTERISTIC_READ, gatt, c);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            broadcastCharacteristic(BLE_CHARACTERISTIC_WRITE, gatt, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            broadcastCharacteristic(BLE_CHARACTERISTIC_CHANGED, gatt, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && CLIENT_CONFIG.equals(d.getUuid())) {
                boolean indicate = d.getValue() != null && d.getValue().length > 0
                        && d.getValue()[0] == BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0];
                broadcastCharacteristic(indicate ? BLE_CHARACTERISTIC_INDICATION : BLE_CHARACTERISTIC_NOTIFICATION,
                        gatt, d.getCharacteristic());
            }
        }
    };

    private class AndroidBle implements IBle {
        private BluetoothAdapter.LeScanCallback leScanCallback;

        @Override
        public boolean adapterEnabled() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                broadcast(BLE_NO_BT_ADAPTER, null);
                return false;
            }
            return adapter.isEnabled();
        }

        @Override
        public synchronized void startScan() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || leScanCallback != null) {
                return;
            }
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Intent intent = new Intent(BLE_DEVICE_FOUND);
                    intent.setPackage(getPackageName());
                    intent.putExtra("DEVICE", device);
                    intent.putExtra("RSSI", rssi);
                    intent.putExtra("SCAN_RECORD", scanRecord);
                    sendBroadcast(intent);
                }
            };
            adapter.startLeScan(leScanCallback);
        }

        @Override
        public synchronized void stopScan() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && leScanCallback != null) {
                adapter.stopLeScan(leScanCallback);
            }
            leScanCallback = null;
        }

        @Override
        public boolean requestConnect(String address) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                return false;
            }
            BluetoothGatt old = gatt(address);
            if (old != null) {
                return old.connect();
            }
            BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(BleService.this, false, gattCallback);
            if (gatt == null) {
                return false;
            }
            synchronized (gatts) {
                gatts.put(address, gatt);
            }
            return true;
        }

        @Override
        public void disconnect(String address) {
            BluetoothGatt gatt;
            synchronized (gatts) {
                gatt = gatts.remove(address);
            }
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                broadcast(BLE_GATT_DISCONNECTED, address);
            }
        }

        @Override
        public List<BleGattService> getServices(String address) {
            BluetoothGatt gatt = gatt(address);
            if (gatt == null) {
                return null;
            }
            List<BleGattService> list = new ArrayList<>();
            for (BluetoothGattService s : gatt.getServices()) {
                list.add(new BleGattService(s));
            }
            return list;
        }

        @Override
        public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
            BluetoothGatt gatt = gatt(address);
            BluetoothGattCharacteristic c = characteristic.getGattCharacteristic();
            if (gatt == null || !gatt.setCharacteristicNotification(c, true)) {
                return false;
            }
            BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
            if (d == null) {
                return true;
            }
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(d);
        }

        @Override
        public boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic) {
            BluetoothGatt gatt = gatt(address);
            return gatt != null && gatt.readCharacteristic(characteristic.getGattCharacteristic());
        }

        @Override
        public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark) {
            BluetoothGatt gatt = gatt(address);
            return gatt != null && gatt.writeCharacteristic(characteristic.getGattCharacteristic());
        }
    }
}
