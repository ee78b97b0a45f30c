/*
 * Stand-in for the Bosma BLE parsing SDK (com.bosma.blesdk), which no registry reached here serves.
 * The thermometer's connect request; getParse() is the hex reply to write back to it.
 */
package com.bosma.blesdk.business.bean;

public class TherConnectBean {
    private final String parse;

    public TherConnectBean(String parse) {
        this.parse = parse;
    }

    public String getParse() {
        return parse;
    }

    @Override
    public String toString() {
        return "TherConnectBean{parse=" + parse + "}";
    }
}
