package com.landicorp.robert.comm.link;

/**
 * Numbering and size of the frames a PackageTool builds or expects.
 */
public interface IToolPackContext {

    void ResetContext();

    void SetPackSize(int size);

    void SetPackNum(short number);

    short GetPackNum();
}
