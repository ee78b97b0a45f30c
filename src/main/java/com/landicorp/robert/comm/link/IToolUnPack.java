package com.landicorp.robert.comm.link;

/**
 * Takes received frames. AddPack returns 0 when a payload is complete (read it with UnPackData),
 * -10 while a payload is incomplete, -11 for a repeated frame and another negative value for a
 * broken frame.
 */
public interface IToolUnPack {

    int AddPack(CommPackage pack);

    byte[] UnPackData();
}
