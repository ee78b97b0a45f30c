/*
 * One int holding the flags; the class gives no bit a meaning and checks nothing.
 */
package com.garmetor.wristband.bean.config;

/**
 * 消息提醒开关，按位表示各类消息
 */
public class NotificationConfig {
    private int flags;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
