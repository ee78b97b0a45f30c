/*
 * Holds one mutable int type, 0 until setType is called, with no check on its range.
 */
package com.seltavik.jkehrvip.modules.me.archives.state;

/**
 * 病历资料类别
 */
public class ArchiveType {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
