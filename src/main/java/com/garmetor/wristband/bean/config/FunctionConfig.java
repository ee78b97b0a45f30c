/*
 * One int holding the flags; the class gives no bit a meaning.
 */
package com.garmetor.wristband.bean.config;

/**
 * 功能开关，按位表示
 */
public class FunctionConfig {
    private int flags;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
