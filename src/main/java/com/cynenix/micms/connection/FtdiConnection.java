/*
 * Wraps the FTDI D2xx driver as a singleton serial link. connect opens and configures the first
 * device, and startCOMListener polls it every millisecond on a Timer thread. Incoming bytes are
 * assembled into frames of header, type byte, four-byte length, payload and checksum. Complete
 * frames go to the caller's Handler as message codes tagged with the current response type, or,
 * for data frames, straight to the single watcher. Each write arms an 18 s timeout that only a
 * complete frame cancels, and a partial frame stalled 300 ms posts 9002. A separate upgrade path
 * sends a file in 1024-byte frames, using mark and reset to resend the last one. disConnect stops
 * everything and clears the singleton, so the next getInstance builds a fresh object.
 */
package com.cynenix.micms.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.cynenix.micms.connection.command.BleCommands;
import com.cynenix.micms.connection.parser.ResponseParser;
import com.cynenix.micms.interfaces.SerialConnection;
import com.cynenix.micms.interfaces.SerialWatcher;
import com.cynenix.micms.interfaces.UpgradeCapable;
import com.cynenix.micms.utils.ByteUtils2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FtdiConnection implements SerialConnection, UpgradeCapable {

    private Context context = null;
    private Handler handler = null;
    /**
     * Bytes of the frame being assembled; null when no frame has started.
     */
    private byte[] receiveBuffer;
    private List<SerialWatcher> watchers;
    private InputStream upgradeStream = null;
    /**
     * Sent as arg1 on every handler message from a frame, so the handler knows which request a
     * reply answers.
     */
    private int responseType = 0;
    /**
     * Count of file bytes sent by the upgrade path, used for progress and rewound on resend.
     */
    private int upgradeOffset = 0;
    private File upgradeFile;
    private int frameSize = 1024;
    public static D2xxManager deviceManager;
    public FT_Device device = null;
    private int queueStatus;
    public int deviceCount = -1;
    private boolean connected = false;
    private boolean expectingResponse = false;
    /**
     * -1 until the four length bytes of the current frame have arrived.
     */
    private int expectedLength = -1;
    private boolean frameStarted = false;
    private Timer comPollTimer, ackTimeoutTimer, writeTimeoutTimer;
    private static volatile FtdiConnection instance;

    public static FtdiConnection getInstance() {
        if (instance == null) {
            synchronized (FtdiConnection.class) {
                if (instance == null) {
                    instance = new FtdiConnection();
                }
            }
        }
        return instance;
    }

    /**
     * A count of zero or less becomes -1, so callers only test for a positive value.
     */
    private int countDevices() {
        int devices;
        devices = deviceManager.createDeviceInfoList(this.context);
        if (devices > 0) {
            return devices;
        } else {
            return -1;
        }
    }

    private void onBytesReceived(byte[] responseBytes) {

        // 判断响应头
        if (BleCommands.ACK_RESPONSE[0] == responseBytes[0] && !frameStarted) {
            receiveBuffer = responseBytes;
            frameStarted = true;
        } else if (receiveBuffer != null) {
            // 追加到缓存
            int frameSize = receiveBuffer.length;
            int responseSize = responseBytes.length;
            receiveBuffer = Arrays.copyOf(receiveBuffer, frameSize + responseSize);
            System.arraycopy(responseBytes, 0, receiveBuffer, frameSize, responseSize);
        } else {    // 非法数据，丢弃
            receiveBuffer = null;
            frameStarted = false;
            return;
        }
        // 已收到帧头
        if ((receiveBuffer.length - BleCommands.LENGTH_RESPONSE.length - 1) > 0) {
            // Indices 2 to 5 hold the length, so parsing waits until six bytes are buffered.
            if (-1 == expectedLength) {
                if (receiveBuffer.length < 6) {
                    return;
                }
                expectedLength = ByteUtils2.bytes2Int(new byte[]{receiveBuffer[2], receiveBuffer[3], receiveBuffer[4], receiveBuffer[5]});
                // A negative length from the conversion drops the frame.
                if (expectedLength < 0) {    // 长度非法，丢弃
                    discardFrame();
                    return;
                }
            }
            // A frame is complete when the buffer holds LENGTH_RESPONSE.length + 1 + length bytes.
            // Example: a length field of 4 completes at LENGTH_RESPONSE.length + 5 bytes, and one
            // more byte drops the frame.
            if ((receiveBuffer.length - BleCommands.LENGTH_RESPONSE.length - 1) > expectedLength) {    // 超出帧长度，丢弃
                discardFrame();
                return;
            }
            // 解析
            Message msg = handler.obtainMessage();
            msg.arg1 = responseType;
            if (expectedLength == (receiveBuffer.length - BleCommands.LENGTH_RESPONSE.length - 1) && frameStarted) {
                // Only a complete frame cancels the write timeout, checksum failures included.
                cancelWriteTimeout();
                byte[] data = new byte[expectedLength];
                if (copyPayloadIfValid(receiveBuffer, data)) {
                    msg.what = -1;
                    msg.obj = data;
                    if (BleCommands.ACK_RESPONSE[1] == receiveBuffer[1] && BleCommands.ACK_RESPONSE[2] == receiveBuffer[2]) {
                        // Bytes 1 and 2 matching the ack marks an ack; byte 6 then decides between
                        // 4003 and a 4002 resend.
                        msg.what = (BleCommands.ACK_RESPONSE[6] == receiveBuffer[6]) ? 4003 : 4002;
                        handler.sendMessage(msg);
                    } else if (BleCommands.LENGTH_RESPONSE[1] == receiveBuffer[1]) {
                        msg.what = 4004;
                        handler.sendMessage(msg);
                    } else if (BleCommands.DATA_RESPONSE[1] == receiveBuffer[1]) {
                        // Data frames bypass the handler and reach the watcher on this timer
                        // thread; the message obtained above is not sent.
                        notifyWatchers(data);
                    }
                } else {    // 校验失败
                    // The whole raw buffer is passed so the handler can ask for a resend.
                    msg.what = 9003;
                    msg.obj = receiveBuffer;
                    handler.sendMessage(msg);
                }
                this.receiveBuffer = null;
                frameStarted = false;
                expectedLength = -1;
            }
        }
    }

    private void discardFrame() {
        receiveBuffer = null;
        frameStarted = false;
        expectedLength = -1;
    }

    /**
     * Copies the payload from offset 6, then judges the checksum over the whole frame; a buffer
     * too short to hold the payload fails without checking.
     */
    private boolean copyPayloadIfValid(byte[] responseBytes, byte[] data) {
        int offset = 6;
        if (responseBytes.length - offset < data.length) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            data[i] = responseBytes[i + offset];
        }
        return ResponseParser.isChecked(responseBytes);
    }

    private boolean openDevice() {
        if (null == device || !device.isOpen()) {
            // Always index 0, so with several devices only the first is used.
            device = deviceManager.openByIndex(this.context, 0);
        }
        if (device == null) {
            return false;
        } else {
            if (device.isOpen()) {
                // Runs on every successful call, even when the device was already open, which
                // resets it.
                configureDevice();
                return true;
            }
            return false;
        }
    }

    private void configureDevice() {
        device.resetDevice();
        // Mode 0 resets the bit mode; the D2xx zeros below give 8 data bits, one stop bit, no
        // parity and no flow control, so 0x11 and 0x13 (XON/XOFF) take no effect.
        device.setBitMode((byte) 0, (byte) 0);
        device.setBaudRate(2000000);

        device.setDataCharacteristics((byte) 8, (byte) 0,
                (byte) 0);
        device.setFlowControl((short) 0,
                (byte) 0x11, (byte) 0x13);
        // The latency timer of 80 ms bounds how long the chip holds a partial USB packet before
        // sending it.
        device.setLatencyTimer((byte) 80);
    }

    /**
     * Runs every 1 ms on the timer thread and reads the whole queue at once. The ack timeout is
     * cancelled before each read and restarted after only while a frame is partly received, so
     * 9002 fires only after 300 ms with no new bytes mid-frame. Bytes read before the first write
     * are discarded.
     */
    private void pollDevice() {
        if (null != device && (device.isOpen())) {
            queueStatus = device.getQueueStatus();
            if (queueStatus > 0) {
                byte[] serialBuffer = new byte[queueStatus];
                if (null != device && (device.isOpen())) {
                    cancelAckTimeout();
                    device.read(serialBuffer, queueStatus);
                    if (expectingResponse) {
                        synchronized (this) {
                            onBytesReceived(serialBuffer);
                        }
                        if (frameStarted) {
                            startAckTimeout();
                        }
                    }
                }
            }
        } else if (connected) {
            connected = connect();
            if (!connected) {
                handler.sendEmptyMessage(4001);
            }
        }
    }

    private void startWriteTimeout() {
        if (null == writeTimeoutTimer) {
            writeTimeoutTimer = new Timer();
        }
        // Each write adds another task to the same Timer; all pending ones stay until a complete
        // frame cancels the whole Timer.
        writeTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(9001);
            }
        }, 18000L);
    }

    private void startAckTimeout() {
        if (null == ackTimeoutTimer) {
            ackTimeoutTimer = new Timer();
        }
        ackTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(9002);
                // Clears the partial frame under the same lock as onBytesReceived so a read in
                // progress does not see it half reset.
                synchronized (FtdiConnection.this) {
                    receiveBuffer = null;
                    frameStarted = false;
                    expectedLength = -1;
                }
            }
        }, 300L);
    }

    @Override
    public FtdiConnection init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Returns the singleton, so getInstance must have created it.
        return instance;
    }

    @Override
    public boolean connect() {
        connected = false;
        // 1. Initialise and get FTDI D2xx instance
        try {
            deviceManager = D2xxManager.getInstance(this.context);
        } catch (D2xxManager.D2xxException ex) {
            // On failure deviceManager keeps whatever value it had, since the field is static.
            ex.printStackTrace();
        }
        // 2. Count attached devices
        deviceCount = countDevices();
        // 3. Opendevice
        connected = deviceCount > 0 ? openDevice() : false;
        return connected;
    }

    @Override
    public void startCOMListener() {
        // Any previous poll timer is cancelled so only one polling thread reads the device.
        if (null != comPollTimer) {
            comPollTimer.cancel();
            comPollTimer = null;
        }
        comPollTimer = new Timer();
        comPollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connected) {
                    pollDevice();
                }
            }
        }, 0, 1L);
    }

    @Override
    public void addWatcher(SerialWatcher watcher) {
        // A new list each time, so only the latest watcher is kept.
        watchers = new ArrayList<SerialWatcher>();
        watchers.add(watcher);
    }

    @Override
    public void removeWatcher(SerialWatcher watcher) {
        if (null == watchers || watchers.size() == 0) {
            return;
        }
        // Clears all watchers, whatever the argument.
        watchers.clear();
    }

    @Override
    public void notifyWatchers(byte[] data) {
        if (null == watchers || watchers.size() == 0) {
            return;
        }
        SerialWatcher watcher = watchers.get(0);
        watcher.update(data);
    }

    @Override
    public void disConnect() {
        cancelAckTimeout();
        cancelWriteTimeout();
        cancelComPoll();
        resetConnection();
        connected = false;
        upgradeOffset = 0;
        responseType = -1;
        closeUpgradeStream();
        // Dropping the singleton makes the next getInstance build a fresh object with cleared
        // flags.
        instance = null;
    }

    @Override
    public void write(byte[] data) {
        // Empty frames are ignored without posting any code.
        if (data.length > 0) {
            // Locks on the class, not the instance, so it is not serialised with onBytesReceived.
            synchronized (FtdiConnection.class) {
                if (null != device && (device.isOpen())) {
                    startWriteTimeout();
                    device.write(data, data.length);
                    // Set after the first write; until then pollDevice reads and discards incoming
                    // bytes.
                    expectingResponse = true;
                } else {
                    handler.sendEmptyMessage(4010);
                }
            }
        }
    }

    @Override
    public void startUpgrade(File file) {
        closeUpgradeStream();
        try {
            upgradeStream = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        upgradeFile = file;
        upgradeOffset = 0;
        // Replies to upgrade frames carry 5003 until the end of the file switches it to 5002.
        responseType = 5003;
        upgrading();
    }

    @Override
    public void reUpgradeLastFrame() {
        // frameSize still holds the last frame's size. Example: a 2500-byte file sends 1024, 1024
        // and 452; resending the last rewinds the offset from 2500 to 2048 and reset rereads its
        // 452 bytes.
        upgradeOffset -= frameSize;
        try {
            upgradeStream.reset();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        upgrading();
    }

    @Override
    public void upgrading() {
        if (upgradeStream == null) {
            try {
                upgradeStream = new BufferedInputStream(new FileInputStream(upgradeFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            // Reset per frame so only the final read of the file can shrink it.
            frameSize = 1024;
            byte frame[] = new byte[frameSize];
            // 标记流的当前位置，reset()时定位此处开始循环读取
            upgradeStream.mark(frameSize);
            int fileLength = upgradeStream.read(frame);
            // 读取数据
            if (fileLength > 0) {
                // 最后一拍
                if (fileLength < frameSize) {
                    frameSize = fileLength;
                }
                byte[] data = new byte[BleCommands.UPGRADE_FRAME_HEADER.length + 4 + frameSize + 1];
                // 帧头
                data[0] = (byte) (BleCommands.UPGRADE_FRAME_HEADER[0] & 0xff);
                data[1] = (byte) (BleCommands.UPGRADE_FRAME_HEADER[1] & 0xff);
                // 数据长度
                byte[] addr = ByteUtils2.int2bytes(frameSize);
                System.arraycopy(addr, 0, data, 2, addr.length);
                // 数据
                for (int i = 0; i < frameSize; i++) {
                    data[i + 6] = frame[i];
                    // One 5003 progress message is posted per byte, so a full frame posts 1024 of
                    // them with the running offset.
                    upgradeOffset++;
                    // 更新进度
                    Message msg = handler.obtainMessage();
                    msg.what = 5003;
                    msg.arg1 = upgradeOffset;
                    handler.sendMessage(msg);
                }
                // 校验
                byte check = ResponseParser.getCheckSum(data);
                data[data.length - 1] = check;
                // 发送帧
                write(data);
            } else if (-1 == fileLength) { // 文件读取完毕，EOF
                // At end of file the UPGRADE_END frame is posted to the handler with type 5002
                // instead of being written here.
                responseType = 5002;
                Message msg = handler.obtainMessage();
                msg.what = responseType;
                msg.obj = BleCommands.UPGRADE_END;
                handler.sendMessage(msg);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void cancelAckTimeout() {
        if (null != ackTimeoutTimer) {
            ackTimeoutTimer.cancel();
            ackTimeoutTimer = null;
        }
    }

    private void cancelWriteTimeout() {
        if (null != writeTimeoutTimer) {
            writeTimeoutTimer.cancel();
            writeTimeoutTimer = null;
        }
    }

    private void cancelComPoll() {
        if (null != comPollTimer) {
            comPollTimer.cancel();
            comPollTimer = null;
        }
    }

    private void closeUpgradeStream() {
        if (null != upgradeStream) {
            try {
                upgradeStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            upgradeStream = null;
        }
        // Clearing the file as well stops upgrading from reopening it.
        upgradeFile = null;
    }

    private void resetConnection() {
        if (null != device && (device.isOpen())) {
            device.close();
        }
        // Clears all frame assembly state so a later connection starts without leftover bytes.
        expectingResponse = false;
        queueStatus = 0;
        deviceCount = -1;
        expectedLength = -1;
        receiveBuffer = null;
        frameStarted = false;
    }

    public void setMResponseType(int responseType) {
        this.responseType = responseType;
    }
}
