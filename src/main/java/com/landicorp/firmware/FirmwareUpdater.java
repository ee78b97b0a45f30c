/*
 * Runs a firmware update to a device over the raw BLE vendor channel, built on UpdateController.
 * connect and connectWithFirmware record the update options under startLock and pass control to
 * the inherited start. The overridden hooks open the channel with this object as receiver, load
 * firmware by name unless a byte array was supplied, and run the launch, chunked transfer and
 * complete exchange. On close they hand the link to the caller's callback. transferFirmware sends
 * with sendData and waits in readResponse, while onReceive rebuilds whole frames from the byte
 * stream into receiveQueue; the two share the recv fields.
 */
package com.landicorp.firmware;

import android.content.Context;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.update.core.TlvItem;
import com.landicorp.update.core.UpdateCallback;
import com.landicorp.update.core.UpdateController;

public class FirmwareUpdater extends UpdateController {
    private static final String TAG = "UpdataControl_1";
    private static final FirmwareUpdater instance2 = new FirmwareUpdater();
    /**
     * True after connectWithFirmware copied a caller array into firmware, which makes loadFirmware
     * skip loading; connect clears it.
     */
    private boolean useBuffer = false;
    /**
     * fullUpdate and resetFirst reach the device only through buildLaunch in transferFirmware.
     */
    private boolean fullUpdate = false;
    private boolean resetFirst = false;
    /**
     * closeDevice reopens the channel with this receiver in commMode; when it is null, closeDevice
     * closes the device instead.
     */
    private CommunicationCallBack callback = null;
    private CommunicationMode commMode =
            CommunicationMode.MODE_DUPLEX;

    /**
     * recvIndex counts the bytes stored for the frame being assembled, recvPayloadLength is read
     * from its bytes 2 and 3, and lastRecvTime marks the previous onReceive call.
     */
    protected int recvIndex = 0;
    protected int recvPayloadLength = 0;
    /**
     * Holds 10240 bytes; onReceive rejects payloads of 8192 or more, so the largest frame, 6 +
     * 8191 = 8197 bytes, fits.
     */
    protected byte[] recvBuffer = new byte[10 * 1024];
    protected long lastRecvTime = System.currentTimeMillis();

    protected FirmwareUpdater() {
    }

    public static FirmwareUpdater getDefault() {
        return instance2;
    }

    /**
     * Returns false without touching any setting while an update is running; holding startLock
     * across the check and the start keeps two callers from both passing it.
     */
    public boolean connect(Context pc, String devName, DeviceInfo devInfo,
                           UpdateCallback callback, boolean fullFlag, boolean resetFirstFlag,
                           CommunicationCallBack callback2, CommunicationMode mode) {
        synchronized (startLock) {
            if (running) {
                return false;
            }
            // Cleared so that an earlier connectWithFirmware does not make loadFirmware skip
            // loading devName.
            useBuffer = false;
            fullUpdate = fullFlag;
            resetFirst = resetFirstFlag;
            this.callback = callback2;
            commMode = mode;
            return super.start(pc, devName, devInfo, callback);
        }
    }

    // 用于字节数组传输
    public boolean connectWithFirmware(Context pc, byte[] firmwareBuff,
                                       int dwBuffLen, int dwFrmLen, DeviceInfo devInfo,
                                       UpdateCallback callback, boolean fullFlag, boolean resetFirstFlag,
                                       CommunicationCallBack callback2, CommunicationMode mode) {
        // Same running check as connect; devName is passed as null because loadFirmware returns
        // early once useBuffer is set.
        synchronized (startLock) {
            if (running) {
                return false;
            }
            fullUpdate = fullFlag;
            resetFirst = resetFirstFlag;
            this.callback = callback2;
            commMode = mode;
            // Copies dwFrmLen bytes starting at offset dwBuffLen, e.g. dwBuffLen 16 and dwFrmLen
            // 1000 take bytes 16 through 1015. A too-short array makes arraycopy throw before
            // useBuffer is set, after the options above have changed.
            this.firmware = new byte[dwFrmLen];
            System.arraycopy(firmwareBuff, dwBuffLen, this.firmware, 0, this.firmware.length);
            useBuffer = true;
            return super.start(pc, null, devInfo, callback);
        }
    }

    @Override
    protected boolean openChannel(DeviceInfo devInfo) {
        // Channel type and duplex mode are fixed here whatever commMode holds; this object is
        // passed as receiver so its onReceive gets the incoming bytes, and any nonzero result ends
        // as toErrorCode(-1).
        commManager = CommunicationManagerBase.getInstance(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW, contextRef.get());
        int rc = commManager.openDevice(devInfo.getIdentifier(), this,
                CommunicationMode.MODE_DUPLEX);
        if (rc == 0) {
            Log.i(TAG, ">>> openDevice true...");
            return true;
        } else {
            Log.e(TAG, "XXX openDevice failure...");
        }
        errorCode = toErrorCode(-1);
        return false;
    }

    @Override
    public boolean loadFirmware(String devName) {
        if (useBuffer == true) {
            // 固件由buffer传入，无需加载
            return true;
        } else {
            return super.loadFirmware(devName);
        }
    }

    @Override
    protected void closeDevice() {
        // The device is closed here if the caller's callback is null or reopening fails. If the
        // manager is null, only a log line is written.
        if (commManager != null) {
            if (this.callback != null) {
                // 把连接交还给调用方的回调，而不是直接关闭
                int rc = commManager.openDevice(deviceInfo.getIdentifier(), this.callback, this.commMode);
                if (rc == 0) {
                    return;
                } else {
                    Log.e(TAG, "!!! CloseDevice reset openDevice failure...");
                    commManager.closeDevice();
                }
            } else {
                Log.e(TAG, "!!! CloseDevice callback is null, so close device...");
                commManager.closeDevice();
            }
        } else {
            Log.e(TAG, "!!! CloseDevice mananger is null, so do nothing...");
        }
    }

    /**
     * Returns true only when the launch, every data chunk and the complete command each get a
     * successful response longer than 6 bytes. Failures set errorCode: send failure -2, missing or
     * short response -3, unparsable response -4, missing tag -5, wrong tag length -6, bad size or
     * position -8, device-reported failure toStatusCode of its status.
     */
    @Override
    public boolean transferFirmware() {
        Log.i(TAG, ">>> UpdataFirmware ready.");
        // Drops any half-assembled frame and restarts the receive timer before the first command,
        // so stale bytes cannot prefix the launch response.
        resetRecvState();
        errorCode = 0;
        CommandBuilder command = new CommandBuilder(this.firmware);
        byte[] data = null;
        Log.i(TAG, ">>> ready CMD_LaunchUpdata");
        data = command.buildLaunch(fullUpdate, resetFirst);
        data = command.encodeFrame(data, 0, data.length);
        if (sendData(data)) {
            data = readResponse();
            if (data != null && data.length > 6) {
                if (command.parseResult(data, 0, data.length)) {
                    if (command.isSuccess()) {
                        // This tag's 4-byte value is used below as the frame position to resume
                        // from; the tag -8382 value caps the chunk size.
                        TlvItem tlvItem = command.getTlv((short) -8378);
                        if (null == tlvItem) {
                            this.errorCode = toErrorCode(-5);
                            return false;
                        }
                        if (tlvItem.length != 4) {
                            this.errorCode = toErrorCode(-6);
                            return false;
                        }
                        TlvItem tlvByPkgSize = command.getTlv((short) -8382);
                        if (null == tlvByPkgSize) {
                            this.errorCode = toErrorCode(-5);
                            return false;
                        }
                        if (tlvByPkgSize.length == 4) {
                            // The four bytes are combined through TlvItem helpers and narrowed to
                            // a short, keeping only the low 16 bits, so a result at zero or below
                            // is rejected.
                            short maxPakageSize = (short) TlvItem.packShorts(TlvItem.bytesToShort(tlvByPkgSize.value[3], tlvByPkgSize.value[2]),
                                    TlvItem.bytesToShort(tlvByPkgSize.value[1], tlvByPkgSize.value[0]));
                            if (maxPakageSize <= 0) {
                                this.errorCode = toErrorCode(-8);
                                return false;
                            }
                            // Chunk size is 8192 if the device allows it, else 4096, else the
                            // device maximum: 10000 gives 8192, 5000 gives 4096, 3000 gives 3000.
                            int txSize = 0x2000;
                            if (txSize > maxPakageSize) {
                                txSize = 0x1000;
                                if (txSize > maxPakageSize) {
                                    txSize = maxPakageSize;
                                }
                            }
                            short framePOS = (short) TlvItem.packShorts(TlvItem.bytesToShort(tlvItem.value[3], tlvItem.value[2]),
                                    TlvItem.bytesToShort(tlvItem.value[1], tlvItem.value[0]));
                            // Resume offset is frame position times chunk size, e.g. 3 * 4096 =
                            // 12288; two shorts cannot overflow an int here. An offset equal to
                            // the firmware length passes and leaves nothing to send.
                            int firmwarePOS = framePOS * txSize;
                            if (framePOS < 0 || firmwarePOS > this.firmware.length) {
                                Log.e(TAG, "XXX CMD_LaunchUpdata invalid FramePOS = " + framePOS);
                                this.errorCode = toErrorCode(-8);
                                return false;
                            }
                            // Each chunk adds txSize over the remaining bytes to progress: with
                            // 10000 bytes left and 4096-byte chunks, sendCount is ceil(10000/4096)
                            // = 3 and progress rises 0.4096 per chunk, clamped to 1.0. With
                            // nothing left the division gives infinity, but the loop does not run.
                            float percent = txSize / (float) (this.firmware.length - firmwarePOS);
                            int sendCount = (this.firmware.length - firmwarePOS + txSize - 1) / txSize;
                            Log.i(TAG, ">>> CMD_LaunchUpdata handle result FramePOS = " + framePOS + "| firmwarePos = " + firmwarePOS);
                            command.setPosition(firmwarePOS, framePOS);
                            for (int i = 0; i < sendCount; i++) {
                                Log.i(TAG, ">>> CMD_TransferData ready No." + i);
                                // Each chunk waits for its own successful response before the next
                                // is built; any failure returns at once, so the complete command
                                // is never sent after a failed chunk.
                                data = command.buildTransferData(txSize);
                                data = command.encodeFrame(data, 0, data.length);
                                if (sendData(data)) {
                                    data = readResponse();
                                    if (data != null && data.length > 6) {
                                        if (command.parseResult(data, 0, data.length)) {
                                            if (command.isSuccess()) {
                                                Log.i(TAG, ">>> CMD_TransferData one package success.");
                                            } else {
                                                Log.e(TAG, "XXX CMD_TransferData response failure.");
                                                this.errorCode = toStatusCode(command.getErrorStatus());
                                                return false;
                                            }
                                        } else {
                                            Log.e(TAG, "XXX CMD_TransferData parse result error.");
                                            this.errorCode = toErrorCode(-4);
                                            return false;
                                        }
                                    } else {
                                        Log.e(TAG, "XXX CMD_TransferData recv timeout." + i);
                                        this.errorCode = toErrorCode(-3);
                                        return false;
                                    }
                                } else {
                                    Log.e(TAG, "XXX CMD_TransferData writeot error.");
                                    this.errorCode = toErrorCode(-2);
                                    return false;
                                }
                                progress += percent;
                                if (progress > 1.0f) {
                                    progress = 1.0f;
                                }
                                notifyProgress();
                            }
                            Log.i(TAG, ">>> CMD_CompleteUpdate ready.");
                            // Sent only after all chunks; success forces progress to exactly 1.0
                            // even if rounding left it below.
                            data = command.buildComplete();
                            data = command.encodeFrame(data, 0, data.length);
                            if (sendData(data)) {
                                data = readResponse();
                                if (data != null && data.length > 6) {
                                    if (command.parseResult(data, 0, data.length)) {
                                        if (command.isSuccess()) {
                                            progress = 1.0f;
                                            notifyProgress();
                                            Log.i(TAG, ">>> UpdataFirmware complete.");
                                            return true;
                                        } else {
                                            Log.e(TAG, "XXX CMD_CompleteUpdate response failure.");
                                            this.errorCode = toStatusCode(command.getErrorStatus());
                                            return false;
                                        }
                                    } else {
                                        Log.e(TAG, "XXX CMD_CompleteUpdate parse result error.");
                                        this.errorCode = toErrorCode(-4);
                                        return false;
                                    }
                                } else {
                                    Log.e(TAG, "XXX CMD_CompleteUpdate recv timeout or error.");
                                    this.errorCode = toErrorCode(-3);
                                    return false;
                                }
                            } else {
                                Log.e(TAG, "XXX CMD_CompleteUpdate response failure.");
                                this.errorCode = toErrorCode(-2);
                                return false;
                            }
                        } else {
                            this.errorCode = toErrorCode(-6);
                            return false;
                        }
                    } else {
                        Log.e(TAG, "XXX CMD_LaunchUpdata response error.");
                        this.errorCode = toStatusCode(command.getErrorStatus());
                        return false;
                    }
                } else {
                    Log.e(TAG, "XXX CMD_LaunchUpdata parse result error.");
                    this.errorCode = toErrorCode(-4);
                    return false;
                }
            } else {
                Log.e(TAG, "XXX CMD_LaunchUpdata recv timeout or error..");
                this.errorCode = toErrorCode(-3);
                return false;
            }
        } else {
            Log.e(TAG, "XXX CMD_LaunchUpdata failure.");
            this.errorCode = toErrorCode(-2);
            return false;
        }
    }

    @Override
    protected void resetState() {
        this.progress = 0.0f;
        this.errorCode = 0;
    }

    protected void resetRecvState() {
        this.recvIndex = 0;
        this.lastRecvTime = System.currentTimeMillis();
        this.recvPayloadLength = 0;
    }

    /**
     * Measures the gap since the previous call and restarts the clock on every call, so chunks
     * arriving at 0 ms and 1500 ms give a gap of 1500 and a false result.
     */
    protected boolean checkRecvTimeout() {
        long cost = System.currentTimeMillis() - this.lastRecvTime;
        this.lastRecvTime = System.currentTimeMillis();
        if (cost > 1000) {
            Log.w(TAG, "time out:" + cost);
            return false;
        }
        return true;
    }

    /**
     * Assembles frames byte by byte with recvIndex as state, so one frame may span several calls
     * and one call may hold several frames. A frame is 6 header bytes plus the payload length from
     * bytes 2 and 3; once complete it is copied into receiveQueue and assembly restarts.
     */
    @Override
    public void onReceive(byte[] data) {
        Log.i(TAG, "onReceive = " + data.length);
        if (!checkRecvTimeout()) {
            Log.w(TAG, "onReceive resetRecvBufParams...");
            resetRecvState();
        }
        for (byte byt : data) {
            if (this.recvIndex == 0) {
                if (byt != 76) {
                    continue;
                }
                this.recvBuffer[this.recvIndex] = byt;
            } else if (this.recvIndex == 1) {
                // A wrong second byte restarts assembly and is itself dropped, not rechecked as a
                // new first byte.
                if (byt != 66) {
                    this.resetRecvState();
                    continue;
                }
                this.recvBuffer[this.recvIndex] = byt;
            } else if (this.recvIndex == 2) {
                this.recvBuffer[this.recvIndex] = byt;
            } else if (this.recvIndex == 3) {
                this.recvBuffer[this.recvIndex] = byt;
                this.recvPayloadLength = CommandBuilder.readLength(this.recvBuffer, 2, 2);
                // A payload of 8192 or more would not fit recvBuffer, so the frame is abandoned
                // and scanning resumes with the next byte.
                if (this.recvPayloadLength >= 8 * 1024) {
                    this.resetRecvState();
                    Log.e(TAG, "onReceive resetRecvBufParams...");
                    continue;
                }
            } else {
                this.recvBuffer[this.recvIndex] = byt;
                this.recvIndex++;
                // Tested after the increment: with payload 10 the frame completes when recvIndex
                // reaches 16, with payload 0 after the sixth byte.
                if (this.recvIndex < 6 + this.recvPayloadLength) {
                    continue;
                }
                Log.e(TAG, "increase data..." + data.length);
                byte[] cmd = new byte[this.recvIndex];
                System.arraycopy(this.recvBuffer, 0, cmd, 0, cmd.length);
                this.receiveQueue.increase(cmd);
                this.resetRecvState();
                continue;
            }
            this.recvIndex++;
        }
    }

}
