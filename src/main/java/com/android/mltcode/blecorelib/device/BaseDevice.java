/*
 * Runs GATT operations for a connected device one at a time and reports each outcome to a
 * CommandCallback. sendCommand wraps a Command and its callback, and postCommand puts the pair on
 * pendingQueue. processNext moves the head to activeQueue, marks the device busy and, after any
 * delay set on the command, processCommand issues the read, write or notification change. Each
 * completion path (an immediate failure, a GATT result handler or the timeout task) finishes the
 * head of activeQueue and calls commandCompleted, which clears busy and starts the next pending
 * command. Enabled notifications keep their PendingCommand in notifyCallbacks, so
 * dispatchNotification can route later values to the same callback.
 */
package com.android.mltcode.blecorelib.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.android.mltcode.blecorelib.cmd.Command;
import com.android.mltcode.blecorelib.util.BleLog;
import com.android.mltcode.blecorelib.listener.CommandCallback;
import com.android.mltcode.blecorelib.manager.BleCommandSetup;
import com.android.mltcode.blecorelib.manager.BleDataCallback;
import com.android.mltcode.blecorelib.manager.IBleDevice;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Executes queued commands and pairs them with {@link CommandCallback} instances.
 */
public abstract class BaseDevice extends BluetoothGattCallback {
    /**
     * Uses the runtime class name, so log lines show the concrete subclass.
     */
    protected final String logTag = this.getClass().getName();

    /**
     * This is the standard Bluetooth Client Characteristic Configuration Descriptor UUID.
     * enableNotify and disableNotify write this descriptor to switch the remote side's
     * notifications on or off.
     */
    private final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public BleCommandSetup deviceCallback;
    /**
     * Holds commands accepted by postCommand but not yet started, in arrival order.
     */
    protected final Queue<PendingCommand> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds commands started by processNext. The head is the command in flight, and
     * finishActiveSuccess, finishActiveError and both tasks act on that head.
     */
    protected final Queue<PendingCommand> activeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds enabled notification commands, keyed as built by makeKey. An entry stays until
     * disableNotify or reset removes it.
     */
    protected final Map<String, PendingCommand> notifyCallbacks = new ConcurrentHashMap<>();
    /**
     * Both handlers post to the main looper, so timeout and delayed-start tasks run on the main
     * thread.
     */
    protected final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    protected final Handler delayHandler = new Handler(Looper.getMainLooper());
    protected final Runnable timeoutTask = new TimeoutTask();
    protected final Runnable processTask = new ProcessCommandTask();
    /**
     * A secondary queue that feeds commands into this device's sendCommand one at a time.
     */
    public final CommandQueue commandQueue = new CommandQueue(this);
    /**
     * statusLock guards the deviceStatus check. busyLock guards busy together with the decision to
     * start the next command.
     */
    private final Object statusLock = new Object();
    private final Object busyLock = new Object();
    protected BluetoothGatt gatt;
    /**
     * True from the moment processNext starts a command until commandCompleted runs. postCommand
     * starts work only when this is false.
     */
    protected Boolean busy = false;
    /**
     * Timeout for read and write commands. Zero or less makes startTimeout do nothing.
     */
    protected int timeoutMillis = 10000;
    protected BleDataCallback gattManager;
    /**
     * sendCommand reads this under statusLock and accepts commands only while it is
     * DISCOVERSERVICES_COMPLETED.
     */
    protected IBleDevice.DeviceStatus deviceStatus = IBleDevice.DeviceStatus.NONE;

    // Prefers a characteristic with the notify property, falls back to one with indicate.
    private BluetoothGattCharacteristic findNotifyCharacteristic(final BluetoothGattService service,
                                                                 final UUID characteristicUuid) {
        // The first pass considers only characteristics with PROPERTY_NOTIFY, and the first one
        // whose UUID matches wins.
        BluetoothGattCharacteristic result = null;
        final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        for (final BluetoothGattCharacteristic characteristic : characteristics) {
            int props = characteristic.getProperties();
            if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                continue;
            }
            if (characteristicUuid.equals(characteristic.getUuid())) {
                result = characteristic;
                break;
            }
        }

        if (result != null) {
            return result;
        }

        // This pass runs only when no notify-capable match exists. If no indicate-capable
        // characteristic matches either, null is returned, and callers report it as "no
        // characteristic".
        for (final BluetoothGattCharacteristic characteristic : characteristics) {
            int props = characteristic.getProperties();
            if ((props & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
                continue;
            }
            if (characteristicUuid.equals(characteristic.getUuid())) {
                result = characteristic;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first characteristic with the wanted UUID whose properties allow the requested
     * write type. WRITE_TYPE_NO_RESPONSE needs PROPERTY_WRITE_NO_RESPONSE, and any other type
     * needs PROPERTY_WRITE. A characteristic that supports only the other write mode is therefore
     * treated as absent.
     */
    private BluetoothGattCharacteristic findWriteCharacteristic(final BluetoothGattService service,
                                                                final UUID characteristicUuid, final int writeType) {
        final int requiredProperty = (writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
                ? BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                : BluetoothGattCharacteristic.PROPERTY_WRITE;

        for (final BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            final int props = characteristic.getProperties();
            if ((props & requiredProperty) == 0) {
                continue;
            }
            if (characteristicUuid.equals(characteristic.getUuid())) {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Builds the notifyCallbacks key. For example, service S, characteristic C and instance 3 give
     * "S|C|3". The instance id keeps two characteristics with the same UUID apart.
     */
    private String makeKey(final UUID serviceUuid, final BluetoothGattCharacteristic characteristic) {
        return serviceUuid + "|" + characteristic.getUuid() + "|" + characteristic.getInstanceId();
    }

    /**
     * Takes the service UUID from the characteristic itself, so an incoming notification looks up
     * the same key that enableNotify stored using the command's service UUID.
     */
    private String characteristicKey(final BluetoothGattCharacteristic characteristic) {
        return makeKey(characteristic.getService().getUuid(), characteristic);
    }

    /**
     * Dispatches on the command type. Reads and writes start the timeout before the GATT call.
     * Notification commands start no timeout, so only their own failure paths or an outside
     * completion finish them. Each helper reports an immediate failure itself by finishing the
     * active head and calling commandCompleted.
     */
    private synchronized void processCommand(PendingCommand pendingCommand) {
        Command command = pendingCommand.command;
        Command.CommandType commandType = command.type;
        BleLog.d(logTag, "processCommand : " + command.toString());
        switch (commandType) {
            case READ:
                startTimeout();
                readCharacteristic(pendingCommand, command.serviceUuid, command.characteristicUuid);
                break;
            case WRITE:
                startTimeout();
                writeCharacteristic(pendingCommand, command.serviceUuid, command.characteristicUuid, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, command.data);
                break;
            case WRITE_NO_RESPONSE:
                startTimeout();
                writeCharacteristic(pendingCommand, command.serviceUuid, command.characteristicUuid, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, command.data);
                break;
            case ENABLE_NOTIFY:
                enableNotify(pendingCommand, command.serviceUuid, command.characteristicUuid);
                break;
            case DISABLE_NOTIFY:
                disableNotify(pendingCommand, command.serviceUuid, command.characteristicUuid);
                break;
        }
    }

    /**
     * Moves the next pending command to activeQueue and starts it. This method does not check
     * busy, so its callers decide when it runs. An empty queue returns early and leaves busy
     * unchanged.
     */
    private void processNext() {
        BleLog.d(logTag, "processing : " + busy);
        final PendingCommand next;
        synchronized (pendingQueue) {
            if (pendingQueue.isEmpty()) {
                return;
            }
            next = pendingQueue.poll();
        }

        if (next == null) {
            return;
        }
        activeQueue.add(next);

        synchronized (busyLock) {
            if (!busy) {
                busy = true;
            }
        }
        // A positive delay defers the start. processTask later runs the head of activeQueue, which
        // is this command, because busy blocks any other start in the meantime.
        int delay = next.command.delay;
        if (delay > 0) {
            delayHandler.postDelayed(processTask, delay);
        } else {
            processCommand(next);
        }
        BleLog.i(logTag, "processCommand delay:" + delay) ;
    }

    /**
     * Frees the slot and immediately tries the next pending command. Both happen under busyLock,
     * so postCommand cannot start a second command in between.
     */
    protected void commandCompleted() {
        BleLog.d(logTag, "commandCompleted");
        synchronized (busyLock) {
            if (busy) {
                busy = false;
            }
            processNext();
        }
    }

    /**
     * Queues the command and starts it at once only when idle. While busy, the command waits until
     * commandCompleted pulls it.
     */
    protected void postCommand(PendingCommand pendingCommand) {
        BleLog.d(logTag, "postCommand");
        pendingQueue.add(pendingCommand);
        synchronized (busyLock) {
            if (!busy) {
                processNext();
            }
        }
    }

    /**
     * Command and callback are captured first because clear() nulls the fields. ENABLE_NOTIFY
     * commands are not cleared, because notifyCallbacks holds the same object and
     * dispatchNotification needs its command and callback for every later value.
     */
    protected void commandSuccess(PendingCommand pendingCommand, Object object) {
        BleLog.d(logTag, "commandSuccess");
        if (pendingCommand != null) {
            Command command = pendingCommand.command;
            CommandCallback callback = pendingCommand.callback;
            if (pendingCommand.command != null && pendingCommand.command.type != Command.CommandType.ENABLE_NOTIFY) {
                pendingCommand.clear();
            }
            if (callback != null) {
                callback.success(this, command, object);
            }
        }
    }

    /**
     * Follows the same clearing rule as commandSuccess. A failed ENABLE_NOTIFY keeps its fields,
     * so an entry stored in notifyCallbacks before the failure still delivers notifications.
     */
    protected void commandError(PendingCommand pendingCommand, String message) {
        BleLog.d(logTag, "commandError " + message);
        if (pendingCommand != null) {
            Command command = pendingCommand.command;
            CommandCallback callback = pendingCommand.callback;
            if (pendingCommand.command != null && pendingCommand.command.type != Command.CommandType.ENABLE_NOTIFY) {
                pendingCommand.clear();
            }
            if (callback != null) {
                callback.error(this, command, message);
            }
        }
    }

    public abstract void onServicesReady();

    /**
     * A true result from readCharacteristic only means the request was accepted; the value arrives
     * later through handleReadResult. Any lookup or request failure finishes the active command
     * with a message and moves straight on to the next.
     */
    protected void readCharacteristic(PendingCommand pendingCommand, UUID serviceUuid, UUID characteristicUuid) {
        boolean result = false;
        String message = "";
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
                if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                    message = "read characteristic error";
                } else {
                    result = true;
                }
            } else {
                message = "service is not offered by the remote device";
            }
        } else {
            message = "bluetoothGatt = null";
        }

        if (!result) {
            finishActiveError(message);
            commandCompleted();
        }
        String tag = "";
        if (pendingCommand != null && pendingCommand.command != null && pendingCommand.command.tag != null) {
            tag = (String) pendingCommand.command.tag;
        }

        BleLog.d(logTag, tag + "  uuid:" + characteristicUuid + " state:" + result);
    }

    /**
     * Sets the value and write type on the characteristic, then requests the write. Acceptance
     * here is not the outcome, which arrives later through handleWriteResult. The messages
     * distinguish a null gatt, a missing service and a characteristic without the needed write
     * property.
     */
    protected void writeCharacteristic(PendingCommand pendingCommand, UUID serviceUuid, UUID characteristicUuid, int writeType, byte[] value) {
        boolean result = false;
        String message = "";
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = findWriteCharacteristic(service, characteristicUuid, writeType);
                if (characteristic != null) {
                    characteristic.setValue(value);
                    characteristic.setWriteType(writeType);
                    if (!gatt.writeCharacteristic(characteristic)) {
                        message = "write characteristic error";
                    } else {
                        result = true;
                    }
                } else {
                    message = "no characteristic";
                }
            } else {
                message = "service is not offered by the remote device";
            }
        } else {
            message = "bluetoothGatt = null";
        }
        String tag = "";
        // A tag that is not a String throws ClassCastException here. The exception is swallowed
        // and the log prefix stays empty.
        try {
            if (pendingCommand != null && pendingCommand.command != null && pendingCommand.command.tag != null) {
                tag = (String) pendingCommand.command.tag;
            }
        } catch (Exception e) {

        }

        BleLog.d(logTag, tag + "  uuid:" + characteristicUuid + " state:" + result);
        if (!result) {
            finishActiveError(message);
            commandCompleted();
        }

    }

    public void setGattManager(BleDataCallback gattManager) {
        this.gattManager = gattManager;
    }

    /**
     * Completes the command at the head of activeQueue. On an empty queue, poll returns null and
     * commandSuccess does nothing.
     */
    protected void finishActiveSuccess(Object object) {
        commandSuccess(activeQueue.poll(), object);
    }

    /**
     * The error counterpart of finishActiveSuccess; it likewise does nothing when no command is
     * active.
     */
    protected void finishActiveError(String message) {
        commandError(activeQueue.poll(), message);
    }

    /**
     * Refuses the command unless service discovery has completed. In that case it reports
     * "Bluetooth disconnect" to the callback synchronously and returns false. Otherwise it queues
     * the command and returns true before the command runs. A null callback is allowed, and
     * CommandQueue passes one.
     */
    public boolean sendCommand(CommandCallback callback, Command command) {
        synchronized (statusLock) {
            if (deviceStatus != IBleDevice.DeviceStatus.DISCOVERSERVICES_COMPLETED) {
                if (callback != null) {
                    callback.error(this, command, "Bluetooth disconnect");
                }
                return false;
            }
        }

        PendingCommand pendingCommand = new PendingCommand(callback, command);
        postCommand(pendingCommand);
        return true;
    }

    /**
     * Removing every earlier timeout first keeps at most one pending. A restarted command
     * therefore gets a full timeoutMillis again, 10000 ms by default.
     */
    protected void startTimeout() {
        if (timeoutMillis <= 0) {
            return;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(timeoutTask, (long) timeoutMillis);
    }

    /**
     * Ends the active write. GATT_SUCCESS becomes a success with no payload, and any other status
     * becomes an error; then the queue advances.
     */
    public void handleWriteResult(final BluetoothGattCharacteristic characteristic, final int newStatus) {
        cancelTimeout();
        if (newStatus == BluetoothGatt.GATT_SUCCESS) {
            finishActiveSuccess(null);
        } else {
            finishActiveError("write characteristic fail");
        }
        BleLog.d(logTag, "onCharacteristicWrite newStatus : " + newStatus);
        commandCompleted();
    }

    /**
     * Turns on local delivery first, then records the command in notifyCallbacks, then writes the
     * enable value to the client configuration descriptor. The result follows writeDescriptor. On
     * success nothing here finishes the command, so it stays at the head of activeQueue until
     * another completion path handles it.
     */
    protected void enableNotify(PendingCommand pendingCommand, UUID serviceUuid, UUID characteristicUuid) {
        boolean result = false;
        String message = "";
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, characteristicUuid);
                if (characteristic != null) {
                    // Enable local notifications
                    if (!this.gatt.setCharacteristicNotification(characteristic, true)) {
                        message = "enable notification error";
                    } else {
                        String key = makeKey(serviceUuid, characteristic);
                        notifyCallbacks.put(key, pendingCommand);
                        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(clientConfigUuid);
                        // The literal two bytes, with bit 0 of the little-endian value set, are
                        // used only if the platform constant is null.
                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE == null
                                ? new byte[]{0x01, 0x00}
                                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        result = gatt.writeDescriptor(clientConfig);
                    }
                } else {
                    message = "no characteristic";
                }
            } else {
                message = "service is not offered by the remote device";
            }

        } else {
            message = "bluetoothGatt = null";
        }

        if (!result) {
            finishActiveError(message);
            commandCompleted();
        }
        String tag = "";
        if (pendingCommand != null && pendingCommand.command != null && pendingCommand.command.tag != null) {
            tag = (String) pendingCommand.command.tag;
        }

        BleLog.d(logTag, tag + "  uuid:" + characteristicUuid + " state:" + result);
    }

    /**
     * Clears the command and returns the callback's timeout() answer, where true asks TimeoutTask
     * to retry. Without a callback it returns false, so the command is dropped.
     */
    protected boolean handleTimeout(PendingCommand pendingCommand) {
        BleLog.d(logTag, "commandTimeout");
        if (pendingCommand != null) {
            Command command = pendingCommand.command;
            CommandCallback callback = pendingCommand.callback;
            pendingCommand.clear();
            if (callback != null) {
                return callback.timeout(this, command);
            }
        }
        return false;
    }

    /**
     * Every result handler calls this first, so a command that already finished cannot also time
     * out.
     */
    protected void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes the notifyCallbacks entry before any GATT call, so the callback stops receiving
     * values even if the later calls fail. The outcome follows the descriptor write. A failed
     * local disable only sets the message, which is reported only if that write is also refused.
     */
    protected void disableNotify(PendingCommand pendingCommand, UUID serviceUuid, UUID characteristicUuid) {
        boolean result = false;
        String message = "";
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, characteristicUuid);
                if (characteristic != null) {

                    String key = makeKey(serviceUuid, characteristic);
                    notifyCallbacks.remove(key);
                    // Disable local notifications
                    if (!gatt.setCharacteristicNotification(characteristic, false)) {
                        message = "disable notification error";
                    }
                    BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(clientConfigUuid);
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE == null
                            ? new byte[]{0x00, 0x00}
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    result = gatt.writeDescriptor(clientConfig);
                } else {
                    message = "no characteristic";
                }
            } else {
                message = "service is not offered by the remote device";
            }

        } else {
            message = "bluetoothGatt = null";
        }

        if (!result) {
            finishActiveError(message);
            commandCompleted();
        }
        String tag = "";
        if (pendingCommand != null && pendingCommand.command != null && pendingCommand.command.tag != null) {
            // toString() accepts a tag of any type here.
            tag = pendingCommand.command.tag.toString();
        }

        BleLog.d(logTag, tag + "  uuid:" + characteristicUuid + " state:" + result);
    }

    /**
     * Routes an incoming value to the callback of the ENABLE_NOTIFY command that enabled it,
     * passing the characteristic itself as the result. Characteristics with no entry are ignored.
     */
    public void dispatchNotification(BluetoothGattCharacteristic characteristic) {
        String key = characteristicKey(characteristic);
        PendingCommand pending = notifyCallbacks.get(key);
        if (pending != null && pending.callback != null) {
            pending.callback.success(this, pending.command, characteristic);
        }
    }

    /**
     * On success, the characteristic's value bytes go to the callback; otherwise an error is
     * reported. Either way the timeout is cancelled and the next command starts.
     */
    public void handleReadResult(BluetoothGattCharacteristic characteristic, int status) {
        cancelTimeout();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finishActiveSuccess(characteristic.getValue());
        } else {
            finishActiveError("read characteristic failed");
        }
        commandCompleted();
    }

    /**
     * Same completion flow as handleReadResult, with the descriptor's value as the payload.
     */
    public void handleDescriptorRead(BluetoothGattDescriptor descriptor, int status){
        cancelTimeout();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finishActiveSuccess(descriptor.getValue());
        } else {
            finishActiveError("read description failed");
        }
        commandCompleted();
    }

    /**
     * Drops all queued, active and notification state and cancels both the timeout and any delayed
     * start. No callback is told about the dropped commands.
     */
    protected void reset() {
        busy = false;
        cancelTimeout();
        pendingQueue.clear();
        activeQueue.clear();
        notifyCallbacks.clear();
        delayHandler.removeCallbacksAndMessages(null);
    }

    public BleDataCallback getGattManager() {
        return gattManager;
    }

    /**
     * A mutable pair of a command and its callback. clear() nulls both, so the completion paths no
     * longer report through the object. TimeoutTask restores both for a retry.
     */
    protected final class PendingCommand {
        public PendingCommand(CommandCallback callback, Command command) {
            this.callback = callback;
            this.command = command;
        }

        public Command command;
        public CommandCallback callback;

        public void clear() {
            command = null;
            callback = null;
        }
    }

    /**
     * Handles the in-flight command's timeout while holding the activeQueue lock. It saves the
     * command and callback because handleTimeout clears them. If the callback asks for a retry,
     * they are restored and processCommand reissues the same command, which restarts the timeout
     * for reads and writes. Otherwise the command is removed and the queue advances.
     */
    private final class TimeoutTask implements Runnable {

        @Override
        public void run() {
            synchronized (activeQueue) {
                PendingCommand error = activeQueue.peek();
                if (error != null) {
                    Command command = error.command;
                    CommandCallback callback = error.callback;
                    boolean repeat = handleTimeout(error);
                    if (repeat) {
                        error.command = command;
                        error.callback = callback;
                        processCommand(error);
                    } else {
                        activeQueue.poll();
                        commandCompleted();
                    }
                }
            }
        }
    }

    /**
     * Runs once a command's delay has passed and starts the head of activeQueue, which is the
     * command processNext deferred.
     */
    private final class ProcessCommandTask implements Runnable {

        @Override
        public void run() {
            synchronized (activeQueue) {
                PendingCommand command = activeQueue.peek();
                processCommand(command);
            }
        }
    }


}
