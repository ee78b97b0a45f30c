package com.landicorp.robert.comm.link;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs payloads into CommPackage frames and unpacks received ones. Each payload travels in one
 * frame of at most the pack size; frame numbers follow the number set by SetPackNum. On the
 * receiving side the number set is the last one seen, so a frame carrying it again is a repeat.
 */
public class PackageTool implements IToolPack, IToolUnPack, IToolPackContext {

    private final List<CommPackage> packs = new ArrayList<CommPackage>();
    private int packSize = 32767;
    private short packNum;
    private byte[] unpacked;

    @Override
    public void ResetContext() {
        packs.clear();
        unpacked = null;
    }

    @Override
    public void SetPackSize(int size) {
        packSize = size;
    }

    @Override
    public void SetPackNum(short number) {
        packNum = number;
    }

    @Override
    public short GetPackNum() {
        return packNum;
    }

    @Override
    public void PackData(byte type, byte[] data) {
        packs.clear();
        byte[] payload = data == null ? new byte[0] : data;
        if (payload.length > packSize) {
            byte[] cut = new byte[packSize];
            System.arraycopy(payload, 0, cut, 0, packSize);
            payload = cut;
        }
        packs.add(CommPackage.build(type, packNum, payload));
    }

    @Override
    public CommPackage GetPackByIndex(int index) {
        return packs.get(index);
    }

    @Override
    public int AddPack(CommPackage pack) {
        if (!pack.isValid()) {
            return -1;
        }
        if (pack.getFrameNumber() == packNum) {
            return -11;
        }
        packNum = pack.getFrameNumber();
        unpacked = pack.getFrameData();
        return 0;
    }

    @Override
    public byte[] UnPackData() {
        return unpacked;
    }
}
