/*
 * Drives one BLE GATT link: requests become framed BleCommand objects that pass through
 * commandQueue and the commandBusy flag so one is in flight at a time, each written by a WriteTask
 * on a single-thread executor. Static handlers, given the manager, process notifications:
 * handleCommandResponse matches replies to the pending command and starts the next queued write,
 * while handleStateData and handleBodyData reassemble payloads announced by a header frame.
 * Replies chain the handshake: password (48), then time sync (4, twice) and software version (66)
 * for a connect, or hardware version (64), software version and then time sync for a bond.
 */
package cc.norvaria.sdk.ble.manger;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cc.norvaria.sdk.ble.protocol.BodyPayloadLengths;
import cc.norvaria.sdk.ble.protocol.DevicePayloadLengths;
import cc.norvaria.sdk.ble.protocol.FrameChecker;
import cc.norvaria.sdk.ble.utils.BleCommand;
import cc.norvaria.sdk.ble.utils.ByteUtil;
import cc.norvaria.sdk.ble.utils.CommandParser;
import cc.norvaria.sdk.ble.utils.CrcUtil;
import cc.norvaria.sdk.ble.utils.DeviceInfo;
import cc.norvaria.sdk.ble.utils.GattAttributes;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleGattManager extends BleManagerBase {
    /**
     * Command whose reply is awaited; handleCommandAck reads its payload to decide whether an
     * acknowledgement belongs to it.
     */
    BleCommand currentCommand;
    HeartbeatThread heartbeatThread;
    /**
     * pendingStateBuffer, pendingStateLength and pendingStateOffset hold one payload being
     * reassembled by handleStateData: a length of -1 means no payload is announced, otherwise it
     * counts the bytes still expected while the offset counts those already copied.
     */
    byte[] pendingStateBuffer;
    DeviceInfo deviceInfo = null;
    private Context context = null;
    private BluetoothDevice device = null;
    BleEventListener listener = null;
    BluetoothGatt gatt = null;
    BluetoothGattService mainService = null;
    BluetoothGattService measureService = null;
    BluetoothGattService otaService = null;
    BluetoothGattCharacteristic readCharacteristic = null;
    BluetoothGattCharacteristic writeCharacteristic = null;
    BluetoothGattCharacteristic dataNotifyCharacteristic = null;
    BluetoothGattCharacteristic dataWriteCharacteristic = null;
    BluetoothGattCharacteristic otaCharacteristic = null;
    BluetoothGattCharacteristic statusCharacteristic = null;
    BluetoothGattCharacteristic ecgCharacteristic = null;
    BluetoothGattCharacteristic configCharacteristic = null;
    BluetoothGattCharacteristic bodyDataCharacteristic = null;
    int pendingStateLength = -1;
    int pendingStateOffset = 0;
    /**
     * Same three-part reassembly state for handleBodyData; resetBodyBuffer returns all three to
     * idle.
     */
    int bodyDataRemaining = -1;
    byte[] bodyDataBuffer = null;
    int bodyDataOffset = 0;
    /**
     * Tracks which of the two time-sync acknowledgements a command 4 reply is.
     */
    boolean timeSyncPending = false;
    /**
     * True from the moment a command is handed to executeCommand until handleCommandAck sees a
     * matching reply, releaseCommandLock runs or the link drops; while set, new commands wait in
     * commandQueue.
     */
    boolean commandBusy = false;
    /**
     * Set by connect for a bond; it picks the handshake path the replies take and is cleared after
     * the bond's final time sync.
     */
    boolean bondRequested = false;
    /**
     * Set after a plain connect's time sync so the following software version reply reports
     * reConnectSucceed, then cleared.
     */
    boolean connectPending = false;
    BleCommand emptyCommand = new BleCommand();
    int retryCount = 0;
    /**
     * FIFO of BleCommand objects; enableNotification adds to it directly without starting
     * anything, so those entries run when enqueueCommand or sendNextCommand next pulls from the
     * queue while idle.
     */
    Queue commandQueue = new ConcurrentLinkedQueue();
    boolean handshakeDone = false;
    int ackTimeoutCount = 0;
    boolean heartbeatRunning = false;
    /**
     * Runs WriteTask jobs one after another on a single background thread, in the order they were
     * submitted.
     */
    private ExecutorService commandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Receives the GATT events for this manager; connect passes it to connectGatt.
     */
    private BluetoothGattCallback gattCallback = new GattCallback(this);

    public BleGattManager(Context context, BluetoothDevice device, DeviceInfo deviceInfo, BleEventListener listener) {
        this.deviceInfo = deviceInfo;
        this.context = context;
        this.device = device;
        this.listener = listener;
    }

    /**
     * Returns the announced payload length when the frame is a body data header, otherwise -1
     * after acting on the frame. A frame that fails both length checks is ignored without an
     * acknowledgement. The reassembly handlers use the return value to decide whether to start
     * collecting.
     */
    private int parseFrame(byte[] frame) {
        if (!FrameChecker.isNonBodyDataFrameLength(frame)) {
            if (!FrameChecker.isStateFrameFrameLength(frame)) {
                return -1;
            }
        }
        if (FrameChecker.isBodyDataHeader(frame)) {
            // little-endian length of the body data that follows
            return (frame[2] & 255) | ((frame[3] & 255) << 8) | ((frame[4] & 255) << 16) | ((frame[5] & 255) << 24);
        }
        // A time stamp frame is acknowledged with command byte -17 before the listener gets the
        // raw frame.
        if (FrameChecker.isTimeStamp(frame)) {
            sendFrame((byte) -48, (byte) -17, (byte) 0);
            this.listener.reSetTimeStamp(frame);
        } else if (FrameChecker.isStateFrame(frame)) {
            // State frames carry a type at byte 2, a value at byte 3 and 15 info bytes from offset
            // 4; the one-byte core mode array reuses byte 3.
            byte stateType = frame[2];
            byte stateValue = frame[3];
            byte[] coreMode = {frame[3]};
            byte[] garmentInfo = new byte[15];
            System.arraycopy(frame, 4, garmentInfo, 0, 15);
            if (stateType == 1) {
                this.listener.reCoreModle(coreMode);
                // garmentState stays all zero unless info byte 0 is 71; then slot 0 is 1 and each
                // of bytes 1 to 3 maps one accepted value to 1, another to 2 and anything else to
                // 0. For example info bytes 71, 70, 83, 65 give 1, 2, 1, 1.
                byte[] garmentState = new byte[4];
                if (garmentInfo[0] == 71) {
                    garmentState[0] = 1;
                    if (garmentInfo[1] == 77) {
                        garmentState[1] = 1;
                    } else if (garmentInfo[1] == 70) {
                        garmentState[1] = 2;
                    }
                    if (garmentInfo[2] == 83) {
                        garmentState[2] = 1;
                    } else if (garmentInfo[2] == 84) {
                        garmentState[2] = 2;
                    }
                    if (garmentInfo[3] == 65) {
                        garmentState[3] = 1;
                    } else if (garmentInfo[3] == 83) {
                        garmentState[3] = 2;
                    }
                }
                this.listener.reGarmentState(garmentState);
            } else if (stateType == 4 && stateValue != 0) {
                dispatchMessage(Message.obtain((Handler) null, 115));
            }
            // Every state frame that passes the length checks is acknowledged with command byte
            // -18, whatever its type.
            sendFrame((byte) -48, (byte) -18, (byte) 0);
        }
        return -1;
    }

    /**
     * Writes a four-byte acknowledgement: -48, the command byte, zero and a CRC from CrcUtil over
     * the buffer. Write type 1 is the platform's no-response type, and the frame goes straight to
     * the characteristic instead of through commandQueue.
     */
    private void sendFrame(byte frameHeader, byte frameCommand, byte frameStatus) {
        byte[] frame = new byte[4];
        frame[0] = -48;
        frame[1] = frameCommand;
        frame[2] = 0;
        frame[3] = CrcUtil.calcDataCrcInBytes(frame);
        if (this.writeCharacteristic != null) {
            this.writeCharacteristic.setWriteType(1);
            this.writeCharacteristic.setValue(frame);
            this.gatt.writeCharacteristic(this.writeCharacteristic);
        }
    }

    /**
     * Every listener message funnels through here and reaches handleMessage synchronously on the
     * calling thread.
     */
    private void dispatchMessage(Message message) {
        this.listener.handleMessage(message);
    }

    /**
     * Grows buffer to hold required bytes without ever exceeding total, the full announced size; a
     * chunk that would pass total throws, which callers treat as a corrupt payload. Capacity
     * doubles but is capped: length 20, required 25, total 100 gives max(25, min(100, 40)) = 40;
     * length 0 with required 20 gives 20. Since capacity never exceeds total and the last chunk
     * requires exactly total, the finished buffer is exactly total bytes long, so the CRC check
     * sees no padding.
     */
    private static byte[] growBuffer(byte[] buffer, int required, int total) {
        if (required > total) {
            throw new ArrayIndexOutOfBoundsException(required);
        }
        if (required <= buffer.length) {
            return buffer;
        }
        int capacity = Math.max(required, Math.min(total, buffer.length * 2));
        return Arrays.copyOf(buffer, capacity);
    }

    /**
     * Turns on local notification delivery and queues the descriptor write as a type 5 command
     * instead of writing it at once, so it is serialized with the other queued GATT operations.
     */
    static void enableNotification(BleGattManager manager, boolean enable, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt != null && characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            BleCommand bleCommand = new BleCommand();
            bleCommand.type = 5;
            bleCommand.descriptor = descriptor;
            manager.commandQueue.add(bleCommand);
        }
    }

    /**
     * Reassembles a payload that follows a header frame. While idle, only a CRC-valid packet is
     * considered and parseFrame decides whether it announces a payload; invalid packets are
     * dropped silently. Once collecting, each packet is appended as raw data until the announced
     * count is met, and the whole buffer must pass CRC to be sent as message 123. Example: a
     * header announcing 30 bytes, then two 20-byte packets: the second needs 40 of a 30-byte
     * total, so growBuffer throws and the state resets.
     */
    static void handleStateData(BleGattManager manager, byte[] data) {
        if (manager.pendingStateLength > 0) {
            int length = data.length;
            try {
                manager.pendingStateBuffer = growBuffer(manager.pendingStateBuffer, manager.pendingStateOffset + length, manager.pendingStateOffset + manager.pendingStateLength);
                System.arraycopy(data, 0, manager.pendingStateBuffer, manager.pendingStateOffset, length);
                manager.pendingStateOffset += length;
                manager.pendingStateLength -= length;
            } catch (Exception e) {
                manager.pendingStateLength = -1;
                manager.pendingStateOffset = 0;
                manager.pendingStateBuffer = null;
                return;
            }
            if (manager.pendingStateLength != 0) {
                if (manager.pendingStateLength < 0) {
                    manager.pendingStateLength = -1;
                    manager.pendingStateOffset = 0;
                    manager.pendingStateBuffer = null;
                }
                return;
            }
            // A complete payload that fails CRC is discarded without any message.
            if (CrcUtil.validateCRC8(manager.pendingStateBuffer)) {
                Message message = Message.obtain((Handler) null, 123);
                message.obj = manager.pendingStateBuffer;
                manager.dispatchMessage(message);
            }
            manager.pendingStateLength = -1;
            manager.pendingStateOffset = 0;
            manager.pendingStateBuffer = null;
        } else if (CrcUtil.validateCRC8(data)) {
            if (manager.pendingStateBuffer != null) {
                manager.pendingStateBuffer = null;
            }
            // parseFrame may also answer the packet, for instance acknowledging a state frame,
            // before returning -1.
            manager.pendingStateLength = manager.parseFrame(data);
            if (manager.pendingStateLength > 0) {
                manager.pendingStateBuffer = new byte[0];
                manager.pendingStateOffset = 0;
            }
        }
    }

    /**
     * Keeps first-in, first-out order: when idle with older entries waiting, the oldest is started
     * and the new command is appended behind it instead of jumping ahead. Synchronized with
     * sendNextCommand so the busy check and the start happen together.
     */
    private synchronized void enqueueCommand(BleCommand bleCommand) {
        if (this.commandBusy) {
            this.commandQueue.add(bleCommand);
        } else {
            if (this.commandQueue.isEmpty()) {
                this.commandBusy = true;
                executeCommand(bleCommand);
                return;
            }
            this.commandBusy = true;
            executeCommand((BleCommand) this.commandQueue.poll());
            this.commandQueue.add(bleCommand);
        }
    }

    /**
     * For a frame built by sendCommand or sendSimpleCommand, bytes 1 and 2 hold commandBytes[1]
     * and [0], which the second test matches. A reply matching neither position leaves commandBusy
     * set, so the queue does not advance.
     */
    private void handleCommandAck(short command) {
        byte[] payload = this.currentCommand.payload;
        byte[] commandBytes = ByteUtil.shortToByteArray(command);
        // the command id may sit at offset 1 or 2 of the pending frame
        boolean matches = payload[2] == commandBytes[1] && payload[3] == commandBytes[0];
        if (payload[1] == commandBytes[1]) {
            if (payload[2] == commandBytes[0]) {
                matches = true;
            }
        }
        if (matches) {
            this.commandBusy = false;
            this.ackTimeoutCount = 0;
            sendNextCommand();
        }
    }

    /**
     * Builds the six-byte read request: header -80, the command id at bytes 1 and 2, a length of
     * 1, one value byte and a CRC in the last byte. Callers pass the expected reply payload length
     * as the value, the same figure handleCommandResponse later uses to slice the reply.
     */
    private void sendSimpleCommand(short command, byte value) {
        BleCommand bleCommand = new BleCommand();
        byte[] commandBytes = ByteUtil.shortToByteArray(command);
        byte[] frame = new byte[6];
        frame[0] = -80;
        frame[1] = commandBytes[1];
        frame[2] = commandBytes[0];
        frame[3] = 1;
        frame[4] = value;
        frame[5] = CrcUtil.calcDataCrcInBytes(frame);
        bleCommand.type = 1;
        bleCommand.payload = frame;
        enqueueCommand(bleCommand);
    }

    /**
     * Builds a write request: header -96, the command id, a one-byte data length, the data and a
     * trailing CRC, so the frame is data.length + 5 bytes; the seven-byte channel arrays give
     * 12-byte frames. The length field is a single byte, so it cannot describe data longer than
     * 255 bytes.
     */
    private void sendCommand(short command, byte[] data) {
        byte[] commandBytes = ByteUtil.shortToByteArray(command);
        BleCommand bleCommand = new BleCommand();
        byte[] frame = new byte[data.length + 5];
        frame[0] = -96;
        frame[1] = commandBytes[1];
        frame[2] = commandBytes[0];
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = CrcUtil.calcDataCrcInBytes(frame);
        bleCommand.type = 1;
        bleCommand.payload = frame;
        enqueueCommand(bleCommand);
    }

    /**
     * Starts the head of the queue only when idle; called after every release so queued commands
     * run one per acknowledged reply.
     */
    final synchronized void sendNextCommand() {
        if (!this.commandQueue.isEmpty()) {
            if (!this.commandBusy) {
                this.commandBusy = true;
                executeCommand((BleCommand) this.commandQueue.poll());
            }
        }
    }

    /**
     * Forwards a power reading as message 117, the same code the command 57 read reply uses.
     */
    static void notifyPowerLevel(BleGattManager manager, byte[] data) {
        Message message = Message.obtain((Handler) null, 117);
        message.obj = data;
        manager.dispatchMessage(message);
    }

    /**
     * Hands the command to the single-thread executor; with no open link it does nothing.
     */
    final void executeCommand(BleCommand bleCommand) {
        if (this.gatt == null) {
            return;
        }
        this.commandExecutor.execute(new WriteTask(this, bleCommand));
    }

    /**
     * Returns body reassembly to idle, the state handleBodyData tests with bodyDataRemaining > 0.
     */
    final void resetBodyBuffer() {
        this.bodyDataRemaining = -1;
        this.bodyDataOffset = 0;
        this.bodyDataBuffer = null;
    }

    /**
     * Releases the command lock first, whatever the reply holds, and replies of other lengths do
     * nothing more. A two-byte reply of 79, 75 raises 118; any other two-byte reply raises 119 and
     * is read as a little-endian 16-bit value, so bytes 5, 1 give 261 and bytes 0, -1 give -256
     * since the high byte keeps its sign. A five-byte reply with 46 at index 2 raises 120 and
     * keeps only the digit character at index 4, so '7' there yields "7"; a non-digit makes
     * Integer.parseInt throw.
     */
    static void handleBleVersion(BleGattManager manager, byte[] data) {
        manager.releaseCommandLock();
        if (data.length == 2) {
            if (data[0] == 79 && data[1] == 75) {
                Message message = Message.obtain((Handler) null, 118);
                message.obj = data;
                manager.dispatchMessage(message);
                return;
            }
            Message message = Message.obtain((Handler) null, 119);
            message.obj = data;
            manager.dispatchMessage(message);
            short high = (short) ((short) data[1] << 8);
            short version = (short) ((data[0] & 0xff) | high);
            manager.deviceInfo.bleVn = "" + (int) version;
            return;
        }
        if (data.length == 5 && data[2] == 46) {
            Message message = Message.obtain((Handler) null, 120);
            message.obj = data;
            manager.dispatchMessage(message);
            String version = "" + Integer.parseInt("" + (char) data[4]);
            manager.deviceInfo.bleVn = version;
        }
    }

    final void releaseCommandLock() {
        this.commandBusy = false;
        this.ackTimeoutCount = 0;
        sendNextCommand();
    }

    /**
     * Creates the heartbeat thread only while heartbeatThread is null; closeThread clears
     * heartbeatRunning but does not reset that field.
     */
    static void startHeartbeat(BleGattManager manager) {
        if (manager.heartbeatThread == null) {
            manager.heartbeatRunning = true;
            manager.heartbeatThread = new HeartbeatThread(manager);
            manager.heartbeatThread.start();
        }
    }

    /**
     * Reassembles body data like handleStateData but reports failure: a CRC-invalid packet while
     * idle, or a complete payload failing CRC, raises message 122, and a good payload goes to
     * reBodyData.
     */
    static void handleBodyData(BleGattManager manager, byte[] data) {
        // A packet with a regular frame length that is shorter than the bytes still expected drops
        // the partial payload and, with bodyDataRemaining back at -1, falls through to normal
        // parsing. With 200 bytes outstanding, such a frame restarts parsing instead of being
        // appended.
        if (FrameChecker.isNonBodyDataFrameLength(data) && data.length < manager.bodyDataRemaining) {
            manager.resetBodyBuffer();
        }
        if (manager.bodyDataRemaining > 0) {
            int length = data.length;
            try {
                manager.bodyDataBuffer = growBuffer(manager.bodyDataBuffer, manager.bodyDataOffset + length, manager.bodyDataOffset + manager.bodyDataRemaining);
                System.arraycopy(data, 0, manager.bodyDataBuffer, manager.bodyDataOffset, length);
                manager.bodyDataOffset += length;
                manager.bodyDataRemaining -= length;
            } catch (ArrayIndexOutOfBoundsException e) {
                manager.resetBodyBuffer();
                return;
            } catch (Exception e) {
                manager.resetBodyBuffer();
                return;
            }
            if (manager.bodyDataRemaining != 0) {
                if (manager.bodyDataRemaining < 0) {
                    manager.resetBodyBuffer();
                }
                return;
            }
            if (CrcUtil.validateCRC8(manager.bodyDataBuffer)) {
                manager.listener.reBodyData(manager.bodyDataBuffer);
            } else {
                manager.dispatchMessage(Message.obtain((Handler) null, 122));
            }
            manager.resetBodyBuffer();
        } else if (CrcUtil.validateCRC8(data)) {
            if (manager.bodyDataBuffer != null) {
                manager.bodyDataBuffer = null;
            }
            manager.bodyDataRemaining = manager.parseFrame(data);
            if (manager.bodyDataRemaining > 0) {
                manager.bodyDataBuffer = new byte[0];
                manager.bodyDataOffset = 0;
                return;
            }
        } else {
            manager.dispatchMessage(Message.obtain((Handler) null, 122));
        }
    }

    /**
     * Reads command 66; its reply stores swVn and may finish the handshake.
     */
    final void requestSwVersion() {
        sendSimpleCommand((short) 66, BodyPayloadLengths.getPayloadLengthByCommand((short) 66));
    }

    /**
     * Dispatches one reply on its direction and command id. Each recognised id first goes through
     * handleCommandAck, so only a reply matching the pending command advances the queue; error
     * replies then stop without a callback. Replies that are neither reads nor writes, or carry an
     * unrecognised id, call releaseCommandLock, which frees the queue without any match. Read
     * payloads are copied from offset 4 with the length from the payload length tables.
     */
    static void handleCommandResponse(BleGattManager manager, byte[] data) {
        Object payload = data;
        if (!CommandParser.isCMDReadResponse(data)) {
            if (!CommandParser.isCMDWriteResponse(data)) {
                manager.releaseCommandLock();
                return;
            }
            Message message;
            if (CommandParser.isCurrentCommandData(data, (short) 40)) {
                manager.handleCommandAck((short) 40);
                if (CommandParser.isCMDWriteError(data)) {
                    return;
                }
                // message.obj becomes the single byte at index 4, boxed, not the array.
                message = Message.obtain((Handler) null, 129);
                payload = data[4];
                message.obj = payload;
                manager.dispatchMessage(message);
                return;
            }
            if (CommandParser.isCurrentCommandData(data, (short) 48)) {
                manager.handleCommandAck((short) 48);
                if (CommandParser.isCMDWriteError(data)) {
                    return;
                }
                // Password accepted: a bond continues with a hardware version read, a plain
                // connect with time sync.
                if (manager.bondRequested) {
                    manager.handshakeDone = true;
                    manager.sendSimpleCommand((short) 64, BodyPayloadLengths.getPayloadLengthByCommand((short) 64));
                    return;
                }
                manager.handshakeDone = true;
                manager.requestTimeSync();
                return;
            }
            if (CommandParser.isCurrentCommandData(data, (short) 12)) {
                manager.handleCommandAck((short) 12);
                return;
            }
            // The first command 4 ack sets timeSyncPending and resends the time; the error check
            // and handshake step run only on the second. A bond ends here by clearing
            // bondRequested, a connect goes on to the software version with connectPending set.
            if (CommandParser.isCurrentCommandData(data, (short) 4)) {
                manager.handleCommandAck((short) 4);
                if (!manager.timeSyncPending) {
                    manager.timeSyncPending = true;
                    manager.requestTimeSync();
                    return;
                }
                manager.timeSyncPending = false;
                if (CommandParser.isCMDWriteError(data)) {
                    return;
                }
                if (manager.bondRequested) {
                    manager.bondRequested = false;
                    return;
                }
                manager.connectPending = true;
                manager.requestSwVersion();
                return;
            }
            if (CommandParser.isCurrentCommandData(data, (short) 33)) {
                manager.handleCommandAck((short) 33);
                return;
            }
            if (!CommandParser.isCurrentCommandData(data, (short) 20)) {
                manager.releaseCommandLock();
                return;
            }
            // A write to command 20, also used by deviceReName, raises 118 with the whole reply
            // frame.
            manager.handleCommandAck((short) 20);
            message = Message.obtain((Handler) null, 118);
            message.obj = payload;
            manager.dispatchMessage(message);
            return;
        }
        if (CommandParser.isCurrentCommandData(data, (short) 40)) {
            manager.handleCommandAck((short) 40);
            return;
        }
        if (CommandParser.isCurrentCommandData(data, (short) 64)) {
            manager.handleCommandAck((short) 64);
            if (CommandParser.isCMDReadError(data, BodyPayloadLengths.getPayloadLengthByCommand((short) 64))) {
                return;
            }
            byte[] version = new byte[BodyPayloadLengths.getPayloadLengthByCommand((short) 64)];
            System.arraycopy(data, 4, version, 0, version.length);
            // Little-endian 16-bit value: bytes 16, 2 give 0x0210 = 528.
            short hwVersion = (short) ((short) ((short) version[1] << 8) | (version[0] & 0xff));
            manager.deviceInfo.hwVn = "" + (int) hwVersion;
            manager.requestSwVersion();
            return;
        }
        if (CommandParser.isCurrentCommandData(data, (short) 66)) {
            manager.handleCommandAck((short) 66);
            if (CommandParser.isCMDReadError(data, BodyPayloadLengths.getPayloadLengthByCommand((short) 66))) {
                return;
            }
            byte[] version = new byte[BodyPayloadLengths.getPayloadLengthByCommand((short) 66)];
            System.arraycopy(data, 4, version, 0, version.length);
            short swVersion = (short) (version[1] << 8 | version[0] & 0xff);
            manager.deviceInfo.swVn = "" + (int) swVersion;
            // Without a bond, the version is only stored unless connectPending is set; on a bond
            // this reply ends the handshake with reBondSucceed and a fresh time sync.
            if (!manager.bondRequested) {
                if (manager.connectPending) {
                    manager.handshakeDone = true;
                    manager.listener.reConnectSucceed(manager.deviceInfo);
                    manager.connectPending = false;
                    manager.requestPowerLevel();
                    manager.requestCoreMode();
                }
                return;
            }
            manager.handshakeDone = true;
            manager.listener.reBondSucceed(manager.deviceInfo);
            manager.requestTimeSync();
            manager.requestPowerLevel();
            manager.requestCoreMode();
            return;
        }
        if (CommandParser.isCurrentCommandData(data, (short) 57)) {
            manager.handleCommandAck((short) 57);
            if (!CommandParser.isCMDReadError(data, BodyPayloadLengths.getPayloadLengthByCommand((short) 57))) {
                byte[] powerLevel = new byte[BodyPayloadLengths.getPayloadLengthByCommand((short) 57)];
                System.arraycopy(data, 4, powerLevel, 0, powerLevel.length);
                Message message = Message.obtain((Handler) null, 117);
                message.obj = powerLevel;
                manager.dispatchMessage(message);
            }
            return;
        }
        if (CommandParser.isCurrentCommandData(data, (short) 60)) {
            manager.handleCommandAck((short) 60);
            if (!CommandParser.isCMDReadError(data, BodyPayloadLengths.getPayloadLengthByCommand((short) 60))) {
                byte[] coreMode = new byte[BodyPayloadLengths.getPayloadLengthByCommand((short) 60)];
                System.arraycopy(data, 4, coreMode, 0, coreMode.length);
                manager.listener.reCoreModle(coreMode);
            }
            return;
        }
        if (CommandParser.isCurrentCommandData(data, (short) 20)) {
            manager.handleCommandAck((short) 20);
            if (CommandParser.isCMDReadError(data, DevicePayloadLengths.getPayloadLengthByCommand((short) 20))) {
                return;
            }
            byte[] result = new byte[DevicePayloadLengths.getPayloadLengthByCommand((short) 20)];
            System.arraycopy(data, 4, result, 0, result.length);
            manager.listener.reS02Test((short) 20, result);
            return;
        }
        if (CommandParser.isCurrentCommandData(data, (short) 33)) {
            manager.handleCommandAck((short) 33);
            if (!CommandParser.isCMDReadError(data, DevicePayloadLengths.getPayloadLengthByCommand((short) 33))) {
                byte[] result = new byte[DevicePayloadLengths.getPayloadLengthByCommand((short) 33)];
                System.arraycopy(data, 4, result, 0, result.length);
                manager.listener.reS02Test((short) 33, result);
            }
            return;
        }
        if (CommandParser.isCurrentCommandData(data, (short) 20)) {
            manager.handleCommandAck((short) 20);
            if (CommandParser.isCMDReadError(data, DevicePayloadLengths.getPayloadLengthByCommand((short) 20))) {
                return;
            }
            byte[] result = new byte[DevicePayloadLengths.getPayloadLengthByCommand((short) 20)];
            System.arraycopy(data, 4, result, 0, result.length);
            manager.listener.reS02Test((short) 20, result);
            return;
        }
        // The remaining test reads share one path, keyed by the matched id; an unmatched read
        // releases the lock.
        short testCommand;
        if (CommandParser.isCurrentCommandData(data, (short) 34)) {
            testCommand = 34;
        } else if (CommandParser.isCurrentCommandData(data, (short) 80)) {
            testCommand = 80;
        } else if (CommandParser.isCurrentCommandData(data, (short) 81)) {
            testCommand = 81;
        } else if (CommandParser.isCurrentCommandData(data, (short) 82)) {
            testCommand = 82;
        } else if (CommandParser.isCurrentCommandData(data, (short) 83)) {
            testCommand = 83;
        } else {
            manager.releaseCommandLock();
            return;
        }
        manager.handleCommandAck(testCommand);
        if (CommandParser.isCMDReadError(data, DevicePayloadLengths.getPayloadLengthByCommand(testCommand))) {
            return;
        }
        byte[] result = new byte[DevicePayloadLengths.getPayloadLengthByCommand(testCommand)];
        System.arraycopy(data, 4, result, 0, result.length);
        manager.listener.reS02Test(testCommand, result);
    }

    final void requestPowerLevel() {
        sendSimpleCommand((short) 57, BodyPayloadLengths.getPayloadLengthByCommand((short) 57));
    }

    final void requestCoreMode() {
        sendSimpleCommand((short) 60, BodyPayloadLengths.getPayloadLengthByCommand((short) 60));
    }

    final void requestTimeSync() {
        sendCommand((short) 4, CommandParser.get_BleCmd_time());
    }

    /**
     * Closes gatt, which must not be null here, tells the listener, drops queued commands and
     * clears the busy flag so a new link starts with an idle queue, then clears each cached
     * service and characteristic. Handshake flags such as bondRequested and the reassembly buffers
     * keep their values.
     */
    static void onDisconnected(BleGattManager manager) {
        manager.gatt.close();
        manager.gatt = null;
        manager.listener.reDisconnect();
        manager.commandQueue.clear();
        manager.commandBusy = false;
        manager.closeThread();
        manager.mainService = null;
        manager.measureService = null;
        manager.otaService = null;
        manager.readCharacteristic = null;
        manager.dataNotifyCharacteristic = null;
        manager.dataWriteCharacteristic = null;
        manager.configCharacteristic = null;
        manager.statusCharacteristic = null;
        manager.otaCharacteristic = null;
        manager.writeCharacteristic = null;
        manager.ecgCharacteristic = null;
        manager.bodyDataCharacteristic = null;
    }

    /**
     * Starts the handshake with command 48 built from the serial number's bytes in the platform
     * default charset; a serial under 10 bytes sends nothing, so no reply arrives and the
     * handshake does not advance.
     */
    static void sendSnPassword(BleGattManager manager) {
        byte[] bytes = manager.deviceInfo.sn.getBytes();
        if (bytes.length >= 10) {
            manager.sendCommand((short) 48, CommandParser.generateSNPassWord(bytes));
        }
    }

    /**
     * Only clears heartbeatRunning, the flag startHeartbeat sets when it creates the thread.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void closeThread() {
        this.heartbeatRunning = false;
    }

    /**
     * A BOND type sets bondRequested, selecting the bond path in handleCommandResponse; other
     * types leave the flag as it was. Any earlier link is closed first, then connectGatt opens a
     * new one with autoConnect false and events going to gattCallback.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void connect(CoreConnectManger.ConnectType connectType) {
        if (connectType == CoreConnectManger.ConnectType.BOND) {
            this.bondRequested = true;
        }
        disconnect();
        this.gatt = this.device.connectGatt(this.context, false, this.gattCallback);
    }

    /**
     * With the config characteristic present the name goes as a type 7 command: the bytes of NAM,
     * one length byte and the name, so "abc" gives seven bytes ending 3, a, b, c. Otherwise it is
     * written as command 20.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void deviceReName(String name) {
        if (this.configCharacteristic != null) {
            byte[] bytes = "NAM".getBytes();
            byte[] nameBytes = name.getBytes();
            byte[] frame = new byte[bytes.length + nameBytes.length + 1];
            System.arraycopy(bytes, 0, frame, 0, bytes.length);
            frame[bytes.length] = (byte) nameBytes.length;
            System.arraycopy(nameBytes, 0, frame, bytes.length + 1, nameBytes.length);
            BleCommand bleCommand = new BleCommand();
            bleCommand.type = 7;
            bleCommand.payload = frame;
            enqueueCommand(bleCommand);
            return;
        }
        sendCommand((short) 20, name.getBytes());
    }

    /**
     * Platform errors are swallowed; gatt becomes null only when disconnect and close both return
     * normally.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void disconnect() {
        try {
            if (this.gatt != null) {
                this.gatt.disconnect();
                this.gatt.close();
                this.gatt = null;
            }
        } catch (Exception e) {
        }
    }

    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void fetchCoreMode() {
        requestCoreMode();
    }

    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void fetchPowerLevel() {
        requestPowerLevel();
    }

    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void getMuscleDetails() {
    }

    /**
     * With the config characteristic present a type 7 command carries the bytes of DFU, otherwise
     * command 33 is written with the single byte 1; the command 33 write reply only advances the
     * queue.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void startOta() {
        if (this.configCharacteristic != null) {
            byte[] bytes = "DFU".getBytes();
            BleCommand bleCommand = new BleCommand();
            bleCommand.type = 7;
            bleCommand.payload = bytes;
            enqueueCommand(bleCommand);
            return;
        }
        sendCommand((short) 33, new byte[]{1});
    }

    /**
     * All three channel switches send command 12 with a seven-byte array; enabled, this one is 1,
     * 1, 1, 0, 0, 0, 0, disabled all zeros.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void switchDataChannel(boolean enable) {
        byte[] channels = new byte[7];
        if (enable) {
            for (int i = 0; i < 7; i++) {
                if (i > 2) {
                    channels[i] = 0;
                } else {
                    channels[i] = 1;
                }
            }
        }
        sendCommand((short) 12, channels);
    }

    /**
     * Enabled gives 1, 0, 1, 0, 0, 0, 0; disabled all zeros.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void switchEcgChannel(boolean enable) {
        byte[] channels = new byte[7];
        if (enable) {
            channels[0] = 1;
            channels[2] = 1;
        }
        sendCommand((short) 12, channels);
    }

    /**
     * Enabled gives 1, 2, 1, 0, 0, 0, 0; disabled all zeros.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void switchMeasureChannel(boolean enable) {
        byte[] channels = new byte[7];
        if (enable) {
            for (int i = 0; i < 7; i++) {
                if (i > 2) {
                    channels[i] = 0;
                } else if (i == 1) {
                    channels[i] = 2;
                } else {
                    channels[i] = 1;
                }
            }
        } else {
            for (int i = 0; i < 7; i++) {
                channels[i] = 0;
            }
        }
        sendCommand((short) 12, channels);
    }

    /**
     * The value byte is the payload length DevicePayloadLengths gives for the command; replies for
     * 20, 33, 34 and 80 to 83 come back through reS02Test.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void testReadCmd(short command) {
        sendSimpleCommand(command, DevicePayloadLengths.getPayloadLengthByCommand(command));
    }

    /**
     * For ids handleCommandResponse does not list among write replies, the reply only releases the
     * queue.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void testWriteCmd(short command, byte[] data) {
        sendCommand(command, data);
    }

    /**
     * Takes effect at the next connect, and version fields written during the handshake go to the
     * new DeviceInfo.
     */
    @Override // cc.norvaria.sdk.ble.manger.BleManagerBase
    public void updateDevice(BluetoothDevice bluetoothDevice, DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.device = bluetoothDevice;
    }
}
