/*
 * Performs one queued BleCommand as a single GATT write, choosing the target by type: 5 writes the
 * command's descriptor, 7 the config characteristic, any other type the command characteristic. It
 * records the command as currentCommand so HeartbeatThread can resend the same object on timeout.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import cc.norvaria.sdk.ble.utils.BleCommand;

/**
 * Runs one queued command on the manager's command thread. The queue stays busy until the
 * garment answers (or the descriptor write completes).
 */
class WriteTask implements Runnable {
    private final BleGattManager manager;
    private final BleCommand command;

    WriteTask(BleGattManager manager, BleCommand command) {
        this.manager = manager;
        this.command = command;
    }

    @Override
    public void run() {
        BluetoothGatt gatt = manager.gatt;
        if (gatt == null) {
            return;
        }
        // A resend passes the same object, so only a new command resets the retry count.
        if (manager.currentCommand != command) {
            manager.retryCount = 0;
        }
        manager.currentCommand = command;
        switch (command.type) {
            case 5:
                gatt.writeDescriptor(command.descriptor);
                break;
            case 7:
                write(gatt, manager.configCharacteristic);
                break;
            default:
                write(gatt, manager.writeCharacteristic);
                break;
        }
    }

    private void write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // When the garment lacks this characteristic the lock is freed at once and the queue moves
        // on.
        if (characteristic == null) {
            manager.releaseCommandLock();
            return;
        }
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(command.payload);
        gatt.writeCharacteristic(characteristic);
    }
}
