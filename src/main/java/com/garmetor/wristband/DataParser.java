/*
 * Turns the chunks collected during a sync into beans. The chunks are first joined in order, so a
 * record may span chunk boundaries, and are then read at fixed offsets.
 */
package com.garmetor.wristband;

import com.garmetor.wristband.bean.EcgData;
import com.garmetor.wristband.bean.HeartRateSample;
import com.garmetor.wristband.util.BytesReader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析同步得到的数据。健康数据每条 8 字节：时间(秒，4 字节)、数值(2 字节)、第二数值(2 字节)，
 * 心电数据每个采样 2 字节有符号数。多字节数值低位在前。
 */
class DataParser {
    private static final int RECORD_LENGTH = 8;

    private static byte[] join(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    static List<HeartRateSample> parseSyncData(byte type, List<byte[]> chunks) {
        byte[] data = join(chunks);
        List<HeartRateSample> samples = new ArrayList<>(data.length / RECORD_LENGTH);
        // Trailing bytes short of a full record are dropped: 20 bytes give two samples and leave 4
        // bytes unread.
        for (int offset = 0; offset + RECORD_LENGTH <= data.length; offset += RECORD_LENGTH) {
            HeartRateSample sample = new HeartRateSample();
            // Multiplying by 1000L makes the product a long, so large second counts do not
            // overflow int.
            sample.setTimeStamp(BytesReader.readInt(data, offset, 4, true) * 1000L);
            sample.setType(type);
            sample.setValue(BytesReader.readInt(data, offset + 4, 2, true));
            sample.setValue2(BytesReader.readInt(data, offset + 6, 2, true));
            samples.add(sample);
        }
        return samples;
    }

    /**
     * 没有数据时返回 null
     */
    static EcgData parseEcgData(byte type, List<byte[]> chunks) {
        byte[] data = join(chunks);
        // A single byte also gives null.
        if (data.length < 2) {
            return null;
        }
        int[] samples = new int[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The short cast keeps only the low 16 bits as a signed value, so a read of 65535
            // becomes -1; an odd last byte is ignored.
            samples[i] = (short) BytesReader.readInt(data, i * 2, 2, true);
        }
        EcgData ecg = new EcgData();
        ecg.setType(type);
        ecg.setSamples(samples);
        return ecg;
    }
}
