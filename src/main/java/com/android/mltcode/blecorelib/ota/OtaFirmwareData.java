/*
 * Splits a firmware image made of consecutive segments, each a 27-byte header followed by a body
 * whose length is read from that header, into BLE writes. For each segment the caller runs start()
 * to send the header, then alternates setOffset() with an acknowledged body position and
 * writeNextData() to send the next chunk, and finally advanceHeader() and hasMoreData() to move
 * on; headOffset, offset and binSize are the shared cursor.
 */
package com.android.mltcode.blecorelib.ota;

import com.android.mltcode.blecorelib.listener.FirmwareCallback;
import com.android.mltcode.blecorelib.manager.BleCommandBuilder;
import com.android.mltcode.blecorelib.manager.BleManager2;
import com.android.mltcode.blecorelib.util.LogUtil;

import java.util.List;

public class OtaFirmwareData {
    private final String TAG = OtaFirmwareData.class.getName();
    /**
     * Fixed size of each segment header; headOffset points just past the current one.
     */
    private final int headerLength = 27;//OTA_DATA_PACKET数据长度
    private int headOffset = headerLength; //标记头位移,最开始的CmdHeader
    private int binSize;//固件大小
    private int offset;//文件偏移
    private int totalLength;//文件总大小
    private int maxPackSize;  //最大包长
    private int packetLength;//实际包长
    private BleManager2 sender;
    private FirmwareCallback listener;
    private byte[] firmwareBytes;//固件数据
    /**
     * Most recently constructed object, returned by getInstance(); null until a constructor has
     * run.
     */
    private static OtaFirmwareData instance;


    public OtaFirmwareData(BleManager2 sender, byte[] dataFile) {
        this.sender = sender;
        this.firmwareBytes = dataFile;
        this.totalLength = dataFile.length;
        instance = this;
    }

    public static OtaFirmwareData getInstance() {
        return instance;
    }

    public void setMaxPackSize(int maxPackSize) {
        this.maxPackSize = maxPackSize;
        LogUtil.d(TAG, "setPackMaxSize maxSize=" + maxPackSize);
    }

    public void setListener(FirmwareCallback listener) {
        this.listener = listener;
    }

    /**
     * value is a position inside the current body; offset becomes its absolute index. Example:
     * headOffset 27 and value 180 give offset 207, returning 20.7 when totalLength is 1000.
     */
    public float setOffset(int value) {
        offset = headOffset + value;
        LogUtil.d(TAG, "setOffset offset=" + offset + " value=" + value);
        return (float) offset / totalLength * 100;
    }

    public FirmwareCallback getListener() {
        return listener;
    }

    public void start(){
        byte[] head = new byte[headerLength];
        // The current header is the 27 bytes before headOffset; resetting offset makes
        // writeNextData start at the first body byte.
        System.arraycopy(firmwareBytes,headOffset-headerLength,head,0,headerLength);
        offset = headOffset;
        LogUtil.d(TAG,"offset="+offset+" headOffset="+headOffset);
        // Body length is the little-endian 32-bit value in header bytes 13 to 16.
        binSize = (head[13] & 0xff) | ((head[14] & 0xff) << 8) | ((head[15] & 0xff) << 16) | ((head[16] & 0xff) << 24);
        LogUtil.d(TAG, "curBinSize=" + binSize);
        List<byte[]> headDatas = BleCommandBuilder.getWriteListBytes((byte) 0xC0, head);
        for (byte[] headData : headDatas) {
            sender.sendUIBytes(headData);
        }
        if (listener != null) {
            listener.start();
        }
    }
    public void writeNextData() {

        // Full chunk while it ends before binSize + headOffset, else the remainder, else 0.
        // Example: binSize 400, headOffset 27, maxPackSize 180: offset 27 gives 180, 387 gives 40,
        // 427 gives 0 and nothing is sent. offset is not moved here.
        if (offset + maxPackSize < binSize + headOffset)
            packetLength = maxPackSize;
        else if (offset < binSize + headOffset) {
            packetLength = binSize + headOffset - offset;
            LogUtil.d(TAG, "writeNextData offset=" + offset + " curBinSize=" + binSize + " headOffset=" + headOffset + " totalLen=" + totalLength);
        } else
            packetLength = 0;


        if (packetLength > 0) {
            // Eight-byte prefix: chunk length, then offset minus 27, both little-endian; the first
            // segment's first body byte has base 0.
            int alignmentLength = packetLength + 8;
            byte[] data = new byte[alignmentLength];
            data[0] = (byte) (packetLength & 0xff);
            data[1] = (byte) ((packetLength >> 8) & 0xff);
            data[2] = (byte) ((packetLength >> 16) & 0xff);
            data[3] = (byte) ((packetLength >> 24) & 0xff);

            int base = offset-headerLength;
            data[4] = (byte) (base & 0xff);
            data[5] = (byte) ((base >> 8) & 0xff);
            data[6] = (byte) ((base >> 16) & 0xff);
            data[7] = (byte) ((base >> 24) & 0xff);

            System.arraycopy(firmwareBytes, offset, data, 8, packetLength);

            List<byte[]> listData = BleCommandBuilder.getWriteListBytes((byte) 0xC2, data);
            for (byte[] listDatum : listData) {
                sender.sendUIBytes(listDatum);
            }
        }

    }
    public void advanceHeader(){
        // Skips the body and the next header: headOffset 27 with binSize 400 becomes 454.
        headOffset += (binSize + headerLength);
        LogUtil.d(TAG, "setHeadLen headOffset=" + headOffset);
    }
    public boolean hasMoreData(){
        return headOffset < totalLength;
    }
}
