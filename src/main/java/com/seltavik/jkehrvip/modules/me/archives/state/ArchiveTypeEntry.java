/*
 * Holds one mutable int type that defaults to 0 and is stored by setType without any range check.
 */
package com.seltavik.jkehrvip.modules.me.archives.state;

public class ArchiveTypeEntry {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
