/*
 * Stand-in for the Bosma BLE parsing SDK (com.bosma.blesdk), which no registry reached here serves.
 * Stored readings; getParse() is the hex reply to write back to the thermometer.
 */
package com.bosma.blesdk.business.bean;

import java.util.List;

public class TherHistoryBean {
    private final List<TempBean> tempList;
    private final String parse;

    public TherHistoryBean(List<TempBean> tempList, String parse) {
        this.tempList = tempList;
        this.parse = parse;
    }

    public List<TempBean> getTempList() {
        return tempList;
    }

    public String getParse() {
        return parse;
    }
}
