/*
 * Stand-in for the Bosma BLE parsing SDK (com.bosma.blesdk), which no registry reached here serves.
 * A live reading; getParse() is the hex reply to write back to the thermometer.
 */
package com.bosma.blesdk.business.bean;

public class TherRealTimeBean {
    private final TempBean tempObj;
    private final String parse;

    public TherRealTimeBean(TempBean tempObj, String parse) {
        this.tempObj = tempObj;
        this.parse = parse;
    }

    public TempBean getTempObj() {
        return tempObj;
    }

    public String getParse() {
        return parse;
    }
}
