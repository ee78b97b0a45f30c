/*
 * Reassembles a bulk data transfer that arrives in sub packets. An indicate with byte 2 set to 0
 * opens a sub packet, numbered notify packets fill it, and an indicate with byte 2 set to 1 closes
 * it. At close the manager either reports the received packet bitmap or checks the CRC of the
 * joined payload. A verified payload is appended to a running total, and a 20-byte report pack is
 * answered through the callback. When the total reaches the announced length, the parse version is
 * prefixed and the result is handed on as monitor or daily data.
 */
package io.mega.megablelib;

import android.annotation.SuppressLint;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

class MegaBleBigDataManager {

    private static final String TAG = MegaBleBigDataManager.class.getSimpleName();

    /**
     * Each sub packet ends with a 2-byte big-endian CRC after its payload, and the expected packet
     * count assumes 19 data bytes per notify packet.
     */
    private static final int CRC_LEN = 2;
    private static final int PAYLOAD_LEN = 19;
    /**
     * Four bytes set in handleTransmitPermited and prefixed to the finished data.
     */
    private byte[] bleParseVer;
    private int subLen;// sub length
    private int totalLen;// total length
    /**
     * Received notify payloads for the current sub packet, keyed by sequence number and recreated
     * at each start indicate.
     */
    private HashMap<Integer, byte[]> subSnMap;

    private String stopReason;

    private IBigDataCallback mBigDataCallback;

    MegaBleBigDataManager(IBigDataCallback callback) {
        this.mBigDataCallback = callback;
    }

    interface IBigDataCallback {

        void writeReportPack(byte[] data);

        void syncMonitorData();

        void onProgress(int progress);

        void onMonitorDataComplete(byte[] totalBytes);

        void onDailyDataComplete(byte[] totalBytes);

    }

    /**
     * Handles the control indicate that starts or ends a sub packet
     */
    @SuppressLint({"DefaultLocale", "UseSparseArrays"})
    void handleCtrlIndicate(int[] data) {
        if (data[2] == 0) {// 0 start
            // Total length is big-endian across bytes 3-6 and sub length across bytes 7-8; each
            // element comes from an unsigned array, so it is 0-255.
            totalLen = data[3] << 24 | data[4] << 16 | data[5] << 8 | data[6];
            subLen = data[7] << 8 | data[8];
            MLog.d(TAG, String.format("Total length: %d, sub length: %d", totalLen, subLen));
            subSnMap = new HashMap<>();
            // 16 bytes give 128 bits, one per sequence number 0-127; bit sn%8 of byte sn/8 is set
            // when packet sn arrives.
            mReportPackMissPack = new byte[16];// bitmap of received packets
        } else if (data[2] == 1) { // 1 end
            // Payload plus CRC is spread over 19-byte packets and rounded up: subLen 100 gives
            // ceil(102 / 19) = 6 packets, and 4 distinct numbers received leave missLen 2.
            int expectLen = (int) Math.ceil(((double) subLen + CRC_LEN) / PAYLOAD_LEN);
            int currLen = subSnMap.size();
            int missLen = expectLen - currLen;
            // Report layout: byte 0 type and byte 1 flag echoed from the indicate, byte 2 status,
            // byte 3 count or error, bytes 4-19 the bitmap.
            mReportPack = new byte[20];
            mReportPack[0] = (byte) data[0];// type
            mReportPack[1] = (byte) data[1];// flag
            if (missLen == 0) {// 1 no missing
                handleNoMiss(data);
            } else {// 2 missing data
                handleMiss(missLen);
            }
        }
    }

    private byte[] mReportPackMissPack;
    private byte[] mReportPack;
    /**
     * Accumulates verified payloads across sub packets for the life of this manager; it starts
     * empty.
     */
    private byte[] totalBytes = new byte[0];

    /**
     * Reports the missing packets
     */
    private void handleMiss(int missLen) {
        mReportPack[2] = 0;// 0 Missing packet
        mReportPack[3] = (byte) missLen;// Missing packet quantity
        // The bitmap sent marks packets that did arrive, not the missing ones.
        System.arraycopy(mReportPackMissPack, 0, mReportPack, 4, mReportPackMissPack.length);// Store Packet loss information
        mBigDataCallback.writeReportPack(mReportPack);
    }

    /**
     * Checks the CRC of a complete sub packet and reports the result
     */
    private void handleNoMiss(int[] data) {
        // Joins the stored fragments, then takes the first subLen bytes as payload and the next
        // two as the CRC.
        byte[] totalData = UtilsData.concat(subSnMap);
        byte[] payload = UtilsData.subBytes(totalData, 0, subLen);
        byte[] crc16 = UtilsData.subBytes(totalData, subLen, CRC_LEN);
        int blecrc = (crc16[0] & 0xFF) << 8 | crc16[1] & 0xFF;
        int mycrc;
        // CRC-16/XModem is computed over the payload only, never over the trailing CRC bytes.
        mycrc = UtilsCrc16.CRC_XModem(payload);
        MLog.d(TAG, String.format("blecrc: %d, mycrc: %d", blecrc, mycrc));

        if (mycrc == blecrc) {// 1 Right CRC
            mReportPack[2] = 1;// 1 Right CRC
            mBigDataCallback.writeReportPack(mReportPack);
            // Payload is appended only after a matching CRC, so a rejected sub packet adds nothing
            // to the total.
            totalBytes = UtilsData.concat(totalBytes, payload);
            // Guards the division below; with no announced total, no progress or completion is
            // reported.
            if (totalLen <= 0) return;
            // Integer percentage: 250 of 1000 bytes gives 25.
            int progress = totalBytes.length * 100 / totalLen;
            mBigDataCallback.onProgress(progress);
            MLog.d(TAG, "receiving data, progress " + progress);

            if (totalLen > 0 && totalLen == totalBytes.length) {// data receiving finish
                byte[] result = UtilsData.concat(bleParseVer, totalBytes);// combine ble parse version
                if (MLog.isDebugEnabled()) {
                    UtilsFile.savaFileToSD(result);
                }
                // data[0] is the indicate type: 239 monitor, 241 daily.
                if (data[0] == 239) {// monitor data
                    mBigDataCallback.onMonitorDataComplete(result);
                    // One second after monitor data is delivered, a one-shot timer requests
                    // another monitor sync and cancels itself so its thread ends.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            mBigDataCallback.syncMonitorData();
                        }
                    }, 1000);
                } else if (data[0] == 241) {// daily data
                    mBigDataCallback.onDailyDataComplete(result);
                }
            }
        } else {
            MLog.e(TAG, "crc wrong!");
            mReportPack[2] = 0;// 0 represents Wrong CRC
            mReportPack[3] = -1;// -1 Error data
            mBigDataCallback.writeReportPack(mReportPack);
        }
    }

    /**
     * Receive big data from notify
     */
    void handleNotify(byte[] data) {
        // A notify that arrives before any start indicate has no bitmap to mark, so it is dropped.
        if (mReportPackMissPack == null) {
            MLog.w(TAG, "Big data receive warning: Notify comes ahead of indicate, app_report_pack_misspart has not been initiated");
            return;
        }
        int sn = data[0] & 0xFF;
        // A sequence number of 128 or above would index past the 16-byte bitmap.
        if (sn / 8 >= mReportPackMissPack.length) {
            MLog.w(TAG, "Big data receive warning: sn " + sn + " out of range, packet ignored");
            return;
        }
        // A repeated sequence number keeps the first copy, so duplicates do not raise the received
        // count.
        if (!subSnMap.containsKey(sn)) {
            subSnMap.put(sn, Arrays.copyOfRange(data, 1, data.length));
            mReportPackMissPack[sn / 8] |= (1 << (sn % 8));// set flag
        }
    }

    /**
     * Read parse version and stop reason
     */
    void handleTransmitPermited(int[] c22Resp) {
        // c22Resp[3] becomes four bytes and c22Resp[4] is mapped to a stop reason text.
        bleParseVer = UtilsData.intToByte4(c22Resp[3]);
        stopReason = UtilsMega.getMonitorStopReason(c22Resp[4]);
    }

    public byte[] getBleParseVer() {
        return bleParseVer;
    }

    public String getStopReason() {
        return stopReason;
    }

    public byte[] getTotalBytes() {
        return totalBytes;
    }

}
