package com.landicorp.robert.comm.link;

/**
 * Packs a payload into link frames.
 */
public interface IToolPack {

    void PackData(byte type, byte[] data);

    CommPackage GetPackByIndex(int index);
}
