/*
 * Stand-in for the Bosma BLE parsing SDK (com.bosma.blesdk), which no registry reached here serves.
 * Receives what a parse handle produces: possType says what result holds (see BleParseFactory).
 */
package com.bosma.blesdk.business.interf;

public interface IParseBack {
    void parseResp(int possType, Object result);
}
