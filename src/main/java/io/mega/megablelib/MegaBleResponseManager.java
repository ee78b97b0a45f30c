/*
 * Interprets values from the indicate and notify characteristics and drives the connection
 * handshake. A step counter advances on bind, device info read, time and 0xE3 responses, and each
 * step issues the next command or callback. A transfer permission response creates a big data
 * manager. From then on, control indicates and unrecognised notify packets go to that manager.
 * Other notify types carry battery, live and step values.
 */
package io.mega.megablelib;

import android.bluetooth.BluetoothGattCharacteristic;

import io.mega.megablelib.model.MegaBleLive;

import java.util.HashMap;

class MegaBleResponseManager {

    private static final String TAG = MegaBleResponseManager.class.getSimpleName();

    /**
     * Steps run 1-5 in order; stepCounter starts at 0 and nextStep adds one before acting, so
     * values past 5 do nothing.
     */
    private static final int STEP_BIND_OK = 1;
    private static final int STEP_READ_DEVICE_INFO = STEP_BIND_OK + 1;
    private static final int STEP_SET_TIME = STEP_READ_DEVICE_INFO + 1;
    private static final int STEP_SET_USERINFO = STEP_SET_TIME + 1;
    private static final int STEP_IDLE = STEP_SET_USERINFO + 1;

    private int stepCounter = 0;

    private MegaCmdApiManager mCmdApiManager;
    private MegaBleCallback megaBleCallback;
    private MegaBleBigDataManager mBigDataManager;
    private LoopTaskManager mLoopTaskManager;

    MegaBleResponseManager(MegaCmdApiManager cmdApiManager, MegaBleCallback callback) {
        this.mCmdApiManager = cmdApiManager;
        this.megaBleCallback = callback;
    }

    /**
     * Trace: an accepted bind moves to 1, which starts the loop tasks and recurses to 2 to read
     * device info. The read response moves to 3 and sets the time, the 0xE0 reply moves to 4 and
     * calls onSetUserInfo, and the 0xE3 reply moves to 5 and reports idle.
     */
    void nextStep() {
        stepCounter++;
        switch (stepCounter) {
            case STEP_BIND_OK:
                mLoopTaskManager = new LoopTaskManager(new LoopTaskManager.ILoopTask() {
                    @Override
                    public void sendHeartBeat() {
                        mCmdApiManager.sendHeartBeat();
                    }

                    @Override
                    public void readRssi() {
                        mCmdApiManager.readRssi();
                    }
                });
                nextStep();
                break;
            case STEP_READ_DEVICE_INFO:
                mCmdApiManager.readDeviceInfo();
                break;
            case STEP_SET_TIME:
                mCmdApiManager.setTime();
                break;
            case STEP_SET_USERINFO:
                megaBleCallback.onSetUserInfo();
                break;
            case STEP_IDLE:
                megaBleCallback.onIdle();
                break;
        }
    }

    /**
     * Stops the heartbeat and RSSI loops; the step counter is not reset here, but a new instance
     * is built on each discovery.
     */
    void handleDisConnect() {
        if (mLoopTaskManager != null) {
            mLoopTaskManager.cleatLoops();
            mLoopTaskManager = null;
        }
    }

    /**
     * get the response from characteristicIndicate
     */
    void handleIndicateResponse(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        MLog.d(TAG, "onIndicate <- " + UtilsData.bytesToHexString(data));

        // analyze the response first
        int[] c22Resp = UtilsData.bytesToUint8Array(data);
        // Byte 0 is the response type and byte 2 its status, both unsigned after conversion.
        int type = c22Resp[0];
        int rStatus = c22Resp[2];
        switch (type) {
            // ------------------------bind response-------------------------
            case 0xB0:// 176
                if (rStatus != 0) {
                    break;
                }
                // Byte 3 of a bind reply: 0 delivers a token from bytes 4-9 joined with commas and
                // advances; 1 advances without a token; 2 calls onKnockDevice and does not
                // advance.
                switch (c22Resp[3]) {
                    case 0:
                        String token = UtilsData.intsJoin(new int[]{c22Resp[4], c22Resp[5],
                                c22Resp[6], c22Resp[7], c22Resp[8], c22Resp[9]}, ",");
                        megaBleCallback.onTokenReceived(token);
                        nextStep();
                        break;
                    case 1:
                        nextStep();
                        break;
                    case 2:
                        megaBleCallback.onKnockDevice();
                        break;
                }
                break;
            case 0xD0:// 208
                megaBleCallback.onOperationStatus(rStatus);
                break;
            // ------------------------time response-------------------------
            case 0xE0:// 224
                if (rStatus == 0) {
                    // Device time is read big-endian from bytes 3-6 and only logged; the handshake
                    // advances whatever the status.
                    long time = c22Resp[3] << 24 | c22Resp[4] << 16 | c22Resp[5] << 8 | c22Resp[6];
                    MLog.d(TAG, "respond time: " + UtilsData.stampToDate(time));
                }
                nextStep();
                break;
            case 0xE3:// 227
                nextStep();
                break;
            // ------------------------bigData response-------------------------
            case 0xEB:// 235
                // Status is forwarded to the app before it is acted on.
                megaBleCallback.onOperationStatus(rStatus);
                if (rStatus == 0) {
                    // Status 0 starts a fresh manager, dropping any earlier partial transfer;
                    // daily completion has no handler here.
                    mBigDataManager = new MegaBleBigDataManager(new MegaBleBigDataManager.IBigDataCallback() {
                        @Override
                        public void writeReportPack(byte[] data) {
                            mCmdApiManager.writeReportPack(data);
                        }

                        @Override
                        public void syncMonitorData() {
                            mCmdApiManager.syncMonitorData();
                        }

                        @Override
                        public void onProgress(int progress) {
                            megaBleCallback.onSyncingDataProgress(progress);
                        }

                        @Override
                        public void onMonitorDataComplete(byte[] totalBytes) {
                            megaBleCallback.onSyncMonitorDataComplete(totalBytes);
                        }

                        @Override
                        public void onDailyDataComplete(byte[] totalBytes) {

                        }
                    });
                    mBigDataManager.handleTransmitPermited(c22Resp);
                } else {// 0x02: no data
                    // Any nonzero status discards the manager, so later control indicates and data
                    // notifies are ignored.
                    mBigDataManager = null;
                    if (rStatus != 2) return;
                    MLog.d(TAG, "Trans permission [no], no data.");
                    if (c22Resp[5] != 0 && c22Resp[5] != 0xF1) {
                        int respType = c22Resp[5];
                    }
                }
                break;
            case 0xED:// 237
                megaBleCallback.onOperationStatus(rStatus);
                break;
            // ------------------------big data monitor / daily-------------------------
            case 0xEF:// 239
            case 0xF1:// 241
                // Both control types are ignored until a transfer was permitted; the manager tells
                // them apart by byte 0.
                if (mBigDataManager == null) break;
                mBigDataManager.handleCtrlIndicate(c22Resp);
                break;
            default:
                break;
        }
    }

    void handleNotifyResponse(BluetoothGattCharacteristic characteristic) {
        byte[] n20 = characteristic.getValue();
        // Masked to 0-255 so it can match the hex type codes.
        int type = n20[0] & 0xFF;
        switch (type) {
            case 0xD2://210
                // Battery level and charging flag are passed on as raw signed bytes.
                byte battery = n20[3];
                byte isCharging = n20[4];
                megaBleCallback.onBatteryChanged(battery, isCharging);
                break;
            case 0xED://237
                MegaBleLive live = new MegaBleLive(n20[3] & 0xFF, n20[4] & 0xFF, n20[5] & 0xFF);
                megaBleCallback.onLiveDataReceived(live);
                break;
            case 0xE9://233 step number
                // Steps as a 16-bit big-endian value: bytes 0x01 and 0x2C give 300.
                MLog.d(TAG, "notify steps: " + (((n20[3] & 0xFF) << 8) | (n20[4] & 0xFF)));
                break;
            // The big data manager keeps only sequence numbers below 128, so the type codes above
            // (all above 127) never shadow a data packet.
            default:// big data
                if (mBigDataManager == null) break;
                mBigDataManager.handleNotify(n20);
                break;
        }
    }

    /**
     * get the response from characteristicRead
     */
    HashMap<String, String> handleReadResponse(BluetoothGattCharacteristic characteristic) {
        // Advances before parsing, so the set time command is sent before the device info reaches
        // the client.
        nextStep();
        return UtilsMega.parseReadData(UtilsData.bytesToUint8Array(characteristic.getValue()));
    }
}
