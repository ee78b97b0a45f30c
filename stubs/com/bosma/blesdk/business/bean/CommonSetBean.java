/*
 * Stand-in for the Bosma BLE parsing SDK (com.bosma.blesdk), which no registry reached here serves.
 * The thermometer's answer to a setting command.
 */
package com.bosma.blesdk.business.bean;

public class CommonSetBean {
    private final boolean ok;

    public CommonSetBean(boolean ok) {
        this.ok = ok;
    }

    public boolean isOk() {
        return ok;
    }
}
