/*
 * Takes a BleGattManager from link-up through its handshake and routes what the garment sends. On
 * connect it discovers services and caches each characteristic the manager uses, null where a
 * service or characteristic is absent. It reads the serial number when Device Information offers
 * it, and only then starts the handshake, so a read SN is already in deviceInfo when
 * sendSnPassword is called. Notifications are dispatched by UUID to the manager's static handlers,
 * except ECG data, which goes straight to the listener. It reads and writes the manager's fields
 * directly, sharing its queue state.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import cc.norvaria.sdk.ble.utils.GattAttributes;

import java.util.UUID;

/**
 * Routes a BleGattManager's GATT events: after discovery it reads the serial number, switches on
 * every notify pipe and opens the handshake; notifications go to the manager's handler for their
 * characteristic.
 */
class GattCallback extends BluetoothGattCallback {
    private final BleGattManager manager;

    GattCallback(BleGattManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && manager.gatt != null) {
            BleGattManager.onDisconnected(manager);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // On failure nothing is cached and no handshake starts.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        manager.mainService = gatt.getService(GattAttributes.MAIN_SERVICE);
        manager.measureService = gatt.getService(GattAttributes.MEASURE_SERVICE);
        manager.otaService = gatt.getService(GattAttributes.OTA_SERVICE);
        // find tolerates a missing service, so these fields may be null.
        manager.writeCharacteristic = find(manager.mainService, GattAttributes.COMMAND_WRITE);
        manager.readCharacteristic = find(manager.mainService, GattAttributes.COMMAND_NOTIFY);
        manager.statusCharacteristic = find(manager.mainService, GattAttributes.STATE_NOTIFY);
        manager.configCharacteristic = find(manager.mainService, GattAttributes.CONFIG);
        manager.ecgCharacteristic = find(manager.measureService, GattAttributes.ECG_NOTIFY);
        manager.bodyDataCharacteristic = find(manager.measureService, GattAttributes.BODY_DATA_NOTIFY);
        manager.dataNotifyCharacteristic = find(manager.measureService, GattAttributes.POWER_NOTIFY);
        manager.dataWriteCharacteristic = find(manager.measureService, GattAttributes.DATA_WRITE);
        manager.otaCharacteristic = find(manager.otaService, GattAttributes.OTA);

        BluetoothGattCharacteristic serial = find(gatt.getService(GattAttributes.DEVICE_INFO_SERVICE), GattAttributes.SERIAL_NUMBER);
        if (serial != null) {
            // The handshake then waits for onCharacteristicRead.
            gatt.readCharacteristic(serial);
        } else {
            startHandshake(gatt);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (GattAttributes.SERIAL_NUMBER.equals(characteristic.getUuid())) {
            // A failed read leaves sn as it was, and the handshake still goes ahead.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                manager.deviceInfo.sn = characteristic.getStringValue(0);
            }
            startHandshake(gatt);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        UUID uuid = characteristic.getUuid();
        // Notifications from characteristics not listed here are ignored.
        if (GattAttributes.COMMAND_NOTIFY.equals(uuid)) {
            BleGattManager.handleCommandResponse(manager, data);
        } else if (GattAttributes.STATE_NOTIFY.equals(uuid)) {
            BleGattManager.handleStateData(manager, data);
        } else if (GattAttributes.CONFIG.equals(uuid)) {
            BleGattManager.handleBleVersion(manager, data);
        } else if (GattAttributes.ECG_NOTIFY.equals(uuid)) {
            manager.listener.reEcgData(data);
        } else if (GattAttributes.BODY_DATA_NOTIFY.equals(uuid)) {
            BleGattManager.handleBodyData(manager, data);
        } else if (GattAttributes.POWER_NOTIFY.equals(uuid)) {
            BleGattManager.notifyPowerLevel(manager, data);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The completion of each queued descriptor write frees the queue for the next command,
        // whatever its status.
        manager.releaseCommandLock();
    }

    /**
     * A new connection starts with nothing in flight: the notify pipes are queued, then the SN
     * password opens the handshake, with the heartbeat watching the queue.
     */
    private void startHandshake(BluetoothGatt gatt) {
        // Clears anything left from an earlier connection so stale commands and retry counts don't
        // carry over.
        manager.commandQueue.clear();
        manager.commandBusy = false;
        manager.ackTimeoutCount = 0;
        manager.retryCount = 0;
        // Each notify pipe is queued as its own descriptor write, and they run one at a time as
        // onDescriptorWrite releases the lock.
        BleGattManager.enableNotification(manager, true, gatt, manager.readCharacteristic);
        BleGattManager.enableNotification(manager, true, gatt, manager.statusCharacteristic);
        BleGattManager.enableNotification(manager, true, gatt, manager.configCharacteristic);
        BleGattManager.enableNotification(manager, true, gatt, manager.ecgCharacteristic);
        BleGattManager.enableNotification(manager, true, gatt, manager.bodyDataCharacteristic);
        BleGattManager.enableNotification(manager, true, gatt, manager.dataNotifyCharacteristic);
        // Starts the first queued write.
        manager.sendNextCommand();
        BleGattManager.startHeartbeat(manager);
        BleGattManager.sendSnPassword(manager);
    }

    private static BluetoothGattCharacteristic find(BluetoothGattService service, UUID uuid) {
        // A null service gives null instead of throwing.
        return service == null ? null : service.getCharacteristic(uuid);
    }
}
